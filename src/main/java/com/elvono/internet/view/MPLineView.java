/*
 * Draws a seven-point line chart of speeds on a grid, with six fixed speed bands on the Y axis and
 * seven numbered columns on the X axis, and shows a tooltip for a point the user taps. Each onDraw
 * rebuilds its paints and divides the view into 9 columns by 8 rows. It then draws the axes, grid,
 * labels and an origin marker, and, once setSpeedlist has supplied a non-null list, the polyline,
 * ring markers and the selected tooltip. getyheight maps a speed onto the Y axis piecewise so each
 * band label sits on its grid line. drawLineBcircle fills scorePoints while drawing; touch
 * handling later hit-tests against those points, stores the index in choose and redraws.
 */
package com.elvono.internet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elvono.internet.bean.MPLinebean;

import java.util.ArrayList;
import java.util.List;

/**
* 折线图
*/
public class MPLineView extends View {
	/**
	 * X轴画笔
	 */
	private Paint xPaint;
	/**
	 * Y轴画笔
	 */
	private Paint yPaint;
	/**
	 * 折线画笔
	 */
	private Paint xyPaint;
	private Paint xTextPaint;
	private Paint yTextPaint;
	/**
	 * 大圆画笔 蓝色
	 */
	private Paint bPaint;
	
	/**
	 * 小圆画笔 白色
	 */
	private Paint sPaint;

	/**
	 * 画笔
	 */
	private Paint textPaint;
	private Paint paint;

	private int lineWidth = 4;
	private int count = 7; // 图表点的个数
	private int width;
	private int height;
	private ArrayList<MPLinebean> speedlist;
	/**
	 * Y轴文字
	 */
	private String[] leftSpeed = { "256K", "512K", "  1M", "  5M",
			" 10M", "20M" };
	/**
	 * X轴文字
	 */
	private String[] buttomSpeed = { "1", "2", "3", "4", "5", "6",
			"7" };

	/**
	 * Y轴文字画笔
	 */
	private Paint leftSpeedPaint;

	/**
	 * X轴文字画笔
	 */
	private Paint buttomSpeedPaint;
	private int bwidth=10;
	/**
	 * A 6 px radius against bwidth's 10 px, so the white dot drawn over the blue one leaves a 4 px
	 * blue ring.
	 */
	private int swidth=bwidth-4;

	
	/**
	 *  y轴文字宽度
	 */
	private float leftSpeedTextWidth;

	/**
	 * x轴文字宽度
	 */
	private float buttomSpeedTextWidth;
	/**
	 * 最下面的x 轴文字高度
	 */
	private float buttomTextheight;
	/**
	 * 左面的 y轴文字的高度
	 */
	private float leftTextheight;
	
	/**
	 * 坐标点
	 */
	private List<Point> scorePoints;
	/**
	 * 每个item的宽高
	 */

	private int xwidth, yheight;
	/**
	 * 画笔
	 */
	private Paint brokenPaint;
	/**
	 * 路径
	 */
	private Path brokenPath;
	/**
	 * Index of the tapped point whose tooltip drawChoose shows; -1 means none, and a tap that hits
	 * no point keeps the previous value.
	 */
	private int choose = -1 ;
	
	public MPLineView(Context context) {
		super(context, null);
	}

	public MPLineView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public MPLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Rebuilt on every draw so it holds only this frame's points, in the order drawLineBcircle
		// adds them.
		scorePoints = new ArrayList<Point>();
		brokenPath = new Path();
		brokenPaint = new Paint();
		brokenPaint.setAntiAlias(true);
		brokenPaint.setStyle(Style.STROKE);
		brokenPaint.setStrokeWidth(1);
		brokenPaint.setStrokeCap(Cap.ROUND);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setStyle(Style.FILL);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(dipToPx(10));

		width = getWidth();
		height = getHeight();

		xPaint = new Paint();
		xPaint.setAntiAlias(true);
		xPaint.setStyle(Style.STROKE);
		xPaint.setStrokeWidth(lineWidth);
		xPaint.setColor(Color.parseColor("#02ACDA"));
		xPaint.setStrokeCap(Cap.ROUND);

		yPaint = new Paint();
		yPaint.setAntiAlias(true);
		yPaint.setStyle(Style.STROKE);
		yPaint.setStrokeWidth(lineWidth);
		yPaint.setColor(Color.parseColor("#02ACDA"));
		yPaint.setStrokeCap(Cap.ROUND);
		
		bPaint = new Paint();
		bPaint.setColor(Color.parseColor("#02ACDA"));
		bPaint.setAntiAlias(true);
		bPaint.setStrokeWidth(bwidth);
		bPaint.setStyle(Style.FILL);

		sPaint = new Paint();
		sPaint.setColor(Color.parseColor("#FFFFFF"));
		sPaint.setAntiAlias(true);
		sPaint.setStrokeWidth(swidth);
		sPaint.setStyle(Style.FILL);

		xyPaint = new Paint();
		xyPaint.setAntiAlias(true);
		xyPaint.setStyle(Style.STROKE);
		xyPaint.setStrokeWidth(lineWidth);
		xyPaint.setColor(Color.parseColor("#02ACDA"));
		xyPaint.setStrokeCap(Cap.ROUND);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Style.STROKE);
		// 4 / 12 is 0 in integer division, and a stroke width of 0 draws a one-pixel hairline, so
		// grid lines stay thin whatever lineWidth is.
		paint.setStrokeWidth(lineWidth / 12);
		paint.setColor(Color.parseColor("#E1E3E8"));
		paint.setStrokeCap(Cap.ROUND);

		leftSpeedPaint = new Paint();
		leftSpeedPaint.setColor(Color.WHITE);
		leftSpeedPaint.setStrokeWidth(0);
		leftSpeedPaint.setTypeface(Typeface.DEFAULT_BOLD);
		leftSpeedPaint.setTextSize(20);

		buttomSpeedPaint = new Paint();
		buttomSpeedPaint.setColor(Color.WHITE);
		buttomSpeedPaint.setStrokeWidth(0);
		buttomSpeedPaint.setTypeface(Typeface.DEFAULT_BOLD);
		buttomSpeedPaint.setTextSize(20);

		leftSpeedTextWidth = leftSpeedPaint.measureText(leftSpeed[1]);
		buttomSpeedTextWidth = buttomSpeedPaint.measureText(buttomSpeed[0]);

		Paint.FontMetrics fmx = buttomSpeedPaint.getFontMetrics();
		buttomTextheight = (float) Math.ceil(fmx.descent - fmx.ascent);
		Paint.FontMetrics fmy = buttomSpeedPaint.getFontMetrics();
		leftTextheight = (float) Math.ceil(fmy.descent - fmy.ascent);

		// 设置每个item的宽和高
		int x = width % (buttomSpeed.length + 2);
		int y = height % (leftSpeed.length + 2);
		// Both branches amount to floor division into nine columns (seven labels plus two) and
		// eight rows. A 905 px width gives x = 5 and xwidth = 900 / 9 = 100; an 800 px height
		// gives yheight = 100. Column 1 holds the Y axis, columns 2 to 8 the data, and the bottom
		// row the X labels.
		if (x == 0) {
			xwidth = width / (buttomSpeed.length + 2);
		} else {
			xwidth = (width - x) / (buttomSpeed.length + 2);
		}

		if (y == 0) {
			yheight = height / (leftSpeed.length + 2);
		} else {
			yheight = (height - y) / (leftSpeed.length + 2);
		}
		
		// Grid and axes come first so labels and markers paint over them; drawLineBcircle must run
		// before drawChoose because it fills scorePoints.
		drawXLine(canvas);
		drawYLine(canvas);
		drawxxLine(canvas);
		drawyyLine(canvas);
		drawXFont(canvas);
		drawYFont(canvas);
		drawBcircle(canvas);
		drawScircle(canvas);
		if(speedlist!=null){
			drawBrokenLine(canvas);
			drawLineBcircle(canvas);
			drawLinescircle(canvas);
			drawChoose(canvas);
		}
	}
	/**
	 * Draws only when choose matches an index 0 to 6 and that entry's ismsg() is true, and reads
	 * scorePoints with the same index as speedlist. The speed text's baseline is 13 dp above the
	 * point and the time text's 30 dp, inside the two boxes drawFloatTextBackground draws.
	 */
	private void drawChoose(Canvas canvas) {
		for (int i = 0; i < 7; i++) {
			if(i ==choose){
				boolean ismsg = speedlist.get(i).ismsg();
				if(ismsg){
					// Lifts the callout's tip by the big circle's radius so it starts at the
					// marker's top edge.
					drawFloatTextBackground(canvas, scorePoints.get(i).x, scorePoints.get(i).y-bwidth);
			   	    canvas.drawText("下载"
					+ String.valueOf(speedlist.get(i).getSpeed()) + "KB/S", scorePoints.get(i).x,
					scorePoints.get(i).y -dipToPx(3)-dipToPx(10), textPaint);
			        canvas.save();
		            canvas.drawText(""
					+ speedlist.get(i).getTime(), scorePoints.get(i).x,
					scorePoints.get(i).y - dipToPx(20)-dipToPx(10), textPaint);
				}
			}
		}
	}

	
	/**
	 * Traced from the tip (x, y), the path goes to (x+5dp, y-5dp), across to x+35dp, up 20dp, left
	 * 70dp, down 20dp, back to x-5dp and then to the tip. This gives a pointer under a 70 by 20 dp
	 * box filled #00BBE2; filling closes the path implicitly.
	 */
	private void drawFloatTextBackground(Canvas canvas, int x, int y) {
		brokenPath.reset();
		brokenPaint.setColor(Color.parseColor("#00BBE2"));
		brokenPaint.setStyle(Style.FILL);
		Point point = new Point(x, y);
		brokenPath.moveTo(point.x, point.y);
		point.x = point.x + dipToPx(5);
		point.y = point.y - dipToPx(5);
		brokenPath.lineTo(point.x, point.y);
		point.x = point.x + dipToPx(30);
		brokenPath.lineTo(point.x, point.y);
		point.y = point.y - dipToPx(20);
		brokenPath.lineTo(point.x, point.y);
		point.x = point.x - dipToPx(70);
		brokenPath.lineTo(point.x, point.y);
		point.y = point.y + dipToPx(20);
		brokenPath.lineTo(point.x, point.y);
		point.x = point.x + dipToPx(30);
		brokenPath.lineTo(point.x, point.y);
		brokenPath.lineTo(x,y);
		canvas.drawPath(brokenPath, brokenPaint);
		canvas.save();
		
		brokenPath.reset();
		// reset clears anti-aliasing and every other setting, so only color and style are set
		// again. The second 70 by 20 dp box spans y-20dp to y-40dp and overlaps the first by 5 dp.
		brokenPaint.reset();
		brokenPaint.setColor(Color.parseColor("#088FB6"));
		brokenPaint.setStyle(Style.FILL);
	
		Point point1 = new Point(x, y);
		point1.x = point1.x + dipToPx(35);
		point1.y = point1.y - dipToPx(20);
		brokenPath.moveTo(point1.x, point1.y);
		point1.y = point1.y - dipToPx(20);
		brokenPath.lineTo(point1.x, point1.y);
		point1.x = point1.x - dipToPx(70);
		brokenPath.lineTo(point1.x, point1.y);
		point1.y = point1.y + dipToPx(20);
		brokenPath.lineTo(point1.x, point1.y);
		canvas.drawPath(brokenPath, brokenPaint);
	}
	/**
	 * Draws white dots over the blue ones from drawLineBcircle at the same centres, giving ring
	 * markers; needs at least seven speedlist entries.
	 */
	private void drawLinescircle(Canvas canvas) {
		for (int i = 0; i < 7; i++) {
			int pointY = getyheight(speedlist.get(i).getSpeed());
			if(pointY!=0){
				RectF arcRectF = new RectF(xwidth * (i + 2)-swidth,
						pointY-swidth, xwidth * (i + 2)+swidth,
						pointY+swidth);
				canvas.drawArc(arcRectF, 0, 360, false, sPaint);
				
			}
		}
		canvas.save();
	}

	/**
	 * Besides drawing the blue dots, records each centre in scorePoints; an entry whose y is 0 is
	 * neither drawn nor recorded, so later indices shift down.
	 */
	private void drawLineBcircle(Canvas canvas) {
		for (int i = 0; i < 7; i++) {
			Point point =new Point();
			int pointY = getyheight(speedlist.get(i).getSpeed());
			if(pointY!=0){
				RectF arcRectF = new RectF(xwidth * (i + 2)-bwidth,
						pointY-bwidth, xwidth * (i + 2)+bwidth,
						pointY+bwidth);
				canvas.drawArc(arcRectF, 0, 360, false, bPaint);
				point.x=xwidth * (i + 2);
				point.y= pointY;
				scorePoints.add(point);
				
			}
		}
		canvas.save();
	}

	/**
	 * 将数据画成折线图
	 * 
	 * @param canvas
	 */
	private void drawBrokenLine(Canvas canvas) {
		// Connects speedlist entries 0 to 6 at x = xwidth*2 through xwidth*8, and is drawn before
		// the markers so they cover the joints. Throws if the list has fewer than seven entries.
		Path path = new Path();
		int start = getyheight(speedlist.get(0).getSpeed());
		path.moveTo(xwidth * 2, start);
		for (int i = 0; i < 6; i++) {
			int start2 = getyheight(speedlist.get(i + 1).getSpeed());
			path.lineTo(xwidth * (i + 3), start2);
		}
		canvas.drawPath(path, xyPaint);
	}

	public ArrayList<MPLinebean> getSpeedlist() {
		return speedlist;
	}

	/**
	 * 设置数据
	 * 
	 * @param speedlist
	 */
	public void setSpeedlist(ArrayList<MPLinebean> speedlist) {
		// Keeps the caller's list rather than copying it, and does not reset choose;
		// postInvalidate lets this be called from a non-UI thread.
		this.speedlist = speedlist;
		postInvalidate();
	}

	/**
	 * 根据速度计算对应的y坐标
	 */
	private int getyheight(int speed) {
		int speedheight =0;
		int bili =0;
		// Each band is height / 8 px tall and covers 0–256, 256–512, 512–1024, 1024–5120,
		// 5120–10240 and 10240–20480, interpolated linearly within the band. Speeds of 20480 and
		// above are capped at six bands, and negative speeds count as 0. For height 800 and speed
		// 768: bili = 256, so speedheight = 200 + 100*256/512 = 250.
		int yheight2 = height/8;
		if(speed==0){
			bili =0;
		}
		if(speed>0&&speed<256){
			bili= (speed);
			speedheight=yheight2*bili/256 ;
		}
		if(speed==256){
			speedheight=yheight2 ;
		}
		if(speed>256&&speed<512){
		 bili= (speed-256);
				speedheight=yheight2+yheight2*bili/256 ;
			}
		if(speed==512){
			speedheight=yheight2*2 ;
		}
		if(speed>512&&speed<1024){
			bili= (speed-512);
					speedheight=2*yheight2+yheight2 *bili/512 ;
				}
		if(speed==1024){
			speedheight=yheight2*3 ;
		}
		if(speed>1024&&speed<5*1024){
			bili= (speed-1024);
					speedheight=3*yheight2+yheight2*bili/(1024*4) ;
				}
		if(speed==5*1024){
			speedheight=yheight2*4 ;
		}
		if(speed>5*1024&&speed<10*1024){
			bili = (speed-(5*1024));
					speedheight=4*yheight2+yheight2*bili/(5*1024) ;
				}
		if(speed==10*1024){
			speedheight=yheight2*5 ;
		}
		if(speed>10*1024&&speed<20*1024){
			bili= (speed-10*1024);
					speedheight=5*yheight2+yheight2*bili/(10*1024) ;
				}
		if (speed >= 20 * 1024) {
			speedheight = yheight2*6;
		}
		// Converts the band height to a screen y measured up from the X axis at height - height/8.
		// The 768 example gives 800 - 250 - 100 = 450, and speed 256 gives 600, the row of the
		// "256K" label.
		return (height-speedheight-yheight2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Keeps a scrolling parent from taking the gesture until it ends with UP or CANCEL;
		// returning true makes the view receive every event of the gesture.
		getParent().requestDisallowInterceptTouchEvent(true);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			onActionUpEvent(event);
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return true;
	}

	private void onActionUpEvent(MotionEvent event) {
		boolean isValidTouch = validateTouch(event.getX(), event.getY());
		if (isValidTouch) {
			invalidate();
		}
	}

	private boolean validateTouch(float touchX, float touchY) {
		boolean result = false;
		// A hit is a 32 dp square (±16 dp) around a point from the last draw; the first matching
		// point wins.
		for (int i = 0; i < scorePoints.size(); i++) {
			if (touchX > scorePoints.get(i).x - dipToPx(8) * 2
					&& touchX < scorePoints.get(i).x + dipToPx(8) * 2

					&& touchY > scorePoints.get(i).y - dipToPx(8) * 2
					&& touchY < scorePoints.get(i).y + dipToPx(8) * 2) {
				Log.e("===============", "点击了。。。。。。"+(i+1));
				choose = i;
				result = true;
				break;
			}
		}
		return result;
	}
	private void drawScircle(Canvas canvas) {
		// Uses the same centre as drawBcircle, the axes' origin, and is drawn after it to form the
		// origin ring.
		RectF arcRectF = new RectF(xwidth-swidth,
				height - yheight-swidth, xwidth+swidth,
				height - yheight+swidth);
		canvas.drawArc(arcRectF, 0, 360, false, sPaint);
		canvas.save();
	}

	private void drawBcircle(Canvas canvas) {
		RectF arcRectF = new RectF(xwidth-bwidth,
				height - yheight-bwidth, xwidth+bwidth,
				height - yheight+bwidth);
		canvas.drawArc(arcRectF, 0, 360, false, bPaint);
		canvas.save();
	}

	/**
	 * 竖直方向的网格线
	 * 
	 * @param canvas
	 */
	private void drawyyLine(Canvas canvas) {
		for (int i = 0; i < buttomSpeed.length; i++) {
			canvas.drawLine(xwidth * (i + 2), height - yheight, xwidth
					* (i + 2), 0, paint);
		}
	}

	/**
	 * 画y轴线
	 */
	private void drawYLine(Canvas canvas) {
		canvas.drawLine(xwidth, height - yheight, xwidth, 0, yPaint);
	}

	/**
	 * 绘制y轴文字/速度
	 */
	private void drawYFont(Canvas canvas) {
		for (int i = 0; i < leftSpeed.length; i++) {
			// Labels start at the left edge, label i on row i+2 from the bottom. Adding a quarter
			// of the text height to the grid line's y as the baseline roughly centres each label
			// on its line.
			canvas.drawText(leftSpeed[i], 0, height - yheight * (i + 2)
					+ leftTextheight / 4, leftSpeedPaint);

		}

	}

	/**
	 * 绘制x轴文字/time
	 * 
	 * @param canvas
	 */
	private void drawXFont(Canvas canvas) {
		for (int i = 0; i < buttomSpeed.length; i++) {
			// Centres each label under its vertical grid line, with the baseline half a row above
			// the bottom edge.
			canvas.drawText(buttomSpeed[i], xwidth * (i + 2)
					- buttomSpeedTextWidth / 2, height - yheight / 2,
					buttomSpeedPaint);
		}
	}

	/**
	 * 水平方向的网格线
	 * 
	 * @param canvas
	 */
	private void drawxxLine(Canvas canvas) {
		for (int i = 0; i < leftSpeed.length; i++) {
			canvas.drawLine(
					xwidth,
					height - yheight * (i + 2),
							width,
							height - yheight * (i + 2),
							paint);
		}
	}

	/**
	 * 画x轴的线
	 * 
	 * @param canvas
	 */
	private void drawXLine(Canvas canvas) {
		canvas.drawLine(xwidth, height - yheight, width,
				height - yheight, xPaint);
	}

	private int dipToPx(float dip) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel, halves away from zero; at density 2.75, 5 dp gives 13.75 +
		// 0.5 = 14.25, truncated to 14.
		return (int) (dip * density + 0.5f * (dip >= 0 ? 1 : -1));
	}

}
