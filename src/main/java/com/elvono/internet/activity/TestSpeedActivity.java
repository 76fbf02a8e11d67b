/*
 * Measures download speed by fetching the file at Constant.apkurl into gdwl.apk on external
 * storage through Xutls.downFilePost and timing it. initdata records the start time in olddateTime
 * and downdateTime. onLoading moves downdateTime forward at each progress callback. onSuccess
 * divides the file length by the time since olddateTime, shows the average in kb/s or MB/s and
 * passes it to speed_view. The seek bar drives speed_view separately by turning its byte-scale
 * progress into megabytes.
 */
package com.elvono.internet.activity;

import android.os.Bundle;
import android.os.Environment;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.inteface.ProgressCallBack;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.Xutls;
import com.elvono.internet.view.SpeedPorgressView;

import java.io.File;
import java.util.Date;

public class TestSpeedActivity extends BaseActivity {
    private TextView speed_ave, speed_down, speed_up, speed_unit1, speed_unit2, speed_unit3, speed_speak;
    private SpeedPorgressView speed_view;
    SeekBar seekBar;
    private long downdateTime;
    private long olddateTime;
    private String filepath = Environment.getExternalStorageDirectory()+ File.separator +"gdwl.apk";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_speed_end);
        init();
        initdata();
    }

    @Override
    public void init() {
        setImmerseLayout(findViewById(R.id.test_speed_title));
        closeActivity();
        setTitleBar(R.string.test_speed_title);
        setRightText(false, null);
        speed_ave = (TextView) findViewById(R.id.speed_ave);
        speed_down = (TextView) findViewById(R.id.speed_down);
        speed_up = (TextView) findViewById(R.id.speed_up);
        speed_unit1 = (TextView) findViewById(R.id.speed_unit1);
        speed_unit2 = (TextView) findViewById(R.id.speed_unit2);
        speed_unit3 = (TextView) findViewById(R.id.speed_unit3);
        speed_speak = (TextView) findViewById(R.id.speed_speak);
        speed_view = (SpeedPorgressView) findViewById(R.id.speed_view);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // The maximum is 100 MB counted in bytes, 104857600.
        seekBar.setMax(100*1024*1024);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts bytes to whole megabytes, so a progress of 52428800 gives 50.
                speed_view.setProgress(progress/1024/1024);
            }
        });
    }

    @Override
    public void initdata() {
        Date olddate = new Date(System.currentTimeMillis());
        Date downdate = new Date(System.currentTimeMillis());
        // olddateTime stays fixed for the average in onSuccess, while each progress callback
        // overwrites downdateTime.
        olddateTime = olddate.getTime();
        downdateTime = downdate.getTime();
        Xutls.downFilePost(Constant.apkurl, filepath, new ProgressCallBack<File>() {

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(File result) {
                super.onSuccess(result);
                Date finshdate = new Date(System.currentTimeMillis());
                downdateTime = finshdate.getTime();
                long finshdown = downdateTime - olddateTime;
                long filelength = result.length();
                // Bytes times 1000, divided by 1024 and then by the elapsed milliseconds, gives KB
                // per second. For example, 5242880 bytes in 2000 ms gives 2560.
                long speed = filelength * 1000 / 1024 / finshdown;
                // Values of 1024 or more are shown in MB/s by integer division, so 2560 shows as 2
                // and the fraction is dropped.
                if (speed >= 1024) {
                    speed_down.setText("" + speed / 1024);
                    speed_unit2.setText("MB/s");
                }else {
                    speed_down.setText(""+ speed);
                    speed_unit2.setText("kb/s");
                }
                // speed_view always gets the KB/s figure, whichever unit the text shows.
                speed_view.setDownSpeed((int) speed);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                super.onLoading(total, current, isDownloading);
                // Because oldtotal is 0, downfile equals total on every callback.
                long oldtotal = 0;
                Date newtime = new Date(System.currentTimeMillis());
                // Take callbacks 250 ms apart with a total of 204800 bytes. changetime/100 is then
                // 2, and speedRate is 200 KB divided by 2, which is 100.
                long changetime = newtime.getTime() - downdateTime;
                long downfile = total - oldtotal;
                // Resetting the time here makes changetime the gap since the previous callback, or
                // since initdata for the first one.
                downdateTime = newtime.getTime();
                // progress callbacks less than 100 ms apart would otherwise divide by zero
                long speedRate = changetime / 100 > 0 ? downfile / 1024 / (changetime / 100) : 0;
            }
        });
    }

}
