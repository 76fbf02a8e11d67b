/*
 * Thread whose run starts upnum SocketUpService instances for Constant.testSpeed on port 10000 and
 * returns. Each service reports through a DownCallBack whose downSpeed adds the speed into
 * speeds[threadnum][second] for the first 15 seconds since this object was built, logging the new
 * cell value and size. getSpeeds hands out this same array, so callers read totals while the
 * upload threads are still adding to them.
 */
package com.elvono.internet.service;

import android.util.Log;

import com.elvono.internet.inteface.DownCallBack;
import com.elvono.internet.utls.Constant;

public class MoreThreadUp extends Thread {
    private static int upnumThread = 30;
    private long values;
    /**
     * Set only at construction, so the 15-second window counts from when this object is created,
     * not from run.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * 31 rows by 30 columns; a report at 7999 ms lands in column 7, one at 15000 ms in column 15.
     */
    private long[][] speeds = new long[upnumThread + 1][30];

    private int[] upnums = new int[upnumThread];
    private MoreUpCallBack moreUpCallBack;

    private String adress;
    private int port;
    private int upnum;

    public MoreThreadUp(String adress, int port, int upnum) {
        this.adress = adress;
        this.port = port;
        this.upnum = upnum;
    }

    public long[][] getSpeeds() {
        return this.speeds;
    }

    @Override
    public void run() {
        super.run();
        // One SocketUpService per upnum is started and not kept.
        for (int j = 0; j < upnum; j++) {
            SocketUpService upService = new SocketUpService(Constant.testSpeed, 10000, j, new DownCallBack() {

                @Override
                public void downSpeed(long speed, int threadnum, int size) {
                    long currentTime = System.currentTimeMillis() - startTime;
                    // Inclusive bound, so seconds 0 through 15 are collected and later reports are
                    // dropped.
                    if (currentTime <= 15000L) {
                        int second = (int) (currentTime / 1000);
                        speeds[threadnum][second] += speed;

                        Log.e("speeds" , "speeds[" + threadnum + "][" + second +"] = "+ speeds[threadnum][second] + ",size="+size);

                    }
                }

                @Override
                public void values(String values, long num) {

                }

                @Override
                public void finish(int number) {

                    Log.e("多线程上传结束", "结束");

                }

            });
            upService.start();
        }
    }


    public MoreUpCallBack getMoreUpCallBack() {
        return moreUpCallBack;
    }

    public void setMoreUpCallBack(MoreUpCallBack moreUpCallBack) {
        this.moreUpCallBack = moreUpCallBack;
    }

    public interface MoreUpCallBack {

        void Speed(long values);

        void finish(long time);
    }

}
