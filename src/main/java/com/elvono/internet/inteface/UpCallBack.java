/*
 * Callback taking a speed, a string value with a time, and an end number.
 */
package com.elvono.internet.inteface;

public interface UpCallBack {
    /**
     * 带宽峰值
     * @param speed
     */
    void upSpeed(long speed);


    void values(String values, long time);

    /**
     * 速度时间
     */
    void finish(int number);
}
