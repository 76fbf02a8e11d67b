package com.elvono.internet.inteface;

/**
 * 带宽检测
 */
public interface DownCallBack {

    /**
     * 带宽峰值
     * @param speed
     * @param threadnum
     */
    void downSpeed(long speed, int threadnum, int size);


    /**
     * Receives a value string and a time; the listeners in MoreThreadDown and MoreThreadUp leave
     * it empty.
     */
    void values(String values, long time);

    /**
     * 速度时间
     */
    void finish(int number);
}
