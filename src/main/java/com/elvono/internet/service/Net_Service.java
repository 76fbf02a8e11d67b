/*
 * Android Service that samples the device's total received bytes once a second. mRunnable reposts
 * itself every 1000 ms, takes the byte delta since the previous sample from getNetSpeed and sends
 * it to mHandler. On the fifteenth sample, when it exceeds 1024 bytes, the handler cancels the
 * repeating runnable, adds that sample's KB into speeds and sums speeds into values. onStart
 * begins sampling and onDestroy cancels it.
 */
package com.elvono.internet.service;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

public class Net_Service extends Service {

    NetServiceCallBack netServiceCallBack;
    /**
     * Read when the object is built, so the first delta covers the time since construction.
     */
    private long total_data = TrafficStats.getTotalRxBytes();
    private final int count = 1;
    int num = 0;
    private static int downnumThread = 15;
    private int[] speeds = new int[downnumThread + 1];
    private Handler mHandler;
    private Runnable mRunnable;
    private int values = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // arg1 is bytes received over about one second; samples of 1024 bytes or fewer are
                // ignored.
                if (msg.what == 1 && msg.arg1 > 1024) {
                    Log.e("还在走", "实时速度" + msg.arg1 / 1024 + " KB/S" + " 数量" + num);
                    // arg2 equals 15 only on the fifteenth tick; if that tick is 1024 bytes or
                    // fewer, no cancel happens here and the runnable keeps going.
                    if (msg.arg2 == downnumThread) {
                        mHandler.removeCallbacks(mRunnable);


                        // Integer division: a sample of 5000 bytes adds 4 KB.
                        speeds[msg.arg2] += (msg.arg1 / 1024);
                        for (int i = 0; i < speeds.length; i++) {
                            // values is a field that is never cleared, so each pass adds onto the
                            // earlier total.
                            values += speeds[i];
                            Log.e("每次加起来", values + "次数" + speeds.length);
                        }
                        Log.e("网速不走了", values + "不走了" + speeds.length);
                    }

                }

            }
        };


    }


    private int getNetSpeed() {
        long traffic_data = TrafficStats.getTotalRxBytes() - total_data;
        total_data = TrafficStats.getTotalRxBytes();
        // Dividing by 1 leaves the byte count unchanged, which reads as bytes per second because
        // samples are one second apart.
        return (int) (traffic_data / 1);
    }


    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        mHandler.postDelayed(mRunnable, 0);
    }


    {
        // Built in an instance initializer before onCreate runs; mHandler is only read when the
        // runnable executes, by which time onCreate has set it.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // The next tick is scheduled before this sample is sent, so removeCallbacks in the
                // handler cancels that pending tick.
                mHandler.postDelayed(mRunnable, count * 1000);
                Message msg = mHandler.obtainMessage();

                msg.what = 1;
                num++;
                if (num == downnumThread) {
                    msg.arg2 = num;
                } else {
                    msg.arg2 = 0;
                }

                msg.arg1 = getNetSpeed();
                mHandler.sendMessage(msg);
            }
        };
    }


    public void setNetServiceCallBack(NetServiceCallBack netServiceCallBack) {
        this.netServiceCallBack = netServiceCallBack;
    }

    /**
     * Gives a holder of this binder the enclosing service instance.
     */
    public class Binder extends android.os.Binder {
        public Net_Service getService() {
            return Net_Service.this;
        }
    }
}
