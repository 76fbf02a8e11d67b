/*
 * Starts upnum SocketUpService workers against one address and polls them in a busy loop. Each
 * pass sums every worker's getLength value and posts the sum to UpCallBack through handler. The
 * loop ends 20 seconds after run began.
 */
package com.elvono.internet.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class UpThread extends Thread{
    private String  adress;
    private int port;
    private int upnum;
    private int lengths=0;
    private int length=0;
    private long startTime = System.currentTimeMillis();
    private UpCallBack upCallBack;

    public UpThread(String adress,int port,int upnum){
        this.adress=adress;
        this.port=port;
        this.upnum=upnum;
    }
    @Override
    public void run() {
        super.run();
        SocketUpService[] testThreads = new SocketUpService[upnum];
        // Reset here so the 20-second limit counts from when the workers start, not from
        // construction.
        startTime = System.currentTimeMillis();
        try {
            for (int i = 0; i < testThreads.length; i++) {
                // Each worker receives its index and null as its last argument; its progress is
                // read back only through getLength.
                testThreads[i] = new SocketUpService(adress,port,i,null);
                testThreads[i].start();
            }
            while (true){

                long t = System.currentTimeMillis() - startTime;
                // Both totals are rebuilt from zero on each pass and summed the same way, so arg1
                // and arg2 always carry the same value.
                lengths=0;
                length=0;
                for (int i = 0; i < testThreads.length; i++) {
                    lengths+=  testThreads[i].getLength();
                    length+=  testThreads[i].getLength();
                }
                // Returns without stopping the workers; they keep their own lifetimes.
                if ( t > 1000*20 ) {
                    Log.d("发送下载结束指令","发送下载结束指令");
                    return;
                }
                Log.d("连续下载中","连续下载中.....");
                Log.e("lengths",lengths+"");
                Message message=new Message();
                message.what=1;
                message.arg1=lengths;
                message.arg2=length;
                // Posted on every pass with no pause between passes, so handler receives one
                // message per pass.
                handler.sendMessage(message);
            }
        }catch (Exception e){
            Message message=new Message();
            message.what=1;
            message.arg1=lengths;
            Log.e("eeeeeeeee",e.getMessage());
        }
    }

    /**
     * Bound to the Looper of the constructing thread, so setUpCallBack must be called before start
     * for these calls to succeed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    upCallBack.lengths(msg.arg1);
                    upCallBack.length(msg.arg2);
                    break;
                default:
                    break;
            }
        }
    };


    public UpCallBack getUpCallBack() {
        return upCallBack;
    }

    public void setUpCallBack(UpCallBack upCallBack) {
        this.upCallBack = upCallBack;
    }

    public interface UpCallBack{

        void lengths(int lengths);
        void length(int length);

    }
}
