/*
 * Thread whose run starts downnum SocketDownService instances for Constant.testSpeed on port 10000
 * and then returns. Each reports through DownCallBack.downSpeed, which adds the speed into
 * speeds[threadnum][second] while no more than 15 seconds have passed since the startTime given to
 * the constructor. getSpeeds returns this same array, so a reader sees the totals as the service
 * threads write them.
 */
package com.elvono.internet.service;

import android.util.Log;

import com.elvono.internet.inteface.DownCallBack;
import com.elvono.internet.utls.Constant;

public class MoreThreadDown extends Thread {


    private static int downnumThread = 30;
    private long values;
    private long startTime = System.currentTimeMillis();
    /**
     * 31 rows indexed by the threadnum the callback gives, 30 one-second columns; a callback at
     * 3400 ms adds to column 3.
     */
    private long[][] speeds = new long[downnumThread + 1][30];
    private int[] downnums = new int[downnumThread];


    private MoreDownCallBack moreDownCallBack;

    private String adress;
    private int port;
    private int downnum;

    public MoreThreadDown(String adress, int port, int downnum, long startTime) {
        this.adress = adress;
        this.port = port;
        this.downnum = downnum;
        this.startTime = startTime;
    }


    public long[][] getSpeeds() {
        return this.speeds;
    }


    @Override
    public void run() {
        // The services started are not kept.
        for (int j = 0; j < downnum; j++) {


            SocketDownService downService = new SocketDownService(Constant.testSpeed, 10000, j, new DownCallBack() {

                @Override
                public void downSpeed(long speed, int threadnum, int size) {
                    long currentTime = System.currentTimeMillis() - startTime;
                    // The bound is inclusive, so the column is at most 15 and stays within the 30
                    // columns.
                    if (currentTime <= 15000L) {
                        int second = (int) (currentTime / 1000);
                        speeds[threadnum][second] += speed;

                    }

                }

                @Override
                public void values(String values, long num) {

                }

                @Override
                public void finish(int number) {

                    Log.e("多线程下载结束", "结束");

                }

            });
            downService.start();

        }
    }

    public MoreDownCallBack getMoreDownCallBack() {
        return moreDownCallBack;
    }

    public void setMoreDownCallBack(MoreDownCallBack moreDownCallBack) {
        this.moreDownCallBack = moreDownCallBack;
    }

    public interface MoreDownCallBack {

        void Speed(long values);

        void finish(long time);
    }


}
