/*
 * Draws a circular speed gauge whose 270-degree scale starts at canvas angle 135 and runs
 * clockwise, with arcs, long and short ticks, labels, a needle and the current speed in the
 * middle. setInternetSpeed takes a raw speed and formats the center text and unit. It then maps
 * the speed onto a target angle and steps the shared progress field up to that angle, deriving
 * progressnum and requesting redraws. onDraw rebuilds every paint, moves the origin to the gauge
 * center and draws the layers in a fixed order. Several draw methods depend on the canvas save and
 * rotation state left by the one before.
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

import java.text.DecimalFormat;

public class ViewSpeed extends View {
	/**
	 * Also shrinks the drawing area by twice this value in onDraw, so the stroked outer arc,
	 * centered on the radius, stays inside the view.
	 */
	private int bWidth = 3;// 外圈弧宽度
	/**
	 * Short tick length, and also the gap between the outer arc and the inner arc drawn by
	 * drawsArc.
	 */
	private int lineleng = 20;
	private int linelengleng = 40;
	/**
	 * Angle between long ticks; seven ticks at 45 degrees cover 135 to 405, the full 270-degree
	 * sweep.
	 */
	private int degree = 45;
	private int progressnum;// 已点亮的长刻度数
	/**
	 * Angle between short ticks; 30 ticks at 9 degrees start at 135 and reach 396.
	 */
	private int sdegree = 9;
	private int centerSize = 80;// 中心大字体的大小
	/**
	 * One label per long tick, in order from the 135-degree start; changearc maps the same values
	 * to 0, 45, 90 up to 270 degrees.
	 */
	private String[] outSpeed={"0","512KB","1M","5M","10M","20M","50M"};
	private String centerSpeed="0";
	private String speedFont="M/s";

	private long internetSpeed=0;//网络速度
	/**
	 * Set by changearc to the band the speed falls in, from 0 to 7.
	 */
	private int blacknum = 0;
	/**
	 * Ranges from 0 to 270; hua counts progress up to it.
	 */
	private int blackArc = 0;// 目标弧度

	private Paint changPain;// 弧画笔
	private Paint bPaint;// 外圈弧画笔
	private Paint sPaint;// 内圈弧画笔
	private Paint linePaint;// 刻度画笔1
	private Paint linesPaint;// 刻度画笔2
	private Paint centerBPaint;// 中心圆画笔
	private Paint centerSPaint;// 中心点画笔
	private Paint arrowsPaint;// 箭头画笔
	private Paint outSpeedPaint;// 字体画笔
	private Paint centerPaint;// 中心字体画笔
	private Paint speedPaint;// 单位字体画笔

	private int width;
	private int height;
	private int radius;

	public ViewSpeed(Context context) {
		super(context, null);
	}

	public ViewSpeed(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public ViewSpeed(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The diameter comes from the width alone: a 406-pixel-wide view gives width 400 and
		// radius 200.
		width = this.getWidth() - bWidth * 2;
		height = this.getHeight() - bWidth * 2;
		radius = width / 2;
		// 定义弧的画笔
		changPain = new Paint();
		changPain.setColor(Color.parseColor("#067E86"));
		changPain.setAntiAlias(true);
		// 设置弧的粗细
		changPain.setStrokeWidth(lineleng - bWidth);
		// 只描边，不填充
		changPain.setStyle(Paint.Style.STROKE);

		// Paints are rebuilt on every draw, so the green that the arc and tick methods switch to
		// partway through a frame is back to the base blue at the start of the next one.
		bPaint = new Paint();
		bPaint.setColor(Color.parseColor("#408abf"));
		bPaint.setAntiAlias(true);
		bPaint.setStrokeWidth(bWidth);
		bPaint.setStyle(Paint.Style.STROKE);

		sPaint = new Paint();
		sPaint.setColor(Color.parseColor("#408abf"));
		sPaint.setAntiAlias(true);
		sPaint.setStrokeWidth(bWidth);
		sPaint.setStyle(Paint.Style.STROKE);

		linePaint = new Paint();
		linePaint.setColor(Color.parseColor("#408abf"));// 设置画笔颜色
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(bWidth);// 线的宽度
		linePaint.setAntiAlias(true);// 设置抗锯齿

		linesPaint = new Paint();
		linesPaint.setColor(Color.parseColor("#408abf"));// 设置画笔颜色
		linesPaint.setStyle(Paint.Style.STROKE);
		linesPaint.setStrokeWidth(bWidth);// 线的宽度
		linesPaint.setAntiAlias(true);// 设置抗锯齿

		// 指针画笔---最中间的大圆
		centerBPaint = new Paint();
		centerBPaint.setColor(Color.parseColor("#4C81AF"));
		centerBPaint.setAntiAlias(true);
		centerBPaint.setStrokeWidth(30);
		centerBPaint.setStyle(Paint.Style.FILL);
		// 指针画笔---最中间的小点
		centerSPaint = new Paint();
		centerSPaint.setColor(Color.parseColor("#FA565B"));
		centerSPaint.setAntiAlias(true);
		centerSPaint.setStrokeWidth(20);
		centerSPaint.setStyle(Paint.Style.FILL);
		// 箭头画笔
		arrowsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arrowsPaint.setColor(Color.parseColor("#FA565B"));
		arrowsPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		arrowsPaint.setAntiAlias(true);
		// 字体画笔(0,512KB等类型)
		outSpeedPaint = new Paint();
		outSpeedPaint.setColor(Color.WHITE);
		outSpeedPaint.setStrokeWidth(0);
		outSpeedPaint.setTypeface(Typeface.DEFAULT_BOLD);//设置字体类型
		outSpeedPaint.setTextSize(20);
		// 中间文字画笔
		centerPaint = new Paint();
		centerPaint.setColor(Color.parseColor("#99d250"));
		centerPaint.setStrokeWidth(0);
		centerPaint.setTypeface(Typeface.DEFAULT_BOLD);
		centerPaint.setTextSize(centerSize);
		// kb或者M的文字画笔
		speedPaint = new Paint();
		speedPaint.setColor(Color.parseColor("#99d250"));
		speedPaint.setStrokeWidth(0);
		speedPaint.setTypeface(Typeface.DEFAULT_BOLD);
		speedPaint.setTextSize(30);

		init(canvas, radius);


	}
	private void init(Canvas canvas, int radiu) {
		// Moves the origin to the gauge center, so later coordinates and rotations are relative to
		// it; angles run clockwise from the positive x axis, so 135 is lower left.
		canvas.translate(bWidth + radius, bWidth + radius);// 平移到圆心
		drawBArc(canvas, radiu);// 外层圆弧
		drawsArc(canvas, radiu - lineleng);// 内层圆弧
		drawFont(canvas, radiu);//刻度上的文字
		drawcenterBPaint(canvas, radiu);//中间大圆点
		drawcenterSPaint(canvas, radiu);
		drawPoint(canvas, radiu);//指针
		drawChangArc(canvas, radiu);//动态圆弧
		// drawScaleLeng leaves its save on the stack and the canvas rotated, and drawScale must
		// follow it because its first restore pops that save.
		drawScaleLeng(canvas, radiu);//长刻度
		drawScale(canvas, radiu);//短刻度

	}

	// 里面圆弧
	private void drawChangArc(Canvas canvas, int radiu) {

		// Insets the bounds by lineleng/2 + bWidth/4 = 10 with integer division; with a stroke of
		// 17 the band fills most of the gap between the outer arc and the inner arc.
		RectF bRectF = new RectF(-radiu + lineleng / 2 + bWidth / 4,
				-radiu + lineleng / 2 + bWidth / 4, radiu - lineleng / 2
						- bWidth / 4, radiu - lineleng / 2 - bWidth / 4);
		canvas.drawArc(bRectF, 135f, progress, false, changPain);

	}
	//刻度上面的文字
	private void drawFont(Canvas canvas, int radiu) {
		float numWidth = outSpeedPaint.measureText(outSpeed[1]);//获得字符串的长度

		// Labels sit at fixed offsets from the radius less three long tick lengths, for example 80
		// pixels in from a radius of 200.
		canvas.drawText(outSpeed[0], -(int) ((radiu-linelengleng*3)* Math.sin(degree)),(int)((radiu-linelengleng*3)* Math.sin(degree)), outSpeedPaint);
		canvas.drawText(outSpeed[1], -(radiu-linelengleng*3)-linelengleng*2,10, outSpeedPaint);

		canvas.drawText(outSpeed[2], -(int) ((radiu-linelengleng*3)* Math.sin(degree)), -(int) ((radiu-linelengleng*3)* Math.sin(degree))+linelengleng, outSpeedPaint);
		canvas.drawText(outSpeed[3], 0-numWidth/2, -(radiu-linelengleng*3), outSpeedPaint);
		canvas.drawText(outSpeed[4],(int) ((radiu-linelengleng*3)* Math.sin(degree))-linelengleng,-(int) ((radiu-linelengleng*3)* Math.sin(degree))+linelengleng, outSpeedPaint);
		canvas.drawText(outSpeed[5],(radiu-linelengleng*3),10, outSpeedPaint);
		canvas.drawText(outSpeed[6], (int) ((radiu-linelengleng*3)* Math.sin(degree)), (int) ((radiu-linelengleng*3)* Math.sin(degree)),outSpeedPaint);

		float centernumWidth = centerPaint.measureText(centerSpeed);
		// Centered by subtracting half the measured width, at radiu minus 80 below the origin; the
		// unit text goes centerSize/2 pixels lower.
		canvas.drawText(centerSpeed, 0-centernumWidth/2,linelengleng+(radiu-linelengleng*3), centerPaint);

		float speedFontWidth = speedPaint.measureText(speedFont);
		canvas.drawText(speedFont, 0-speedFontWidth/2,linelengleng+(radiu-linelengleng*3)+centerSize/2, speedPaint);
	}

	// 指针
	private void drawPoint(Canvas canvas, int radiu) {

		Path linePath = new Path();
		// The needle is 20 pixels wide at x = 10 and tapers to 4 pixels at radiu minus 80 to the
		// left, so it points toward 180 degrees before rotation.
		linePath.moveTo(10,-10);
		linePath.lineTo(10,10);
		linePath.lineTo(-radiu+linelengleng*2,2);
		linePath.lineTo(-radiu+linelengleng*2,-2);
		linePath.close();
		canvas.save();
		//指针路径朝向左侧，旋转progress-45后起点落在135度处，再随progress指向相应的刻度
		canvas.rotate(progress-45);
		canvas.drawPath(linePath,arrowsPaint);
		//恢复画布
		canvas.restore();
	}
	/**中间的小圆点*/
	private void drawcenterSPaint(Canvas canvas, int radiu) {
		// Drawn after the 30-pixel circle from drawcenterBPaint, so this 20-pixel dot lies on top
		// of it.
		RectF bRectF = new RectF(-20, -20, 20, 20);// 范围(左，上，右，下)

		canvas.drawArc(bRectF, 0f, 360f, false, centerSPaint);
		canvas.save();

	}
	/**中间的大圆*/
	private void drawcenterBPaint(Canvas canvas, int radiu) {
		RectF bRectF = new RectF(-30, -30, 30, 30);// 范围(左，上，右，下)

		canvas.drawArc(bRectF, 0f, 360f, false, centerBPaint);
		canvas.save();

	}
	// 短刻度，每格9度，按进度点亮
	private void drawScale(Canvas canvas, int radiu) {
		// Pops the save left by drawScaleLeng, clearing its rotation so these ticks start again
		// from the translated origin.
		canvas.restore();
		canvas.save();
		// rotate按顺时针旋转画布，从135度处开始画
		canvas.rotate(135);
		// Afterwards the canvas has turned 135 + 270 = 405 degrees in total.
		for (int i = 0; i < 30; i++) {
			canvas.drawLine(radiu, 0, radiu - lineleng, 0, linesPaint);
			canvas.rotate(sdegree);
		}
		canvas.save();
		canvas.restore();

		// Both branches give progress/9 + 1: progress 112 has remainder 4, so (112 - 4)/9 + 1 = 13
		// lit ticks, and progress 0 gives 1.
		int changnum=progress%9==0?progress/9+1:(progress-progress%9)/9 + 1;

		// With zero speed no short tick is lit, even though changnum is at least 1.
		if (internetSpeed != 0) {
			// 405 + 90 = 495, the same as 135, so the lit ticks start again at the start of the
			// scale.
			canvas.rotate(90);
			linesPaint.setColor(Color.parseColor("#99d250"));

			for (int i = 0; i < changnum; i++) {

				canvas.drawLine(radiu, 0, radiu - lineleng, 0, linesPaint);
				canvas.rotate(sdegree);
			}
			canvas.save();
			canvas.restore();
		}

	}

	// 长刻度，每格45度
	private void drawScaleLeng(Canvas canvas, int radiu) {
		canvas.save();
		// rotate按顺时针旋转画布，从135度处开始画
		canvas.rotate(135);

		// After seven 45-degree turns the total rotation is 135 + 315 = 450, which is 90.
		for (int i = 0; i < 7; i++) {
			canvas.drawLine(radiu, 0, radiu - linelengleng, 0, linePaint);
			canvas.rotate(degree);
		}
		canvas.save();
		canvas.restore();
		// 450 + 45 = 495, back at 135, where the lit long ticks begin.
		canvas.rotate(45);
		linePaint.setColor(Color.parseColor("#99d250"));

		// progressnum ranges from 0 to 7 as set by hua, so at most every long tick is redrawn in
		// green.
		for (int i = 0; i < progressnum; i++) {

			canvas.drawLine(radiu, 0, radiu - linelengleng, 0, linePaint);
			canvas.rotate(degree);
		}
		canvas.save();
		canvas.restore();

	}

	private void drawsArc(Canvas canvas, int radiu) {

		// radiu here is already radius minus lineleng, so this arc sits one short tick inside the
		// outer arc.
		RectF bRectF = new RectF(-radiu, -radiu, radiu, radiu);
		// 底色圆弧
		canvas.drawArc(bRectF, 135f, 270f, false, sPaint);
		canvas.save();
		canvas.restore();
		// Changes the paint only for the progress arc that follows; the base arc above is already
		// drawn in blue.
		sPaint.setColor(Color.parseColor("#99d250"));
		// 进度圆弧
		canvas.drawArc(bRectF, 135f, progress, false, sPaint);

	}

	// 外面圆弧
	private void drawBArc(Canvas canvas, int radiu) {
		// 思路是先画270度的底色圆弧，再画进度的绿色圆弧
		RectF bRectF = new RectF(-radiu, -radiu, radiu, radiu);
		// 底色圆弧
		canvas.drawArc(bRectF, 135f, 270f, false, bPaint);
		canvas.save();
		canvas.restore();
		bPaint.setColor(Color.parseColor("#99d250"));
		// 进度圆弧
		canvas.drawArc(bRectF, 135f, progress, false, bPaint);

	}

	public long getInternetSpeed() {
		return internetSpeed;
	}

	//设置网络速度
	public void setInternetSpeed(long internetSpeed) {
		// changearc reads the stored speed back through getInternetSpeed, so the field must be set
		// before it runs; hua then needs the blackArc that changearc computes.
		this.internetSpeed = internetSpeed;
		calcSpeedNumber(internetSpeed);
		changearc();

		hua();


	}

	private void hua() {
		// Runs progress from 0 up to blackArc inclusive, so the values left at the end are those
		// for the target angle; postInvalidate requests each redraw and may be called from any
		// thread.
		for (int i = 0; i <= blackArc; i++) {
			progress = i;
			// progressnum counts the long ticks at or below progress, with the first lit only once
			// progress is above 0: 112 falls in 90 to 134 and gives 3, and 270 gives all 7.
			if (progress>0&&progress < 45) {

				progressnum = 1;
			} else if(progress>=45&& progress < 90) {

				progressnum = 2;
			} else if(progress>=90&& progress <135) {

				progressnum = 3;
			} else if(progress>=135&& progress < 180) {
				progressnum = 4;
			} else if(progress>=180&& progress < 225) {
				progressnum = 5;
			} else if(progress>=225&& progress < 270) {
				progressnum = 6;
			} else if (progress >= 270) {
				progressnum = 7;
			}else{
				progressnum = 0;
			}

			postInvalidate();
		}
	}

	//整个圆弧是270度，刻度512KB,1M,5M,10M,20M,50M依次对应45度，90度，135度，180度，225度，270度。所以切换的时候要注意转换为度
	private void changearc() {
		// The cast applies to the speed before the division, giving kilobytes. Each band maps
		// linearly onto 45 degrees: 3072 gives 90 + 2048*45/4096 = 112 with integer division.
		// Values from 50*1024 up stay at the end of the scale, 270 degrees.
		int netWorkSpeed = (int)getInternetSpeed()/1024;
		// A negative value matches no branch here or below, so blackArc and blacknum keep their
		// previous values.
		if (netWorkSpeed >= 0 && netWorkSpeed < 1024) {
			if (netWorkSpeed == 0) {
				blackArc = 0;
				blacknum=0;
			}else if(netWorkSpeed >0&&netWorkSpeed<512) {
				//0-512
				blackArc =  netWorkSpeed*45/512;
				blacknum=1;
			} else if (netWorkSpeed == 512) {
				//  45度
				blackArc = 45;
				blacknum=2;
			} else if (netWorkSpeed > 512 && netWorkSpeed < (1024 )) {
				//512-1024
				blackArc = 45 + (netWorkSpeed - 512) *  45/512;
				blacknum=2;
			}
		}
		//90度
		else if (netWorkSpeed == 1024 ) {
			//  90度
			blackArc = 90;
			blacknum=3;
		} else if (netWorkSpeed > 1024 && netWorkSpeed < (5 * 1024)) {
			blackArc = 90 + (netWorkSpeed - (1024 )) *  45/ (4 * 1024);
			blacknum=3;
		}
		//135度
		else if (netWorkSpeed == 5 * 1024) {
			//  135度
			blackArc = 135;
			blacknum=4;
		} else if (netWorkSpeed > 5 * (1024 ) && netWorkSpeed < (10  * 1024)) {
			// For example, 7168 gives 135 + 2048*45/5120 = 153.
			blackArc = 135 + (netWorkSpeed - (5  * (1024 ))) *  45 / (5  * 1024);
			blacknum=4;
		}
		//180度
		else if (netWorkSpeed == 10  * 1024) {
			//  180度
			blackArc = 180;
			blacknum=5;
		} else if (netWorkSpeed > 10  * 1024 && netWorkSpeed < (20 *  1024)) {
			blackArc = 180 + (netWorkSpeed - (10  * 1024)) *  45/ (10 * 1024);
			blacknum=5;
		}
		//225度
		else if (netWorkSpeed == 20  * (1024)) {
			//  225度
			blackArc = 225;
			blacknum=6;
		} else if (netWorkSpeed > 20  * 1024 && netWorkSpeed < (50 * 1024)) {
			// For example, 35840 gives 225 + 15360*45/30720 = 247 after integer division.
			blackArc = 225 + (netWorkSpeed - (20  * 1024)) *  45/ (30 * 1024);
			blacknum=6;
		}
		//270度
		else if (netWorkSpeed >= 50  * 1024) {
			//  270度
			blackArc = 270;
			blacknum=7;
		}
	}

	/**
	 * 计算速率
	 */
	private void calcSpeedNumber(long internetSpeed) {
		// The pattern keeps at most one decimal and drops a trailing zero, so 2.0 prints as 2.
		DecimalFormat df = new  DecimalFormat("#.#");
		double a = 1024 * 1024;
		double templ;
		// At or above 1048576 the speed is divided by that value and shown in M/S, so 1572864
		// shows 1.5; smaller values are divided by 1024 and shown in KB/S.
		if (internetSpeed>=a) {

			templ = internetSpeed / (a + 0.0);
			centerSpeed =   df.format(templ ) + "";
			speedFont = "M/S";
		} else {

			templ = (internetSpeed / (1024 + 0.0));
			centerSpeed = df.format(templ) + "";
			speedFont = "KB/S";
		}
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Sets the needle angle directly, bypassing changearc and hua; no redraw is requested here.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * Sweep angle in degrees from the 135-degree start, from 0 to 270 when it is set through
	 * setInternetSpeed; every draw method that shows progress reads it.
	 */
	private int progress = 0;// 进度

	public int getProgressnum() {
		return progressnum;
	}

	/**
	 * Sets the count of lit long ticks directly; hua overwrites it on the next speed update.
	 */
	public void setProgressnum(int progressnum) {
		this.progressnum = progressnum;
	}
}
