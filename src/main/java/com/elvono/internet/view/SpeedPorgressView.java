/*
 * Extends SpeedView's dial so that a progress change repaints it from any thread through
 * postInvalidate. It also lets a speed be given in KB/s, scaled by 1024, so 5 KB/s becomes 5120.
 */
package com.elvono.internet.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * SpeedView的表盘，加上按KB/s设置下载速度
 */
public class SpeedPorgressView extends SpeedView {

    public SpeedPorgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // SpeedView只保存进度，这里重画表盘
        postInvalidate();
    }

    /**
     * @param downSpeed 下载速度，单位KB/s
     */
    public void setDownSpeed(int downSpeed) {
        // SpeedView按字节/秒计算
        setInternetSpeed(downSpeed * 1024L);
    }
}
