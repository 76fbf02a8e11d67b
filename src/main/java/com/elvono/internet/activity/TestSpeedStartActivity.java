/*
 * Runs a two-phase network speed test on one screen. Tapping the button checks the connection
 * type, then starts a 15-second multi-thread download, whose per-second byte counts a countdown
 * timer sums into KB/s readings. One second after the download ends, a 15-second upload is
 * measured the same way. Readings travel as Messages to `handler` on the main thread, which keeps
 * a running peak and updates the gauge and labels. When the upload ends, a server request for the
 * outer IP comes before a TestSpeedBean row is saved and the submission JSON is handed to
 * TestSpeedEndActivity, while the testone and uptestone flags make each phase end only once.
 */
package com.elvono.internet.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.app.App;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.bean.TestSpeedBean;
import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.inteface.UpCallBack;
import com.elvono.internet.service.MoreThreadDown;
import com.elvono.internet.service.MoreThreadUp;
import com.elvono.internet.service.UpSocketService;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.IntenetUtil;
import com.elvono.internet.utls.IpAdress;
import com.elvono.internet.utls.ToastUtils;
import com.elvono.internet.utls.UerMsgUtils;
import com.elvono.internet.utls.WifiAdminUtils;
import com.elvono.internet.utls.Xutls;
import com.elvono.internet.view.ViewSpeed;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class TestSpeedStartActivity extends BaseActivity {

    /**
     * Number of worker threads for each phase; the same value sizes the worker pools and bounds
     * the row loop over getSpeeds() in both timers, so the two always agree.
     */
    private int thread_num = 10;
    private Button btn_testspeed;
    private TextView downspeed_msg, upspeed_msg;
    private ViewSpeed speed_view;
    private TextView test_text;
    /**
     * Per-tick upload readings in KB/s, indexed from 1 because upnum is incremented before use;
     * case 11 adds each reading to its slot and then takes the largest slot as the shown peak.
     */
    private long[] upseed = new long[30];
    private int upnum = 0;
    private long upseeds;
    /**
     * Download speed in KB/s; case 1 overwrites it with the latest reading and then raises it to
     * the highest slot in downspeed, so it holds the peak so far, which addMymsg and upmsg record.
     */
    private long downspeeds = 0;
    private long[] downspeed = new long[30];
    private int downnum = 0;
    /**
     * Once flags: the first end report of a phase clears its flag, so a later report from the
     * timer or a worker callback sends no second message 2 or 12.
     */
    private boolean testone = true;
    private boolean uptestone = true;
    /**
     * Total received bytes at the last sample; testDown sets the baseline and getNetSpeed moves it
     * forward on each read.
     */
    private long total_data = 0;
    //定义一个倒计时的内部类
    TimeCountDownTimer tcd;
    TimeCountupTimer tcdup;
    private final int count = 1;
    int num = 0;
    /**
     * Number of one-second samples mRunnable takes; speeds gets one extra slot so indexes 1 to 15
     * fit, and mHandler stops sampling when arg2 reaches this value.
     */
    private static int downnumThread = 15;
    private int[] speeds = new int[downnumThread + 1];
    private int values = 0;
    private int timenum = 0;

    private final long SPLASH_LENGTH = 15000;
    /**
     * Start of the current phase; testDown and testUp each reset it, and the timers turn the
     * seconds elapsed since it into a column index of the worker speed table.
     */
    private long startTime = System.currentTimeMillis();

    DbManager db;
    String testtime, testtimemonth;
    String starttime;
    int networkState;
    WifiAdminUtils wifiAdminUtils;
    ArrayList<TestSpeedBean> testmy;
    private int uploadPackageLen, downloadPackageLen;
    private String outIp;
    private long oneuptime;
    MoreThreadUp moreThreadUp = null;
    /**
     * Posts upload readings as message 11 and the end as message 12, sharing uptestone with
     * TimeCountupTimer.onFinish so only the first end report triggers the ranking request.
     */
    MoreThreadUp.MoreUpCallBack moreUpCallBack = new MoreThreadUp.MoreUpCallBack() {
        @Override
        public void Speed(long upspeed) {
            Log.e("上传速度", upspeed + "KB/S");
            Message message = new Message();
            message.what = 11;
            message.obj = upspeed;
            handler.sendMessage(message);
        }

        @Override
        public void finish(long time) {
            if (uptestone) {
                uptestone = false;
                Log.e("发送结束指令了吗", "发送结束指令了吗");
                Message message = new Message();
                message.what = 12;
                handler.sendMessage(message);
            }
        }
    };
    /***
     * 上传的回调方式
     */
    UpSocketService.UpCallBack upCallBack = new UpSocketService.UpCallBack() {
        @Override
        public void length(int length) {

        }

        @Override
        public void finish(long value, long time) {
            // Scales a millisecond total to a per-second rate: value 3000 over time 15000 ms gives
            // 3000 * 1000 / 15000 = 200. A time of 0 throws ArithmeticException.
            upseeds = value * 1000 / time;
            Log.e("上传完成", "每秒:" + upseeds);
            upspeed_msg.setText(upseeds + "KB/S");
            // The loading dialog is skipped once the screen is finishing, but getmsg still runs.
            if (!isFinishing())
            showLading(TestSpeedStartActivity.this, "正在计算排名...");
            getmsg();
        }

        @Override
        public void succes(long lengths, long ms) {
            uploadPackageLen = (int) lengths;
            // Same per-second scaling as finish, applied to the running length; the gauge is given
            // the rate times 1024, as the handler does for its KB/s readings.
            long upseed = lengths * 1000 / ms;
            Log.e("上传成功", "长度==" + lengths + "==时间" + ms + "每秒:" + upseed);
            speed_view.setInternetSpeed(1024 * upseed);
            upspeed_msg.setText(upseed + "KB/S");
        }

        @Override
        public void error(String errormsg) {
            Log.e("上传错误", "错误信息：" + errormsg);
            // The label shows 0 while upseeds keeps its last value. getmsg still runs, without the
            // loading dialog, so the test goes on to saving and the result page.
            upspeed_msg.setText("0KB/S");
            getmsg();
        }
    };
    /**
     * Same message path as moreUpCallBack, but finish also passes a count in arg2, which case 12
     * does not read.
     */
    UpCallBack upSpeedCallBack = new UpCallBack() {
        @Override
        public void values(String values, long time) {
            Log.e("上传长度", values + "上传时间" + time + "ms");
        }

        @Override
        public void upSpeed(long upspeed) {
            Log.e("上传速度", upspeed + "KB/S");
            Message message = new Message();
            message.what = 11;
            message.obj = upspeed;
            handler.sendMessage(message);
        }

        @Override
        public void finish(int number) {
            if (uptestone) {
                uptestone = false;
                Log.e("发送结束指令了吗", "发送结束指令了吗" + number);
                Message message = new Message();
                message.what = 12;
                message.arg2 = number;
                handler.sendMessage(message);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testspeed_start);
        // The database comes from the App's xUtils DaoConfig; addMymsg and readDb rely on it being
        // set here, before any test can finish.
        db = x.getDb(((App) getApplicationContext()).getDaoConfig());
        init();
        initdata();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timers and the handler's pending steps end with the screen; the socket threads end
        // with their own 15 s windows.
        if (tcd != null) {
            tcd.cancel();
        }
        if (tcdup != null) {
            tcdup.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void init() {
        setImmerseLayout(findViewById(R.id.testspeed_newtitle));
        closeActivity();
        setTitleBar(R.string.test_speed_title);
        setRightText(false, null);
        downspeed_msg = (TextView) this.findViewById(R.id.downspeed_msg);
        upspeed_msg = (TextView) this.findViewById(R.id.upspeed_msg);
        btn_testspeed = (Button) this.findViewById(R.id.btn_testspeed);
        speed_view = (ViewSpeed) this.findViewById(R.id.speed_view);
        test_text = (TextView) this.findViewById(R.id.test_text);
        testmy = new ArrayList<TestSpeedBean>();

    }

    @Override
    public void initdata() {
        // The button hides while a test runs and only shows again when there is no network or the
        // mobile-data dialog is cancelled.
        btn_testspeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_testspeed.setVisibility(View.GONE);
                networkState = IntenetUtil.getNetworkState(TestSpeedStartActivity.this);
                // State 0 stops here, 1 runs at once, and any other value first asks for
                // confirmation; the state is kept for the type written to the saved row.
                if (networkState == 0) {
                    ToastUtils.ShowShort(TestSpeedStartActivity.this, "当前没有网络");
                    test_text.setText("当前没有网络,请连接wifi后重试");
                    btn_testspeed.setVisibility(View.VISIBLE);
                } else if (networkState == 1) {
                    /***
                     * 当前使用的是wifi网络
                     */
                    testDown();
                    test_text.setText("正在测速,请稍等...");
                    // starttime, a full timestamp, goes into the submission JSON; testtimemonth
                    // and testtime go into the saved row.
                    SimpleDateFormat startFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    starttime = startFormat.format(new Date());
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd");
                    testtimemonth = sDateFormat.format(new Date());
                    SimpleDateFormat DateFormat = new SimpleDateFormat("MM-dd HH:mm");
                    testtime = DateFormat.format(new Date());
                    wifiAdminUtils = new WifiAdminUtils(TestSpeedStartActivity.this);
                    wifiAdminUtils.startScan();
                } else {
                    /***
                     * 当前网络为移动网络时
                     */
                    AlertDialog.Builder builder = new AlertDialog.Builder(TestSpeedStartActivity.this);
                    builder.setTitle("温馨提示");
                    builder.setMessage("当前使用的是移动数据流量");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            testDown();
                            test_text.setText("正在测速,请稍等...");
                            SimpleDateFormat startFormat = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");
                            starttime = startFormat.format(new Date());
                            SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd");
                            testtimemonth = sDateFormat.format(new Date());
                            SimpleDateFormat DateFormat = new SimpleDateFormat("MM-dd HH:mm");
                            testtime = DateFormat.format(new Date());
                            wifiAdminUtils = new WifiAdminUtils(TestSpeedStartActivity.this);
                            wifiAdminUtils.startScan();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            btn_testspeed.setVisibility(View.VISIBLE);
                        }
                    });
                    builder.create().show();
                }
            }
        });
    }

    /***
     * 测试上传
     */
    private void testUp() {

        // Resetting startTime makes the upload timer's column index count from the upload start
        // rather than the download start.
        oneuptime = System.currentTimeMillis();
        startTime = System.currentTimeMillis();

        // Same worker setup as testDown, without the start time argument; the timer below reads
        // its speed table once a second for 15 s.
        moreThreadUp = new MoreThreadUp(Constant.testSpeed, 10000, thread_num);
        moreThreadUp.start();
        tcdup = new TimeCountupTimer(15 * 1000, 1000);
        tcdup.start();

        // TimeRunnable's run body is empty; onDestroy's removeCallbacksAndMessages drops this post
        // if the screen closes first.
        handler.postDelayed(new TimeRunnable(), 15 * 1000);
    }

    /**
     * 测试下载速度的类
     */
    MoreThreadDown moreThreadDown = null;

    /**
     * 按系统接收流量统计的实时速度
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Log.e("还在走", "实时速度" + msg.arg1 / 1024 + " KB/S 数量" + num);
                // Bytes to KB: 262144 bytes adds 256 to that sample's slot, while the gauge is
                // given the raw byte count.
                speeds[msg.arg2] += msg.arg1 / 1024;
                speed_view.setInternetSpeed(msg.arg1);
                // Any slot above the stored peak replaces downspeeds and the label, which switches
                // to MB with one decimal above 1024 KB.
                for (int i = 0; i < speeds.length; i++) {
                    if (downspeeds < speeds[i]) {
                        downspeeds = speeds[i];
                        if (downspeeds > 1024) {
                            DecimalFormat decimalFormat = new DecimalFormat("0.0");
                            downspeed_msg.setText(decimalFormat.format(downspeeds / 1024f) + "MB/S");
                        } else {
                            downspeed_msg.setText(downspeeds + "KB/S");
                        }
                    }
                }
                // The fifteenth sample removes mRunnable, which ends its self-rescheduling loop.
                if (msg.arg2 == downnumThread) {
                    mHandler.removeCallbacks(mRunnable);
                }
            }
        }
    };

    /**
     * 每秒取一次接收流量
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting first keeps a one-second rhythm; only mHandler's check at the fifteenth
            // sample stops it.
            mHandler.postDelayed(mRunnable, 1000);
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            num++;
            // Both branches give arg2 the sample number; the fifteenth only adds a log line.
            if (num == downnumThread) {
                msg.arg2 = num;
                Log.e("走了关闭", "走了几次" + num);
            } else {
                msg.arg2 = num;
            }
            msg.arg1 = getNetSpeed();
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Download counterpart of moreUpCallBack: readings go as message 1, and the end goes as
     * message 2 behind testone, which TimeCountDownTimer.onFinish also checks.
     */
    MoreThreadDown.MoreDownCallBack moreDownCallBack = new MoreThreadDown.MoreDownCallBack() {
        @Override
        public void Speed(long downspeed) {
            Log.e("下载速度", downspeed + "KB/S");
            Message message = new Message();
            message.what = 1;
            message.obj = downspeed;
            handler.sendMessage(message);
        }

        @Override
        public void finish(long downspeed) {
            Log.e("下载完成速度", downspeed + "KB/S");
            if (testone) {
                testone = false;
                Message message = new Message();
                message.what = 2;
                message.arg2 = 0;
                handler.sendMessage(message);
            }
        }
    };

    private void testDown() {
        // The baseline for getNetSpeed is taken before the workers start, so their first bytes
        // count toward the first sample.
        total_data = TrafficStats.getTotalRxBytes();
        startTime = System.currentTimeMillis();
        moreThreadDown = new MoreThreadDown(Constant.testSpeed, 10000, thread_num, startTime);
        moreThreadDown.start();
        // 15 s in 1 s steps: onTick sums the worker table each second and onFinish ends the phase.
        tcd = new TimeCountDownTimer(15 * 1000, 1000);
        tcd.start();
        handler.postDelayed(new TimeRunnable(), 15 * 1000);
    }

    /**
     * 获取当前下载的速度
     */
    private int getNetSpeed() {
        // Received bytes since the last call, after which the baseline moves up: with a baseline
        // of 1,000,000 and a total of 1,250,000, this returns 250,000.
        long traffic_data = TrafficStats.getTotalRxBytes() - total_data;
        total_data = TrafficStats.getTotalRxBytes();
        return (int) traffic_data;
    }

    /***
     * 组装测速结果并跳转到结果页
     */
    private void upmsg() {

        SimpleDateFormat endFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String endtime = endFormat.format(new Date());
        JSONObject object = new JSONObject();
        String customerMark = UerMsgUtils.getuseruuid(this);
        // testIp in the submission is this intranet address; the outer IP travels separately in
        // the intent.
        String wifiinsideIp = App.getMyApplication().getIntranetIp();
        Log.e("内网地址：", wifiinsideIp);
        try {
            object.put("netMethod", 1);
            object.put("downloadSpeedint", downspeeds);
            // Package length is the peak times the fixed 15-second duration: 500 KB/s gives 7500.
            downloadPackageLen = (int) (downspeeds * 15);
            object.put("downloadPackageLen", downloadPackageLen);
            object.put("uploadSpeed", upseeds);
            uploadPackageLen = (int) (upseeds * 15);
            object.put("uploadPackageLen", uploadPackageLen);
            object.put("status", 2);
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            // Peak KB/s times 8.1, divided by 1024, to two decimals: 1024 KB/s gives "8.10".
            object.put("evaluateBandwidth",decimalFormat.format(downspeeds * 8.1/1024));
            object.put("testDuration", 15);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The speed object is wrapped as the only element of the datas array.
        JSONArray array = new JSONArray();
        array.put(object);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("op", "submitSpeedTest");
            jsonObject.put("customerMark", customerMark);
            jsonObject.put("testIp", wifiinsideIp);
            jsonObject.put("tagEnd", 3);
            jsonObject.put("startDate", starttime);
            jsonObject.put("endDate", endtime);
            jsonObject.put("datas", array);
        } catch (Exception e) {
        }
        Log.d("----", jsonObject.toString());
        // The JSON goes to TestSpeedEndActivity as a string, with the peak download speed and the
        // outer IP (null if it was never fetched); finish() then closes this screen.
        Intent intent = new Intent(this, TestSpeedEndActivity.class);
        intent.putExtra("json", jsonObject.toString());
        intent.putExtra("downLoadSpeed", downspeeds);
        intent.putExtra("testIp",outIp);
        startActivity(intent);
        finish();
    }

    class TimeCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    表示以毫秒为单位 倒计时的总数
         *                          <p>
         *                          例如 millisInFuture=1000 表示1秒
         * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick
         *                          <p>
         *                          例如: countDownInterval =1000 ; 表示每1000毫秒调用一次onTick()
         */


        public TimeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        //在倒计时过程中调用
        public void onTick(long millisUntilFinished) {
            // Whole elapsed seconds minus one picks the column just completed: at 3400 ms, 3
            // becomes index 2; during the first second it stays 0.
            int time = (int) ((System.currentTimeMillis() - startTime) / 1000);
            if (time > 0) {
                time--;
            } else {
                time = 0;
            }
            long speed = 0;
            // Rows are threads and columns are seconds; the bytes summed over thread_num rows and
            // divided by 1024 give the KB/s sent as message 1.
            long[][] threadSpeeds = moreThreadDown.getSpeeds();

            for (int i = 0; i < thread_num; i++) {
                speed = speed + threadSpeeds[i][time];
            }
            speed = speed / 1024;
            Log.e("每秒下载速度", "速度" + speed + "KB/S" + "  时间第几秒=" + time);
            Message message = new Message();
            message.what = 1;
            message.obj = speed;
            handler.sendMessage(message);
        }

        @Override
        //倒计时结束后调用
        public void onFinish() {
            Log.e("走结束了", "" + ".....");
            // Only the first end report of the download sends message 2, which starts the upload.
            if (testone) {
                testone = false;
                Message message = new Message();
                message.what = 2;
                message.arg2 = 0;
                handler.sendMessage(message);
            }
        }
    }

    /***
     * 上传
     */
    class TimeCountupTimer extends CountDownTimer {

        public TimeCountupTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Same column choice as the download timer, read from the upload workers and sent as
            // message 11.
            int time = (int) ((System.currentTimeMillis() - startTime) / 1000);
            if (time > 0) {
                time--;
            } else {
                time = 0;
            }
            long speed = 0;
            long[][] threadSpeeds = moreThreadUp.getSpeeds();

            for (int i = 0; i < thread_num; i++) {
                speed = speed + threadSpeeds[i][time];
            }
            speed = speed / 1024;
            Log.e("每秒上传速度", "速度" + speed + "KB/S" + "  时间第几秒=" + time);
            Message message = new Message();
            message.what = 11;
            message.obj = speed;
            handler.sendMessage(message);
        }

        @Override
        public void onFinish() {
            Log.e("走结束了", "" + ".....");
            // Shares uptestone with the upload callbacks, so message 12 is sent only once.
            if (uptestone) {
                uptestone = false;
                Message message = new Message();
                message.what = 12;
                handler.sendMessage(message);
            }
        }
    }

    class TimeRunnable implements Runnable {
        @Override
        public void run() {
        }
    }

    /***
     * 获取公网ip
     */
    class ThreadIp extends Thread {
        /**
         * Fetches the public address off the main thread and hands it to handler as message 10.
         */
        @Override
        public void run() {
            String s = IpAdress.getIpadress();
            Message msg = new Message();
            msg.what = 10;
            msg.obj = s;
            handler.sendMessage(msg);
        }
    }

    /**
     * Created with the activity on the main thread, so it runs on the main looper; readings from
     * worker threads and timers end up here, where views may be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // downspeeds takes the latest reading, which is added into its tick slot; it
                    // then rises to the largest slot, so the label never drops during the phase.
                    downspeeds = (long) (msg.obj);
                    speed_view.setInternetSpeed(downspeeds * 1024);
                    downnum++;
                    downspeed[downnum] = downspeed[downnum] + downspeeds;
                    for (int i = 0; i < downspeed.length; i++) {
                        if (downspeeds < downspeed[i]) {
                            downspeeds = downspeed[i];
                        }
                    }

                    // 2560 KB/s shows as "2.5MB/S"; 1024 or less stays in KB/s.
                    if (downspeeds > 1024) {
                        DecimalFormat decimalFormat = new DecimalFormat("0.0");
                        downspeed_msg.setText(decimalFormat.format(downspeeds / 1024f) + "MB/S");
                    } else {
                        downspeed_msg.setText(downspeeds + "KB/S");
                    }
                    break;
                case 2:
                    Log.d("走了几次", testone + "");
                    // The final download peak is shown again before the upload phase begins.
                    if (downspeeds > 1024) {
                        DecimalFormat decimalFormat = new DecimalFormat("0.0");
                        downspeed_msg.setText(decimalFormat.format(downspeeds / 1024f) + "MB/S");
                    } else {
                        downspeed_msg.setText(downspeeds + "KB/S");
                    }
                    // The upload starts one second later, without holding up the handler's thread.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            testUp();
                        }
                    }, 1000);
                    break;
                case 10:
                    // Message 10 stores the outer IP and goes straight to saving and the result
                    // page.
                    outIp = (String) msg.obj;
                    addMymsg(outIp);
                    break;
                case 11:
                    // Same running peak as case 1, kept in the upload slots.
                    upseeds = (long) (msg.obj);
                    Log.d("走了上传", upseeds + "");
                    speed_view.setInternetSpeed(upseeds * 1024);
                    upnum++;
                    upseed[upnum] = upseed[upnum] + upseeds;
                    for (int i = 0; i < upseed.length; i++) {
                        if (upseeds < upseed[i]) {
                            upseeds = upseed[i];
                        }
                    }

                    if (upseeds > 1024) {
                        DecimalFormat decimalFormat = new DecimalFormat("0.0");
                        upspeed_msg.setText(decimalFormat.format(upseeds / 1024f) + "MB/S");
                    } else {
                        upspeed_msg.setText(upseeds + "KB/S");
                    }
                    break;
                case 12:
                    Log.e("走了上传", testone + "");
                    // Once the screen is finishing, the ranking request is skipped, so no row is
                    // saved and no result page opens.
                    if (!isFinishing()) {
                        showLading(TestSpeedStartActivity.this, "正在计算排名...");
                        getmsg();
                    }
                    break;
            }
        }
    };


    /***
     * 从服务器获取数据
     */
    private void getmsg() {
        JSONObject object = new JSONObject();
        try {
            object.put("op", "getFaultCount");
            object.put("tagEnd", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks call addMymsg, so the test reaches the result page with or without a
        // server answer, unless the reply fails to parse.
        Xutls.postJson(Constant.base, object.toString(), new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("error");
                    // An error code of 0 also gives the outer IP; any code leads on to saving and
                    // the result page.
                    if (code == 0) {
                        // "datas" must be present: a missing key, like unparsable JSON, throws,
                        // and the catch below then skips saving and the result page.
                        object.getString("datas");
                        outIp = object.getString("outIp");
                        addMymsg(outIp);
                    } else {
                        addMymsg(outIp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // the result is saved and shown without the outer IP
                addMymsg(outIp);
            }
        });
    }

    /**
     * Saves one TestSpeedBean with the time strings, both peaks and the outer IP, then calls
     * upmsg; a DbException also leads to upmsg, so the result page opens either way.
     */
    private void addMymsg(String outIp) {
        // testmy is read before the save and again in getResult after it.
        readDb();
        try {
            TestSpeedBean tsb = new TestSpeedBean();
            tsb.setTime(testtime);
            tsb.setTimemonth(testtimemonth);
            // The address is a fixed string, not taken from the device.
            tsb.setAdress("成都市");
            tsb.setDownspeed(downspeeds);
            tsb.setUpspeed(upseeds);
            tsb.setOutIp(outIp);
            // State 0 leaves wifitype unset, but a test only starts for the other states.
            if (networkState == 1) {
                tsb.setWifitype("wifi");
            } else if (networkState != 0) {
                tsb.setWifitype("移动网络");
            }
            db.save(tsb);
            getResult();
            upmsg();

        } catch (DbException e) {
            upmsg();
            Log.e("数据库", e.getMessage());
        }
    }

    /***
     * 获取数据
     */
    private void getResult() {
        readDb();
    }

    private void readDb() {
        try {
            // The findAll result is cast to ArrayList; a null result becomes an empty list, and on
            // DbException testmy keeps its previous value.
            testmy = (ArrayList<TestSpeedBean>) db.selector(TestSpeedBean.class)
                    .findAll();
            if (testmy == null) {
                testmy = new ArrayList<TestSpeedBean>();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private long mSpeed = 0;
}
