/*
 * Thread that starts downnum SocketDownService instances against adress:port with a null callback,
 * then polls them in a loop. Each pass sums every service's getLength() and posts the sum with the
 * elapsed ms to a Handler, which hands it to DownCallBack.lengths and length. The loop ends once
 * 20 seconds have passed since run began. The handler, bound to the looper of the constructing
 * thread, calls downCallBack, so it must be set before messages arrive.
 */
package com.elvono.internet.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class DownThread extends Thread {
    private int downnum;
    private int lengths = 0;
    private int length = 0;

    private DownThread.DownCallBack downCallBack;

    private String adress;
    private int port;
    private long startTime = System.currentTimeMillis();

    public DownThread(String adress, int port, int downnum) {
        this.adress = adress;
        this.port = port;
        this.downnum = downnum;
    }

    @Override
    public void run() {
        super.run();
        // With downnum 0 no services start and every posted sum is 0.
        SocketDownService[] socketDownService = new SocketDownService[downnum];
        startTime = System.currentTimeMillis();
        try {

            for (int i = 0; i < socketDownService.length; i++) {
                // Each service gets its index as its number and no callback.
                socketDownService[i] = new SocketDownService(adress, port, i, null);
                socketDownService[i].start();
            }

            // There is no pause between passes, so one message is posted on every pass for the
            // whole 20 seconds.
            while (true) {
                // Both are cleared each pass, so each is this pass's sum of the current getLength()
                // values, the total so far.
                lengths = 0;
                length = 0;
                long currentTime = System.currentTimeMillis() - startTime;
                for (int i = 0; i < socketDownService.length; i++) {
                    lengths += socketDownService[i].getLength();
                    length += socketDownService[i].getLength();
                }

                // The time check comes after summing but before posting, so the sums of the last
                // pass are not sent.
                if (currentTime > 20000L) {
                    Log.d("发送下载结束指令", "发送下载结束指令");
                    break;
                }
                Log.d("连续下载中", "连续下载中.....");
                Log.e("lengths", "总共长度" + lengths + "每次长度" + length);

                Message message = new Message();

                message.what = 1;
                message.arg1 = lengths;
                message.arg2 = length;
                // currentTime is boxed as a Long here and unboxed by the cast in handleMessage.
                message.obj = currentTime;
                handler.sendMessage(message);
            }


        } catch (Exception e) {

            Message message = new Message();
            message.what = 1;
            message.arg1 = lengths;
            Log.e("eeeeeeeee", e.getMessage());


        }

    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    long times = (long) msg.obj;
                    int downlengths = msg.arg1;
                    downCallBack.lengths(downlengths, times);

                    int downlength = msg.arg2;
                    downCallBack.length(downlength, times);

                    break;

            }
        }
    };

    public DownThread.DownCallBack getDownCallBack() {
        return downCallBack;
    }

    public void setDownCallBack(DownThread.DownCallBack downCallBack) {
        this.downCallBack = downCallBack;
    }

    /**
     * Both methods get the same summed value, since arg1 and arg2 carry the same sum.
     */
    public interface DownCallBack {
        /**
         * 带宽峰值
         */
        void lengths(int value, long time);

        /**
         * 速度时间
         */
        void length(int value, long time);
    }
}
