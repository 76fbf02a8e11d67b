/*
 * Runs a timed network diagnosis screen. A click on the diagnose button resets the progress text
 * and starts a Wi-Fi scan and the radar animation. When the network state captured at start-up is
 * not 0, it also runs a ping and an external-IP lookup on a two-thread pool. A ten-second
 * countdown drives the step messages and, when it finishes, posts a message to the main-thread
 * handler chosen by that state. The handler either shows a failure panel, or fills the Wi-Fi
 * detail fields and calls sendresult, which uploads a fault report only if the ping delay and
 * external IP have already arrived and stored login credentials exist.
 */
package com.elvono.internet.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.service.PingService;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.IntenetUtil;
import com.elvono.internet.utls.IpAdress;
import com.elvono.internet.utls.MobileUtil;
import com.elvono.internet.utls.ToastUtils;
import com.elvono.internet.utls.UerMsgUtils;
import com.elvono.internet.utls.WifiAdminUtils;
import com.elvono.internet.view.RadarView;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class DiagonseStartActivity extends BaseActivity {
    /**
     * Message code for the success panel; the handler also uses 10 for the external IP, and 1 and
     * 2 for the two failure panels.
     */
    public static final int SHOW_SUCCESS = 0;
    private RadarView radarview;
    private LinearLayout diagonse_test;
    private LinearLayout diagonse_failure;
    private ScrollView diagonse_succees;

    private TextView diagonse_text;
    private TextView diagonse_msg;
    private ImageView diagonse_img;
    private TextView diagonse_msg1;
    private TextView diagonse_msg2;
    private TextView diagonse_result;
    /**
     * Flips on each click; only the true branch relabels the button, and since nothing resets the
     * label, it keeps the retry text from the first click on.
     */
    private boolean isResult = true;
    TimeCountDownTimer tcd;
    private Button btn_diagonse;

    private TextView wifi_name;
    private TextView wifi_insideIp;
    private TextView wifi_outIp;
    private TextView wifi_mac;
    private TextView wifi_subnetmask;
    private TextView wifi_gateway;
    private TextView wifi_dns;
    private TextView wifi_delay;
    WifiAdminUtils wifiAdminUtils;
    int networkState;
    /**
     * Total countdown in milliseconds; with the 1000 ms interval it gives about ten ticks before
     * onFinish.
     */
    private final long SPLASH_LENGTH = 10000;
    private String ipadress = Constant.host("www.baidu.com");
    /**
     * Tick counter and accumulated step text; the click handler resets both before the timer
     * starts, so the initial "ping" is replaced before any tick displays it.
     */
    int num = 0;
    String msg = "ping";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diagonse_start);
        // init must run before initdata, because the click listener touches views bound in init.
        init();
        initdata();
    }

    @Override
    public void init() {
        setImmerseLayout(findViewById(R.id.diagonsestart_title));
        closeActivity();
        setTitleBar(R.string.network_diagnosis);
        setRightText(false, "");
        wifiAdminUtils = new WifiAdminUtils(this);
        radarview = (RadarView) findViewById(R.id.radarview);
        diagonse_test = (LinearLayout) findViewById(R.id.diagonse_test);
        diagonse_failure = (LinearLayout) findViewById(R.id.diagonse_failure);
        diagonse_succees = (ScrollView) findViewById(R.id.diagonse_succees);

        diagonse_text = (TextView) findViewById(R.id.diagonse_text);
        diagonse_msg = (TextView) findViewById(R.id.diagonse_msg);

        diagonse_img = (ImageView) findViewById(R.id.diagonse_img);
        diagonse_msg1 = (TextView) findViewById(R.id.diagonse_msg1);
        diagonse_msg2 = (TextView) findViewById(R.id.diagonse_msg2);
        btn_diagonse = (Button) findViewById(R.id.btn_diagonse);


        wifi_name = (TextView) findViewById(R.id.wifi_name);
        wifi_insideIp = (TextView) findViewById(R.id.wifi_insideIp);
        wifi_outIp = (TextView) findViewById(R.id.wifi_outIp);
        wifi_mac = (TextView) findViewById(R.id.wifi_mac);
        wifi_subnetmask = (TextView) findViewById(R.id.wifi_subnetmask);
        wifi_gateway = (TextView) findViewById(R.id.wifi_gateway);
        wifi_dns = (TextView) findViewById(R.id.wifi_dns);
        wifi_delay = (TextView) findViewById(R.id.wifi_delay);
        diagonse_result = (TextView) findViewById(R.id.diagonse_result);
    }


    @Override
    public void initdata() {
        // Read once here; every later click reuses this value, so a network change after the
        // screen opens alters neither whether the ping runs nor which panel appears.
        networkState = IntenetUtil.getNetworkState(this);
        btn_diagonse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isResult) {
                    isResult = false;
                    diagonse_test.setVisibility(View.VISIBLE);
                    diagonse_failure.setVisibility(View.GONE);
                    diagonse_succees.setVisibility(View.GONE);
                    btn_diagonse.setText("重新诊断");
                } else {
                    isResult = true;
                    diagonse_test.setVisibility(View.VISIBLE);
                    diagonse_failure.setVisibility(View.GONE);
                    diagonse_succees.setVisibility(View.GONE);
                }
                // Clears the previous run's step text and tick count so the step lines start over
                // on each run.
                msg = "";
                num = 0;
                wifiAdminUtils.startScan();
                radarview.setSearching(true);
                // With state 0 no background work starts, and onFinish later posts code 1 for the
                // failure panel.
                if (networkState != 0) {
                    PingService pingService = new PingService(ipadress, pingCallBack, 1);
                    Runnable emptyTask = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };
                    Thread threadIp = new ThreadIp();
                    // The pool has two threads for three tasks, so the empty task queues until the
                    // ping or the IP lookup finishes.
                    ExecutorService threadPool = Executors.newFixedThreadPool(2);
                    threadPool.execute(pingService);
                    threadPool.execute(threadIp);
                    threadPool.execute(emptyTask);
                }
                // The result panel appears only when this timer finishes ten seconds later, using
                // whatever the background tasks have written by then.
                tcd = new TimeCountDownTimer(SPLASH_LENGTH, 1000);
                tcd.start();
            }
        });
    }

    /**
     * Only the delay is shown; sendresult treats a non-empty delay as a precondition, so a ping
     * that has not answered before the countdown ends stops the report.
     */
    PingService.PingCallBack pingCallBack = new PingService.PingCallBack() {
        @Override
        public void success(String resultlost, String resultdelay) {
            wifi_delay.setText(resultdelay);
        }
    };

    /**
     * Created with the no-argument constructor on the activity's thread, so it binds to the main
     * looper; ThreadIp and the timer post here so the view updates run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_SUCCESS:
                    diagonse_test.setVisibility(View.GONE);
                    diagonse_failure.setVisibility(View.GONE);
                    diagonse_succees.setVisibility(View.VISIBLE);
                    // sendresult reads these values back from the TextViews, so it must come after
                    // these setText calls.
                    wifi_name.setText(wifiAdminUtils.getSSID());
                    wifi_insideIp.setText(wifiAdminUtils.WifiinsideIp());
                    wifi_mac.setText(wifiAdminUtils.getMacAddress());
                    wifi_subnetmask.setText(wifiAdminUtils.WifiSubnetmask());
                    wifi_gateway.setText(wifiAdminUtils.Wifigateway());
                    wifi_dns.setText(wifiAdminUtils.Wifidns1());
                    diagonse_result.setText("网络良好");
                    sendresult();

                    break;
                // External IP from ThreadIp; whether it arrives before the countdown ends decides
                // whether sendresult sees it.
                case 10:
                    String ip = (String) msg.obj;
                    wifi_outIp.setText(ip);
                    break;
                // Posted by onFinish when networkState is 0.
                case 1:
                    diagonse_test.setVisibility(View.GONE);
                    diagonse_failure.setVisibility(View.VISIBLE);
                    diagonse_succees.setVisibility(View.GONE);
                    diagonse_msg1.setText("网络诊断失败");
                    diagonse_msg2.setText("无法连接网络,请检查路由器或者光猫配置");
                    break;
                // Posted by onFinish when networkState is neither 0 nor 1.
                case 2:
                    diagonse_test.setVisibility(View.GONE);
                    diagonse_failure.setVisibility(View.VISIBLE);
                    diagonse_succees.setVisibility(View.GONE);
                    diagonse_msg1.setText("您已经通过无线网络连接到网络");
                    diagonse_msg2.setText("请连接到广电WiFi再试！");
                    break;

            }
        }
    };

    class TimeCountDownTimer extends CountDownTimer {

        public TimeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            diagonse_text.setVisibility(View.VISIBLE);
            diagonse_msg.setVisibility(View.VISIBLE);
            btn_diagonse.setVisibility(View.GONE);
            num = num + 1;
            switch (num) {
                case 2:
                    msg = msg + "\n正在测试Tcp";
                    break;
                case 3:
                    msg = msg + "\n正在测试DNS";
                    break;
                case 4:
                    msg = msg + "\n正在测试WIFI";
                    break;
            }
            diagonse_msg.setText("正在测试" + msg);
        }

        @Override
        public void onFinish() {
            diagonse_text.setVisibility(View.GONE);
            diagonse_msg.setVisibility(View.GONE);
            btn_diagonse.setVisibility(View.VISIBLE);
            radarview.setSearching(false);
            Message message = new Message();
            if (networkState == 0) {
                message.what = 1;
            } else if (networkState == 1) {
                message.what = SHOW_SUCCESS;
            } else {
                message.what = 2;
            }
            handler.sendMessage(message);
        }
    }

    class ThreadIp extends Thread {
        @Override
        public void run() {
            String ip = IpAdress.getIpadress();
            Message msg = new Message();
            msg.what = 10;
            msg.obj = ip;
            handler.sendMessage(msg);
        }
    }

    /**
     * Two gates apply in turn: non-empty delay and external IP, then a non-empty stored username
     * and password; if either fails, no request is sent and nothing is shown.
     */
    private void sendresult() {
        String name = wifi_name.getText().toString().trim();
        String insideIp = wifi_insideIp.getText().toString().trim();
        String outIp = wifi_outIp.getText().toString().trim();
        String mac = wifi_mac.getText().toString().trim();
        String subnetmask = wifi_subnetmask.getText().toString().trim();
        String gateway = wifi_gateway.getText().toString().trim();
        String dns = wifi_dns.getText().toString().trim();
        String delay = wifi_delay.getText().toString().trim();
        String result = diagonse_result.getText().toString().trim();
        if (!delay.equals("") && delay != null && !outIp.equals("") && outIp != null) {
            String username = UerMsgUtils.getusername(this);
            String userpsd = UerMsgUtils.getuserpsd(this);
            if (!username.equals("") && username != null && !userpsd.equals("") && userpsd != null) {
                String version = MobileUtil.getInstance(this).getVersion();
                String phoneNum = MobileUtil.getInstance(this).getIMEI();
                // Start and end times in the report are this same millisecond value.
                Date date = new Date(System.currentTimeMillis());
                long curTime = date.getTime();
                JSONObject jobect = new JSONObject();
                try {
                    jobect.put("TCustomerMark", phoneNum);//手机标示
                    jobect.put("TTestStartTime", curTime);//测试开始时间
                    jobect.put("TTestEndTime", curTime);//测试结束时间
                    jobect.put("TIntranetIp", insideIp);//内网IP
                    jobect.put("TTestIp", outIp);//外网IP
                    jobect.put("TTestDns", dns);//DNS
                    jobect.put("TTestGateway", gateway);//网关
                    jobect.put("TTageEnd", 2);//当前设备
                    jobect.put("TTageEndVersion", version);//操作系统版本
                    jobect.put("TLoginStatus", 1);//当前登录状态
                    jobect.put("TNetMethod", 1);//上网方式
                    jobect.put("TFaultSeat", 2);//当前故障点
                    jobect.put("TDescription", "");//描述
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // sendRequest comes from BaseActivity, and its reply is delivered to
                // callBackResult.
                sendRequest("addFaultReporting", jobect, Constant.diagonse, callBackResult);
            }
        }
    }

    CallBackResult callBackResult = new CallBackResult() {
        @Override
        public void getResult(String result) {
            // Dismisses the dialog whatever the reply; an empty reply shows a toast and still
            // reaches the parser, whose exception, like a missing code field, is only printed.
            cancleDialog();
            if (result.equals("") || result == null) {
                ToastUtils.ShowShort(DiagonseStartActivity.this, "请求错误");
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("code");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
