/*
 * Draws a speed gauge: a red 272° track with seven ticks and labels from 0 to 20M, a black arc and
 * black ticks that fill as progress grows, a needle, and the speed number and unit in the middle.
 * setInternetSpeed treats its value as bytes per second, formats the centre text, lets changearc
 * compute the target sweep blackArc, then starts a thread that raises progress from 0 to blackArc
 * in 10 ms steps and requests redraws. Each onDraw rebuilds the paints and calls init, which
 * centres the canvas and draws the arc, labels, needle and ticks from the shared fields progress,
 * progressnum, centerSpeed and speedFont.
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

public class SpeedView extends View{

    /**
     * Rebuilt in every onDraw, so the switch of arcPaint and linePaint to black during a frame is
     * undone before the next frame draws the red parts.
     */
    private Paint linePaint,arcPaint,arrowsPaint,centerPaint,outSpeedPaint,speedPaint;
    //刻度条宽度
    private int line_width = 10;
    //圆弧宽度
    private int arc_width = 10;
    //速度字体大小
    private int centerSize = 100;
    //外面速度的刻度值
    private String[] outSpeed = {"0","256k","512k","1M","5M","10M","20M"};
    //角度，默认为 45
    private int degree = 45;
    //速度值
    private String centerSpeed = "0";
    //速度单位
    private String speedFont ="M/s";
    /**
     * Current sweep in degrees for the black arc and needle, stepped by the animation thread from
     * 0 up to blackArc.
     */
    private int progress;
    private long internetSpeed = 0;
    /**
     * progressnum is how many ticks are blackened, derived from progress; blackArc is the target
     * sweep that changearc sets, including its extra 2°.
     */
    private int progressnum,blacknum = 0,blackArc = 0;
    //设置View的宽高
    private int view_width,view_height;
    //指针动画线程
    private Thread animation;
    public SpeedView(Context context) {
        super(context,null);
    }

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs,0);
    }

    public SpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        arcPaint = new Paint();//圆弧
        arcPaint.setColor(Color.RED);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(arc_width);
        arcPaint.setStyle(Paint.Style.STROKE);
        arrowsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//箭头
        arrowsPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        arrowsPaint.setAntiAlias(true);
        linePaint = new Paint();//刻度条
        linePaint.setColor(Color.RED);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(line_width);
        linePaint.setAntiAlias(true);

        centerPaint = new Paint();//中间速度
        centerPaint.setColor(Color.DKGRAY);
        centerPaint.setStrokeWidth(0);
        centerPaint.setTypeface(Typeface.DEFAULT_BOLD);
        centerPaint.setTextSize(centerSize);

        speedPaint = new Paint();//M/S
        speedPaint.setColor(Color.DKGRAY);
        speedPaint.setStrokeWidth(0);
        speedPaint.setTypeface(Typeface.DEFAULT_BOLD);
        speedPaint.setTextSize(40);

        outSpeedPaint = new Paint();//外层速度
        outSpeedPaint.setColor(Color.DKGRAY);
        outSpeedPaint.setStrokeWidth(0);
        outSpeedPaint.setTypeface(Typeface.DEFAULT_BOLD);
        outSpeedPaint.setTextSize(20);
        init(canvas);
    }

    /**
     * The side is the smaller of width and height; for a 600x800 view the origin moves to (300,
     * 410) and radius = 300-10-50 = 240.
     */
    private void init(Canvas canvas) {
        //获取自定义view的长度，取长宽中较小的那一个
        view_width = getWidth();
        view_height = getHeight();
        if (getHeight()<getWidth()){
            view_width = getHeight();
        }
        canvas.translate(view_width/2,view_height/2+arc_width);
        int radius = (view_width/2-arc_width)-50;
        // The arc is drawn first so the needle and ticks paint over it.
        drawArc(canvas,radius);
        drawFont(canvas,radius);
        drawPoint(canvas,radius);
        drawScale(canvas,radius);
    }

    /**
     * At rotation 0 the triangle points left, tip at 50-radius, base 100 px further in and 20 px
     * tall; rotating by progress-45 puts it at the arc start (135°) for progress 0 and at 45° for
     * progress 270. save and restore keep this rotation off later drawing.
     */
    private void drawPoint(Canvas canvas, int radius) {
        Path path1 = new Path();
        path1.moveTo(50-radius,0);
        path1.lineTo(150-radius,10);
        path1.lineTo(150-radius,-10);
        path1.close();
        canvas.save();
        canvas.rotate(progress-45);
        canvas.drawPath(path1,arrowsPaint);
        canvas.restore();

    }

    private void drawScale(Canvas canvas, int radius) {
        //刻度条实现
        canvas.save();
        canvas.rotate(-90);

        // One factor serves x and y, so each tick is a short segment on the line y = x between the
        // radius-50 and radius-70 scaled points, shifted by half the line width.
        int startx = (int)((radius-50)*Math.sin(degree));
        int starty = (int)((radius-50)*Math.sin(degree));
        int stopx = (int)((radius-70)*Math.sin(degree));
        int stopy = (int)((radius-70)*Math.sin(degree));
        int i;
        // Seven ticks 45° apart cover 270°, matching the arc and the seven labels.
        for(i=0; i<7; i++){
            canvas.drawLine(-startx-line_width/2,-starty-line_width/2,-stopx-line_width/2,-stopy-line_width/2,linePaint);
            canvas.rotate(degree);
        }
        canvas.save();
        canvas.restore();
        // After -90 and seven 45° turns the canvas sits at 225°; another 45° brings it back to
        // -90, so the black ticks overlay the first progressnum red ones.
        canvas.rotate(45);
        linePaint.setColor(Color.BLACK);
        for (i = 0;i<progressnum;i++){
            canvas.drawLine(-startx-line_width/2,-starty-line_width/2,-stopx-line_width/2,-stopy-line_width/2,linePaint);
            canvas.rotate(degree);
        }
        canvas.save();
        canvas.restore();
    }

    private void drawArc(Canvas canvas,int radius) {
        RectF oval = new RectF(-radius,-radius,radius,radius);
        // Red track from 134° sweeping 272°; the black arc below starts at the same angle, and its
        // sweep progress never passes 272.
        canvas.drawArc(oval,134,272,false,arcPaint);
        canvas.save();
        canvas.restore();
        arcPaint.setColor(Color.BLACK);
        canvas.drawArc(oval,134,progress,false,arcPaint);
    }

    private void drawFont(Canvas canvas,int radius) {
        //外层速度
        float speedWidth = outSpeedPaint.measureText(outSpeed[1]);
        canvas.drawText(outSpeed[0],-(int)(radius*Math.sin(degree))+speedWidth/2,(int)(radius*Math.sin(degree)),outSpeedPaint);
        canvas.drawText(outSpeed[1],-(radius+50),line_width+0,outSpeedPaint);
        canvas.drawText(outSpeed[2],-(int)(radius*Math.sin(degree))-line_width,-(int)(radius*Math.sin(degree))+speedWidth/2,outSpeedPaint);
        canvas.drawText(outSpeed[3],0-speedWidth/2,-radius-line_width,outSpeedPaint);
        canvas.drawText(outSpeed[4],(int)(radius*Math.sin(degree))-speedWidth/2,-(int)(radius*Math.sin(degree))+speedWidth/2,outSpeedPaint);
        canvas.drawText(outSpeed[5],radius+line_width,line_width+0,outSpeedPaint);
        canvas.drawText(outSpeed[6],(int)(radius*Math.sin(degree))-speedWidth,(int)(radius*Math.sin(degree)),outSpeedPaint);
        //中间速度
        float centerWidth  = centerPaint.measureText(centerSpeed);
        // The number's baseline sits centerSize/2, 50 px, below the centre, and the unit is drawn
        // further down.
        canvas.drawText(centerSpeed,-centerWidth/2,centerSize/2,centerPaint);
        float speedtemp  = speedPaint.measureText(speedFont);
        canvas.drawText(speedFont,-speedtemp/2,(int)(radius*Math.sin(degree)-speedtemp/2),speedPaint);
    }

    public long getInternetSpeed() {
        return internetSpeed;
    }

    public void setInternetSpeed(final long internetSpeed) {
        this.internetSpeed = internetSpeed;
        DecimalFormat df=new DecimalFormat("#.#");
        // From 1 MiB/s the number is shown in M/S, else in KB/S with one decimal; 1572864 gives
        // "1.5" M/S, 1536 gives "1.5" KB/S, 0 gives "0" KB/S.
        if(internetSpeed>=1024*1024) {
            double templ = internetSpeed/(1024d*1024d);
            centerSpeed = "" + df.format(templ);
            speedFont="M/S";
        }else{
            double templ = internetSpeed/1024d;
            centerSpeed = "" + df.format(templ);
            speedFont="KB/S";
        }
        // Must come before the thread starts, since its loop bound reads blackArc.
        changearc();
        //逐步推进进度，实现指针动画；上一次的动画先停下
        if (animation != null) animation.interrupt();
        // Interrupting this thread during sleep throws InterruptedException, which the catch below
        // takes, ending that loop.
        animation = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Each animation starts from 0; a target of 159 takes 160 steps, about 1.6 s.
                    for(int i = 0;i<=blackArc;i++){
                        sleep(10);
                        progress = i;
                        // Progress in [45k, 45k+45) blackens k+1 ticks, 0 blackens none and 270 or
                        // more all seven; 159 gives 4.
                        if (progress>0&&progress<45){
                            progressnum = 1;
                        }else if(progress>=45&&progress<90){
                            progressnum = 2;
                        }else if(progress>=90&&progress<135){
                            progressnum = 3;
                        }else if(progress>=135&&progress<180){
                            progressnum = 4;
                        }else if(progress>=180&&progress<225){
                            progressnum = 5;
                        }else if(progress>=225&&progress<270){
                            progressnum = 6;
                        }else if(progress>=270){
                            progressnum = 7;
                        }else{
                            progressnum = 0;
                        }
                        // postInvalidate is used because this runs off the UI thread.
                        postInvalidate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        animation.start();

    }


    public synchronized int getProgress() {
        return progress;
    }

    /**
     * The animation thread overwrites this value on its next step.
     */
    public synchronized void setProgress(int progress) {
        this.progress = progress;
    }

    private void changearc() {
        // Speed is in whole KB/s. Each scale interval maps linearly onto 45°; for example, 3072
        // KB/s gives (2048*45/4096)+135 = 157°. 0 KB/s gives 0° and from 20480 KB/s up 270°.
        int speed = (int)getInternetSpeed()/1024;
        // The exact boundaries 256, 512, 1024, 5120 and 10240 KB/s have their own branches with
        // the angle the neighbouring formula reaches; zero and negative speeds fall to the final
        // else.
        if (speed>0&&speed<1024){//0~1MB/S  0~135
            if (speed>0&&speed<256){//0~256KB/S   0~45
                // Integer division truncates: 128 KB/s gives 128*45/256 = 22°.
                blackArc = speed*45/256;
                blacknum =1;
            }else if(speed==256 ) {//256   45
                blackArc = 45;
                blacknum =2;
            }else if(speed>256&&speed<512){//256~512KB/S  0~45
                blackArc =((speed-256)*45/256)+45;
                blacknum =2;
            }else if (speed==512){//512K   90°
                blackArc = 90;
                blacknum =3;
            }else if (speed>512&&speed<1024){//512~1024KB/S  0~45
                blackArc = ((speed-512)*45/512)+90;
                blacknum =3;
            }
        }else if (speed ==1024 ){//1M  135°
            blackArc = 135;
            blacknum =4;
        }else if(speed >1024&&speed<5120){//1~5MB/S 0~45
            blackArc = ((speed-1024)*45/4096)+135;
            blacknum =4;
        }else if(speed==5*1024){//5M 180°
            blackArc = 180 ;
            blacknum =5;
        }else if(speed>5*1024&&speed<10*1024){//5~10MB/S 0~45
            // 7680 KB/s gives (2560*45/5120)+180 = 22+180 = 202°.
            blackArc = ((speed-5*1024)*45/(5120))+180;
            blacknum =5;
        }else if(speed == 10*1024){//10M/S 225°
            blackArc = 225;
            blacknum =6;
        }else if(speed>10240&&speed<20*1024){//10~20MB/S 0~45
            // 15360 KB/s gives (5120*45/10240)+225 = 247°.
            blackArc = ((speed-10240)*45/(1024*10))+225;
            blacknum =6;
        }else if(speed >=20*1024){//20m  270°
            blackArc = 270;
            blacknum =7;
        }else{
            blackArc = 0;
            blacknum =0;
        }
        // With the extra 2° even 0 KB/s animates to progress 2, which blackens one tick, and the
        // maximum 272 equals the track's sweep.
        blackArc = blackArc+2;

    }
}
