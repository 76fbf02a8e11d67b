/*
 * Draws a speed chart: blue axes, a light grid, white speed labels on the left and numbered
 * columns below, a ringed origin marker and a five-point polyline. onDraw reads the view size,
 * rebuilds every Paint, measures the labels, derives column width xwidth and row height yheight,
 * then calls the draw helpers. The helpers read those fields, so they are only valid after onDraw
 * has set them.
 */
package com.elvono.internet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class LineView extends View
{
	// X 和 Y 轴预留的线宽
	private int lineWidth = 4;
	// Y轴的长度
	private int height;
	// X 轴的长度
	private int width;
	private int count = 7;
	// Y轴左侧的字体
	private String leftSpeed[] = { "256k", "512k", "1M", "5M", "10M", "20M" };
	// X轴底下的字体
	private String buttomSpeed[] = { "1", "2", "3", "4", "5", "6", "7" };
	// X轴左下角的原点画笔
	private Paint bPaint;
	// X轴左下角的原点宽度
	private int bwidth = 14;
	// X轴左下角点的 圆圈中间的点的宽度
	private int swidth = bwidth - 4;
	// X轴左下角点的 圆圈中间的点的画笔
	private Paint sPaint;
	// 画x轴的 画笔
	private Paint xPaint;
	// 画Y轴的 画笔
	private Paint yPaint;
	// 画点和点之间的线
	private Paint xyPaint;
	// 辅助线画笔
	private Paint paint;
	// Y轴笔
	private Paint leftSpeedPaint;
	// X轴笔
	private Paint buttomSpeedPaint;
	// Y轴字符串的宽度
	private float leftSpeedTextWidth;
	// X轴字符串的宽度
	private float buttomSpeedTextWidth;
	// X轴字符串的高度
	private float buttomTextheight;
	// Y轴字符串的高度
	private float leftTextheight;
	// X轴上每个刻度的宽度
	private int xwidth;
	// Y轴上每个刻度的高度
	private int yheight;

	public LineView(Context context)
	{
		super(context ,null);
	}

	public LineView(Context context, AttributeSet attrs)
	{
		super(context, attrs, 0);
	}

	public LineView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Size is re-read on each draw, so a resize is picked up; before layout both are 0 and all
		// positions below collapse to 0.
		width = getWidth();
		height = getHeight();
		// X轴
		xPaint = new Paint();
		xPaint.setAntiAlias(true);
		xPaint.setStyle(Paint.Style.STROKE);
		xPaint.setStrokeWidth(lineWidth);
		xPaint.setColor(Color.parseColor("#02ACDA"));
		xPaint.setStrokeCap(Paint.Cap.ROUND);
		// y轴
		yPaint = new Paint();
		yPaint.setAntiAlias(true);
		yPaint.setStyle(Paint.Style.STROKE);
		yPaint.setStrokeWidth(lineWidth);
		yPaint.setColor(Color.parseColor("#02ACDA"));
		yPaint.setStrokeCap(Paint.Cap.ROUND);
		// 原点
		bPaint = new Paint();
		bPaint.setColor(Color.parseColor("#02ACDA"));
		bPaint.setAntiAlias(true);
		bPaint.setStrokeWidth(bwidth);
		bPaint.setStyle(Paint.Style.FILL);

		// 圆圈中间的点

		sPaint = new Paint();
		sPaint.setColor(Color.parseColor("#FFFFFF"));
		sPaint.setAntiAlias(true);
		sPaint.setStrokeWidth(swidth);
		sPaint.setStyle(Paint.Style.FILL);

		// 点和点之间的线
		xyPaint = new Paint();
		xyPaint.setAntiAlias(true);
		xyPaint.setStyle(Paint.Style.STROKE);
		xyPaint.setStrokeWidth(lineWidth);
		xyPaint.setColor(Color.parseColor("#02ACDA"));
		xyPaint.setStrokeCap(Paint.Cap.ROUND);

		// 辅助线
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		// 4 / 12 is 0 in integer division, and Android draws a stroke width of 0 as a one-pixel
		// hairline.
		paint.setStrokeWidth(lineWidth / 12);
		paint.setColor(Color.parseColor("#E1E3E8"));
		paint.setStrokeCap(Paint.Cap.ROUND);

		// Y轴笔
		leftSpeedPaint = new Paint();
		leftSpeedPaint.setColor(Color.WHITE);
		leftSpeedPaint.setStrokeWidth(0);
		leftSpeedPaint.setTypeface(Typeface.DEFAULT_BOLD);
		leftSpeedPaint.setTextSize(16);
		// X轴笔
		buttomSpeedPaint = new Paint();
		buttomSpeedPaint.setColor(Color.WHITE);
		buttomSpeedPaint.setStrokeWidth(0);
		buttomSpeedPaint.setTypeface(Typeface.DEFAULT_BOLD);
		buttomSpeedPaint.setTextSize(16);

		// 获取Y轴和X轴字符串的宽度
		leftSpeedTextWidth = leftSpeedPaint.measureText(leftSpeed[1]);
		buttomSpeedTextWidth = buttomSpeedPaint.measureText(buttomSpeed[0]);
		// 获取X轴字符串的高度
		Paint.FontMetrics fmx = buttomSpeedPaint.getFontMetrics();
		// ascent is negative, so descent minus ascent is the full text height, rounded up to whole
		// pixels.
		buttomTextheight = (float) Math.ceil(fmx.descent - fmx.ascent);
		// 获取Y轴字符串的高度
		Paint.FontMetrics fmy = buttomSpeedPaint.getFontMetrics();
		leftTextheight = (float) Math.ceil(fmy.descent - fmy.ascent);

		// Width is split into eight columns (seven labels plus one), e.g. width 810 gives x = 2
		// and xwidth = 808 / 8 = 101.
		int x = width % (buttomSpeed.length + 1);
		int y = height % (leftSpeed.length + 1);
		if (x == 0)
		{
			xwidth = width / (buttomSpeed.length + 1);
		} else
		{
			xwidth = (width - x) / (buttomSpeed.length + 1);
		}

		// Height is split into six rows, one per speed label, after removing the remainder by
		// seven, e.g. height 600 gives y = 5 and yheight = 595 / 6 = 99.
		if (y == 0)
		{
			yheight = height / leftSpeed.length;
		} else
		{
			yheight = (height - y) / leftSpeed.length;
		}

		// Later draws paint over earlier ones: grid lines cross the axes, the white dot lands on
		// the blue disc, and the polyline is on top.
		drawXLine(canvas);
		drawYLine(canvas);
		drawXFont(canvas);
		drawYFont(canvas);
		drawxxLine(canvas);
		drawyyLine(canvas);
		drawBcircle(canvas);
		drawScircle(canvas);
		drawBrokenLine(canvas);

	}

	/**
	 * 画点与点之间的线
	 * 
	 * @param canvas
	 */
	private void drawBrokenLine(Canvas canvas)
	{
		// 第一个点
		int first = height / 2;
		Path path = new Path();
		// Points sit on columns 2 to 6 at fixed fractions of the height from the top, e.g. height
		// 600 gives y = 300, 200, 66, 120, 100.
		path.moveTo(xwidth * 2, first);

		// 第二个点
		int second = height / 3;
		path.lineTo(xwidth * 3, second);
		// 第三个点
		int third = height / 9;
		path.lineTo(xwidth * 4, third);

		// 第四个点
		int four = height / 5;
		path.lineTo(xwidth * 5, four);

		// 第五个点
		int five = height / 6;
		path.lineTo(xwidth * 6, five);
		canvas.drawPath(path, xyPaint);

	}

	/**
	 * 画原点圆圈中间的点
	 * 
	 * @param canvas
	 */
	private void drawScircle(Canvas canvas)
	{
		RectF arcRectF = new RectF();
		// The box is swidth (10) pixels square, so the dot is 10 pixels across; its bottom edge
		// sits swidth plus half a text height above the view's bottom.
		arcRectF.left = xwidth + swidth - lineWidth;
		arcRectF.top = height - (leftTextheight / 2) - swidth * 2;
		arcRectF.right = xwidth + swidth * 2 - lineWidth;
		arcRectF.bottom = height - (leftTextheight / 2) - swidth;
		canvas.drawArc(arcRectF, 0, 360, false, sPaint);

		canvas.save();

	}

	/**
	 * 画原点圆圈
	 * 
	 * @param canvas
	 */
	private void drawBcircle(Canvas canvas)
	{
		RectF arcRectF = new RectF();
		arcRectF.left = xwidth + bwidth - lineWidth;
		arcRectF.top = height - (leftTextheight / 2) - bwidth * 2;
		arcRectF.right = xwidth + bwidth * 2 - lineWidth;
		arcRectF.bottom = height - (leftTextheight / 2) - bwidth;

		canvas.drawArc(arcRectF, 0, 360, false, bPaint);

		canvas.save();
	}

	/**
	 * 画Y轴辅助线
	 * 
	 * @param canvas
	 */
	private void drawyyLine(Canvas canvas)
	{
		for (int i = 0; i < buttomSpeed.length; i++)
		{

			// Vertical grid lines stand at columns 2 to 8, one per bottom label, rising from the X
			// axis level to the top; with xwidth 101 the last is at 808.
			canvas.drawLine(xwidth * (i + 2), height - buttomSpeedTextWidth * 2, xwidth * (i + 2), 0, paint);
		}
	}

	/**
	 * 画X轴辅助线
	 * 
	 * @param canvas
	 */
	private void drawxxLine(Canvas canvas)
	{
		for (int i = 0; i < leftSpeed.length; i++)
		{
			// Horizontal grid lines climb one yheight per speed label, raised by one text height,
			// spanning from the Y axis to the right edge.
			canvas.drawLine(0 + leftSpeedTextWidth * 2, height - yheight * (i + 1) - buttomTextheight, width, height - yheight * (i + 1) - buttomTextheight, paint);
		}

	}

	/**
	 * 画Y轴左侧的字体
	 * 
	 * @param canvas
	 */
	private void drawYFont(Canvas canvas)
	{
		for (int i = 0; i < leftSpeed.length; i++)
		{
			// Each label's baseline lies half a text height below its grid line; the x position is
			// xwidth minus four bottom-label widths.
			canvas.drawText(leftSpeed[i],
					(xwidth - (int) buttomSpeedTextWidth * 4), height - yheight * (i + 1) - leftTextheight / 2, leftSpeedPaint);
		}

	}

	/**
	 * 画X轴底下的字体
	 * 
	 * @param canvas
	 */
	private void drawXFont(Canvas canvas)
	{
		for (int i = 0; i < buttomSpeed.length; i++)
		{
			// Subtracting half the label width centres each number under its grid line; the
			// baseline is the view's bottom edge.
			canvas.drawText(buttomSpeed[i], xwidth * (i + 2) - buttomSpeedTextWidth / 2, height, buttomSpeedPaint);

		}

	}

	/**
	 * 画Y轴
	 * 
	 * @param canvas
	 */
	private void drawYLine(Canvas canvas)
	{
		canvas.drawLine(0 + leftSpeedTextWidth * 2, height - buttomSpeedTextWidth * 2, 0 + leftSpeedTextWidth * 2, 0, yPaint);
	}

	/**
	 * 画X轴
	 * 
	 * @param canvas
	 */
	private void drawXLine(Canvas canvas)
	{
		// The X axis sits twice the bottom label width above the bottom and runs from the Y axis
		// to the right edge.
		canvas.drawLine(0 + leftSpeedTextWidth * 2, height - buttomSpeedTextWidth * 2, width, height - buttomSpeedTextWidth * 2, xPaint);

	}
}
