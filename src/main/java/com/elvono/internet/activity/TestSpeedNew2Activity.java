/*
 * Drives a speed-test screen in which init binds the views, fills a seven-point chart with
 * identical sample beans, sets up the choice spinner and starts a ten-second timer whose ticks
 * push random speeds into the gauge; initdata then wires the buttons and the two selector images
 * and calls testDown. downFile times a download through Xutls and writes the rate into
 * downspeed_msg, keeping the start time in olddateTime between the call and its later callback.
 * upmsg wraps one result record in a submitSpeedTest request and posts it as JSON to
 * Constant.base.
 */
package com.elvono.internet.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.adapter.TestArrayAdapter;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.bean.MPLinebean;
import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.inteface.ProgressCallBack;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.MobileUtil;
import com.elvono.internet.utls.Xutls;
import com.elvono.internet.view.MPLineView;
import com.elvono.internet.view.ViewSpeed;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class TestSpeedNew2Activity extends BaseActivity {
    private TextView downspeed_msg;
    private TextView upspeed_msg;
    private Button btn_testspeed;
    private Button btn_testspeed2;
    private LinearLayout testspeed;
    private TextView testspeed_msg1;
    private TextView testspeed_msg2;
    private TextView testspeed_msg3;
    private RelativeLayout speed_result;
    private ViewSpeed speed_view;
    private ImageView select_img1,select_img2;
    private TextView speed_adress;
    private TextView speed_Ip;
    ArrayList<MPLinebean> speedlist;
    private  MPLineView testspeed_chat;
    private Spinner spinner_choose;
    private ArrayAdapter<String> adapter;
    private String[] mStringArray;
    /**
     * Created and started in init; its ticks are the only code in this class that moves
     * speed_view.
     */
    TimeCountDownTimer tcd;
    private final long SPLASH_LENGTH = 10000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testspeed_new);

        // init must run first, because initdata attaches listeners to views that only init looks
        // up.
        init();
        initdata();

    }

    @Override
    public void init() {
        setImmerseLayout(findViewById(R.id.testspeed_newtitle));
        closeActivity();
        setTitleBar(R.string.test_speed_title);
        setRightText(false,null);
        testspeed= (LinearLayout) findViewById(R.id.testspeed);
        downspeed_msg= (TextView) findViewById(R.id.downspeed_msg);
        upspeed_msg= (TextView) findViewById(R.id.upspeed_msg);
        btn_testspeed= (Button) findViewById(R.id.btn_testspeed);
        speed_result= (RelativeLayout) findViewById(R.id.speed_result);
        testspeed_msg1= (TextView) findViewById(R.id.testspeed_msg1);
        testspeed_msg2= (TextView) findViewById(R.id.testspeed_msg2);
        testspeed_msg3= (TextView) findViewById(R.id.testspeed_msg3);
        btn_testspeed2=(Button) findViewById(R.id.btn_testspeed2);
        select_img1 = (ImageView) findViewById(R.id.select_img1);
        select_img2 = (ImageView) findViewById(R.id.select_img2);
        speed_adress = (TextView) findViewById(R.id.speed_adress);
        speed_Ip = (TextView) findViewById(R.id.speed_Ip);
        speed_view = (ViewSpeed) findViewById(R.id.speed_view);


        // Seven identical beans (speed 400, the same time label, ismsg true) give the chart a full
        // row of points before any measurement exists.
        speedlist=new ArrayList<>();

        for (int i=0;i<7;i++){
            MPLinebean bean=new MPLinebean();
            bean.setSpeed(400);
            bean.setTime("01-05");
            bean.setIsmsg(true);
            speedlist.add(bean);
        }
        testspeed_chat = (MPLineView) findViewById(R.id.testspeed_chat);
        testspeed_chat.setSpeedlist(speedlist);
        // Runs for 10 000 ms with a tick about every 500 ms, so the gauge gets roughly twenty
        // random readings; it starts before initdata, so the motion begins as soon as the screen
        // is built.
        tcd=new TimeCountDownTimer(10 * 1000, 500);
        tcd.start();

        spinner_choose=(Spinner) findViewById(R.id.spinner_choose);
         mStringArray= getResources().getStringArray(R.array.speed_choose);

        // TestArrayAdapter renders the entries of R.array.speed_choose, the same array held in
        // mStringArray.
        adapter = new TestArrayAdapter(this, mStringArray);
        spinner_choose.setAdapter(adapter);
        spinner_choose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String []  mStringArray = getResources().getStringArray(R.array.speed_choose);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void initdata() {
        btn_testspeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btn_testspeed2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The two images act as a pair: tapping one gives it the "on" drawable and resets the
        // other, so after any tap exactly one looks selected.
        select_img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_img1.setBackgroundResource(R.drawable.ce_icon5on);
                select_img2.setBackgroundResource(R.drawable.ce_icon5);

            }
        });
        select_img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_img1.setBackgroundResource(R.drawable.ce_icon5);
                select_img2.setBackgroundResource(R.drawable.ce_icon5on);

            }
        });

            // Called on every creation of the screen, after all listeners are in place.
            testDown();
    }

    private void testDown() {
    }

    /**
     * The record carries the device IMEI as customerMark and, only when a non-empty user_name is
     * stored in the private "user" preferences, createdBy; every other field is a constant. Size
     * and speed values are put as doubles, e.g. bandwidthThreshold 10 * 1024.0 = 10240.0.
     */
    private void upmsg() {
        JSONObject object=new JSONObject();
        String imei=MobileUtil.getInstance(this).getIMEI();
        SharedPreferences sp=getSharedPreferences("user",MODE_PRIVATE);
        String user_name=sp.getString("user_name","");
        // A JSONException stops the remaining puts, yet the record is still sent below with only
        // the fields added before the failure.
        try {
            if (!user_name.equals("")&&user_name!=null) {
                object.put("createdBy", user_name);
            }
            object.put("customerMark",imei);
            object.put("tagEnd", "3");
            object.put("netMethod", "1");
            object.put("bandwidthThreshold", 10 * 1024.0);
            object.put("downloadSpeedint",1024.0);
            object.put("downloadPackageLen", 10 * 1024.0);
            object.put("uploadSpeed", 512.0 );
            object.put("uploadPackageLen", 1024.0);
            object.put("status", "2");

            object.put("evaluateBandwidth", 10 * 1024.0);
            object.put("testDate", 1483377983000L);
            object.put("testServerIp", "192.168.0.1");
            object.put("testDuration", "15");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray array=new JSONArray();
        array.put(object);
        // The request body has the shape {"op":"submitSpeedTest","datas":[record]}, and the array
        // always holds exactly one record.
        JSONObject jsonObject = new JSONObject();

        try{
            jsonObject.put("op","submitSpeedTest");
            jsonObject.put("datas",array);
        }catch (Exception e){}
        Log.d("----",jsonObject.toString());
        // Both callbacks only defer to MyCallBack, so the server's reply does not change anything
        // on this screen.
        Xutls.postJson(Constant.base, jsonObject.toString(), new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * Download target at the root of external storage; it is computed when the activity instance
     * is constructed, and every downFile call uses the same path.
     */
    private String filepath = Environment.getExternalStorageDirectory() + File.separator + "gdwl.gz";
    private void downFile(){
        // One dialog per downFile call, created here but only configured and shown from onLoading.
        final ProgressDialog progressDialog=new ProgressDialog(this);
        Date olddate = new Date(System.currentTimeMillis());
        Date downdate = new Date(System.currentTimeMillis());
        // olddateTime marks the start of the transfer; downdateTime is set here too but is
        // replaced in onSuccess by the finish time.
        olddateTime = olddate.getTime();
        downdateTime = downdate.getTime();
        Xutls.downFileGet(Constant.downfile, filepath, new ProgressCallBack<File>() {
            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                Date finshdate = new Date(System.currentTimeMillis());
                downdateTime = finshdate.getTime();
                long diff = downdateTime - olddateTime;
                long filelen = file.length();
                // Converts bytes to KB per second: filelen/1024 KB over diff ms, scaled by 1000
                // first so small files keep precision. E.g. 2 048 000 bytes in 1000 ms gives
                // 1000*2048000/1024/1000 = 2000, shown as 2000/1024 = "1Mb/s" because long
                // division truncates. diff must be above zero, since long division by zero throws
                // ArithmeticException.
                long speed = 1000 * filelen / 1024 / diff;
                if (speed >= 1024) {
                    downspeed_msg.setText(speed/1024+"Mb/s");
                } else {
                    downspeed_msg.setText(speed + "kb/s");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                super.onLoading(total, current, isDownloading);
                // Style, message and show are reapplied on every progress callback; the (int)
                // casts truncate totals above Integer.MAX_VALUE bytes.
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage("亲，努力下载中。。。");
                progressDialog.show();
                progressDialog.setMax((int) total);
                progressDialog.setProgress((int) current);
            }

            @Override
            public void onWaiting() {
                super.onWaiting();
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onStarted() {
                super.onStarted();
            }
        });
    }
    /**
     * Shared between downFile and its onSuccess callback, which runs later; both hold epoch
     * milliseconds from System.currentTimeMillis.
     */
    private long olddateTime;
    private long downdateTime;

    /**
     * Feeds the gauge values from Random, not measured ones.
     */
    class TimeCountDownTimer extends CountDownTimer {

        public TimeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

        }
        @Override
        public void onTick(long arg0) {
            /* 每次计时刷新一个随机网速 */
            Random rd=new Random();
            // nextInt(10240) yields 0..10239, so speed lies in 100..10339, and times 1024 the
            // gauge receives 102400..10587136; a fresh Random is built on each tick.
            int speed=rd.nextInt(10240)+100;
            speed_view.setInternetSpeed(speed*1024);

        }
    }
}
