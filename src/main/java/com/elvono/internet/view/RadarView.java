/*
 * Draws a radar face sized to the smaller half of the view and, while searching, a rotating
 * gradient beam over it. setSearching starts or stops a Runnable that reposts itself on the view's
 * handler. Each tick advances degree and invalidates, and onDraw reads degree and isSearching to
 * build the beam.
 */
package com.elvono.internet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * 雷达扫描：四个同心圆和十字线，搜索时一道扇形光束绕圆心旋转
 */
public class RadarView extends View {

    private Paint circlePaint;// 圆和十字线画笔
    private Paint sweepPaint;// 扫描光束画笔
    private Matrix matrix = new Matrix();
    /**
     * Kept in 0..359. onDraw rotates the gradient by this many degrees about the centre.
     */
    private int degree = 0;// 光束当前角度
    private boolean isSearching = false;

    // 每20ms转3度并重画
    private Runnable sweepRunnable = new Runnable() {
        @Override
        public void run() {
            // 3° every 20 ms gives 120 ticks, about 2.4 s, per full turn; the modulo keeps degree
            // from growing without bound.
            degree = (degree + 3) % 360;
            invalidate();
            // Reposting itself keeps the beam turning until setSearching(false) removes it.
            postDelayed(this, 20);
        }
    };

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint = new Paint();
        circlePaint.setColor(Color.parseColor("#00dff9"));
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(2);
        circlePaint.setStyle(Paint.Style.STROKE);
        sweepPaint = new Paint();
        sweepPaint.setAntiAlias(true);
        sweepPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 开始或停止扫描
     */
    public void setSearching(boolean searching) {
        this.isSearching = searching;
        // 先移除，重复调用setSearching(true)也只有一个动画在跑
        removeCallbacks(sweepRunnable);
        if (searching) {
            post(sweepRunnable);
        }
        // Redraws in both cases, so stopping clears the beam at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        // Subtracting 2 keeps the 2-px stroke of the outer ring inside the view. For example, a
        // 200×300 view gives cx 100, cy 150 and radius 98.
        int radius = Math.min(cx, cy) - 2;
        for (int i = 1; i <= 4; i++) {
            // Integer maths: a radius of 98 gives rings of 24, 49, 73 and 98 px.
            canvas.drawCircle(cx, cy, radius * i / 4, circlePaint);
        }
        canvas.drawLine(cx - radius, cy, cx + radius, cy, circlePaint);
        canvas.drawLine(cx, cy - radius, cx, cy + radius, circlePaint);
        if (isSearching) {
            // 从透明渐变到实色，实色一边是光束的前沿
            SweepGradient shader = new SweepGradient(cx, cy, Color.TRANSPARENT, Color.parseColor("#9900dff9"));
            // The gradient's zero angle points to 3 o'clock and runs clockwise. Rotating its local
            // matrix by degree about the centre carries the bright edge round, with one new shader
            // per frame.
            matrix.setRotate(degree, cx, cy);
            shader.setLocalMatrix(matrix);
            sweepPaint.setShader(shader);
            canvas.drawCircle(cx, cy, radius, sweepPaint);
        }
    }
}
