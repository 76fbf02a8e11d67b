/*
 * Holds one point of the speed chart: a day label, a speed, and a flag that says whether that day
 * has a measurement; the flag's getter is named ismsg().
 */
package com.elvono.internet.bean;

/**
 * 测速折线图的一个点
 */
public class MPLinebean {
    private int speed;//下载速度 KB/S
    private String time;//日期 MM-dd
    private boolean ismsg;//是否有数据

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean ismsg() {
        return ismsg;
    }

    public void setIsmsg(boolean ismsg) {
        this.ismsg = ismsg;
    }
}
