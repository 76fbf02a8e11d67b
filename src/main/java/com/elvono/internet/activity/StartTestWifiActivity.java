/*
 * Runs a timed 20-second Wi-Fi test screen. initdata starts the radar animation, a countdown and a
 * delayed TimeRunnable together. When the delay ends with the scan still on, the screen opens
 * EndTestWifiActivity with the start time and closes itself. The button flips the shared isscan
 * flag and cancels or restarts the countdown and the delayed runnable as a pair. Both callbacks
 * check isscan and isFinishing, so they do nothing once the scan is off or the screen is closing.
 */
package com.elvono.internet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.view.RadarView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StartTestWifiActivity extends BaseActivity {
     private RadarView radarview;
     /**
      * Starts true because initdata begins scanning at once, and both timer callbacks act only
      * while it is true.
      */
     private boolean isscan = true;
     private Button btn_test_wifi1;
     private RelativeLayout sacn_start;
     TimeCountDownTimer tcd;
     TimeRunnable timeRunnable;
     Handler handler = new Handler();
    /**
     * The countdown and the postDelayed call share this value, so the loading dialog and the move
     * to the result screen both fall due 20000 ms after a start.
     */
    private final long SPLASH_LENGTH = 20000;
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
       //获取当前时间
     Date curDate =  new Date(System.currentTimeMillis());
    String starttime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_test_wifi);
        init();
        initdata();
    }


    @Override
    public void init() {
        setImmerseLayout(findViewById(R.id.top_title));

        closeActivity();

        setTitleBar(R.string.test_wifi_title);
        setRightText(false,"");
        sacn_start=(RelativeLayout)findViewById(R.id.sacn_start);
        radarview=(RadarView)findViewById(R.id.radarview);
        btn_test_wifi1=(Button)findViewById(R.id.btn_test_wifi1);

        timeRunnable=new TimeRunnable();
        btn_test_wifi1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isscan){
                    radarview.setSearching(false);
                    isscan=false;
                    btn_test_wifi1.setText("开始测试");
                    // Removing the pending runnable is what stops the move to the result screen.
                    // The countdown stops too, so a restart's new timer is the only one left.
                    tcd.cancel();
                    handler.removeCallbacks(timeRunnable);
                }else {
                    radarview.setSearching(true);
                    isscan=true;
                    btn_test_wifi1.setText("取消测试");
                    // The cancelled timer is not reused, so a new one is built, and the runnable
                    // gets a full new delay.
                    tcd= new TimeCountDownTimer(SPLASH_LENGTH, 1000);
                    tcd.start();
                    handler.postDelayed(timeRunnable,SPLASH_LENGTH);
                }
            }
        });
    }

    @Override
    public void initdata() {
   radarview.setSearching(true);
        starttime =formatter.format(curDate);
   tcd= new TimeCountDownTimer(SPLASH_LENGTH, 1000);
   tcd.start();
        handler.postDelayed(timeRunnable,SPLASH_LENGTH);
    }

    class TimeCountDownTimer extends CountDownTimer {


        public TimeCountDownTimer(long millisInFuture,long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔

        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {//计时完毕时触发
            radarview.setSearching(false);
            // The radar stops in every case, but the loading dialog appears only while the scan is
            // on and the screen is not already closing.
            if(isscan&&!isFinishing()){
                showLading(StartTestWifiActivity.this,"数据加载中...");
            }
        }
    }

    class TimeRunnable implements Runnable {
        @Override
        public void run() {
            if(isscan&&!isFinishing()){
                Intent intent=new Intent(StartTestWifiActivity.this, EndTestWifiActivity.class);
                // The start time goes to the next screen under the "starttime" extra key.
                intent.putExtra("starttime",starttime);
                startActivity(intent);
                // Finishing removes the scan screen, so going back from the result skips it.
                finish();
            }
        }
    }
}
