/*
 * Runs a network diagnosis screen. It shows the connection type and the Wi-Fi addressing (local
 * IP, subnet mask, gateway, DNS), then pings the gateway, the DNS server and an outside address on
 * a single-thread executor. Worker threads post their results to the main-thread handler under
 * codes 10 to 13. Each result updates the screen and advances the progress bar by 25, and after
 * the fourth the button resets and upmsg submits a JSON report. The isResult flag is shared by the
 * click listener, the workers and the handler, and it decides whether a run proceeds, reports or
 * clears the rows.
 */
package com.elvono.internet.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.IntenetUtil;
import com.elvono.internet.utls.IpAdress;
import com.elvono.internet.utls.PingUtils;
import com.elvono.internet.utls.ToastUtils;
import com.elvono.internet.utls.UerMsgUtils;
import com.elvono.internet.utls.WifiAdminUtils;
import com.elvono.internet.utls.Xutls;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiagonseActivity extends BaseActivity {
    /**
     * A new instance replaces this in init, chongshi and xianshi; the gateway and DNS workers read
     * their ping targets from whichever instance is current when they run.
     */
    WifiAdminUtils wifiAdminUtils;
    private Button btn_diagonse;
    private TextView wifi_type;
    private TextView wifi_insideIp;
    private TextView wifi_ip;//内网ip
    private TextView wifi_subnetmask;//子网掩码
    private TextView wifi_gateway; //网关
    private TextView wifi_dns;
    private TextView wifi_outIp;
    private ProgressBar pb;
    private TextView diagonse_sacn1;
    private TextView diagonse_sacn2;
    private TextView diagonse_sacn3;
    private TextView diagonse_title1;
    private TextView diagonse_title2;
    private TextView diagonse_title3;
    private TextView diagonse_text1;
    private TextView diagonse_text2;
    private TextView diagonse_text3;
    private ImageView diagonse_img1;
    private ImageView diagonse_img2;
    private ImageView diagonse_img3;
    private TextView progressbar_title;
    private ProgressBar progressbar;
    /**
     * True while a run may ping and report. The click listener flips it, each worker checks it
     * before pinging, and the handler shows a result only while it is true, otherwise calling
     * cleanmsg. It is set back to true after the fourth result.
     */
    private boolean isResult = true;
    private boolean isStart = true;
    private ImageView diagonse_img;
    private TextView diagonse_result;
    private LinearLayout progressbar_ll;
    private LinearLayout progressbar_result;
    /**
     * Recreated by every pingsend call. The cancel click, onStop and onDestroy call shutdownNow on
     * it, which drops queued tasks and interrupts the running one.
     */
    ExecutorService pool;
    /**
     * Target of InterThread's ping. ThreadIp overwrites it with whatever IpAdress.getIpadress
     * returns, and that task runs first on the one-thread pool, so InterThread pings the freshly
     * fetched value.
     */
    private String ipadress = "203.0.113.27";
    int num = 0;
    /**
     * Counts results handled in the current run, from 0 to 4. The bar is set to 25 * progressnum,
     * so four results give 100.
     */
    int progressnum = 0;
    /**
     * Raw "loss" and "delay" strings from the ping maps. upmsg copies them into the report.
     */
    private String lostgeteway = "";
    private String delaygeteway = "";

    private String lostdns = "";
    private String delaydns = "";

    private String lostinter = "";
    private String delayinter = "";
    /**
     * 1 when the matching ping lost less than 100 percent of packets, 0 when it lost all of them.
     */
    int statusgeteway;
    int statusinter;
    int statusdns;
    /**
     * Both come from the launching intent. intranetIp is the fallback testIp in upmsg, and
     * outIpmsg is shown when ThreadIp returns an empty string.
     */
    String intranetIp;
    String outIpmsg;
    /**
     * Stamped once in xianshi, which only runs when the screen opens, so every report from this
     * screen carries that same time as both start and end date.
     */
    String testtime;
    SimpleDateFormat sDateFormat;
    /**
     * 0 means no network and 1 means Wi-Fi; any other value is labelled mobile data throughout
     * this class.
     */
    int networkState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diagonse);
        init();
        // Must follow init because initdata calls xianshi, which writes to the views that init
        // looks up.
        initdata();

    }

    @Override
    public void init() {
        setImmerseLayout(findViewById(R.id.diagonsestart_title));
        closeActivity();
        setTitleBar(R.string.network_diagnosis);
        setRightText(false, "");
        wifiAdminUtils = new WifiAdminUtils(this);
        wifiAdminUtils.startScan();
        outIpmsg = getIntent().getStringExtra("outIpmsg");
        intranetIp = getIntent().getStringExtra("intranetIp");
        wifi_type = (TextView) findViewById(R.id.wifi_type);
        wifi_insideIp = (TextView) findViewById(R.id.wifi_insideIp);
        wifi_ip = (TextView) findViewById(R.id.wifi_ip);
        // Shown as soon as the views are bound, straight from the intent extra.
        wifi_ip.setText("内网IP:" + intranetIp);
        wifi_subnetmask = (TextView) findViewById(R.id.wifi_subnetmask);
        wifi_gateway = (TextView) findViewById(R.id.wifi_gateway);
        wifi_dns = (TextView) findViewById(R.id.wifi_dns);
        wifi_outIp = (TextView) findViewById(R.id.wifi_outIp);
        pb = (ProgressBar) findViewById(R.id.pb);

        diagonse_img1 = (ImageView) findViewById(R.id.diagonse_img1);
        diagonse_img2 = (ImageView) findViewById(R.id.diagonse_img2);
        diagonse_img3 = (ImageView) findViewById(R.id.diagonse_img3);

        diagonse_title1 = (TextView) findViewById(R.id.diagonse_title1);
        diagonse_title2 = (TextView) findViewById(R.id.diagonse_title2);
        diagonse_title3 = (TextView) findViewById(R.id.diagonse_title3);

        diagonse_text1 = (TextView) findViewById(R.id.diagonse_text1);
        diagonse_text2 = (TextView) findViewById(R.id.diagonse_text2);
        diagonse_text3 = (TextView) findViewById(R.id.diagonse_text3);

        diagonse_sacn1 = (TextView) findViewById(R.id.diagonse_sacn1);
        diagonse_sacn2 = (TextView) findViewById(R.id.diagonse_sacn2);
        diagonse_sacn3 = (TextView) findViewById(R.id.diagonse_sacn3);

        progressbar_title = (TextView) findViewById(R.id.progressbar_title);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);

        progressbar_ll = (LinearLayout) findViewById(R.id.progressbar_ll);
        progressbar_result = (LinearLayout) findViewById(R.id.progressbar_result);

        diagonse_img = (ImageView) findViewById(R.id.diagonse_img);
        diagonse_result = (TextView) findViewById(R.id.diagonse_result);
        btn_diagonse = (Button) findViewById(R.id.btn_diagonse);

        wifiAdminUtils = new WifiAdminUtils(this);
        wifiAdminUtils.startScan();
    }

    @Override
    public void initdata() {
        // Created before xianshi runs, because xianshi formats testtime with it.
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Fills the info rows and, when a network is present, starts the first diagnosis as soon
        // as the screen opens.
        xianshi(true);
        btn_diagonse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is rechecked on every click, and with no network the click only shows
                // a toast.
                networkState = IntenetUtil.getNetworkState(DiagonseActivity.this);
                if (networkState == 0) {
                    ToastUtils.ShowShort(DiagonseActivity.this, "当前没有网络无法诊断");
                } else {
                    // Refreshes the info rows before either branch, so both cancel and restart
                    // show current addresses.
                    chongshi();
                    progressnum = 0;
                    // Acts as a toggle. While isResult is true the click cancels and resets the
                    // screen to a ready state; while it is false the click starts a new run.
                    if (isResult) {
                        isResult = false;
                        cleanmsg();
                        num = 0;
                        progressbar.setProgress(0);
                        // Stops queued pings. A worker that already passed its isResult check can
                        // still post, and the handler then sees isResult false and clears the rows
                        // instead of showing that result.
                        if (pool != null) {
                            pool.shutdownNow();
                        }
                        btn_diagonse.setText("开始诊断");
                        progressbar_ll.setVisibility(View.VISIBLE);
                        progressbar_result.setVisibility(View.GONE);
                        progressbar_title.setText("请点击开始");
                    } else {
                        isResult = true;
                        cleanmsg();
                        // isResult is set to true first, because each worker skips its ping when
                        // the flag is false.
                        pingsend();
                        btn_diagonse.setText("取消诊断");
                        progressbar_ll.setVisibility(View.VISIBLE);
                        progressbar_result.setVisibility(View.GONE);
                        progressbar_title.setText("正在诊断:网关/DNS服务...");
                    }

                }
            }
        });


    }

    /**
     * Refreshes the connection label and the four address rows without starting a ping, using a
     * fresh WifiAdminUtils.
     */
    private void chongshi() {
        wifiAdminUtils = new WifiAdminUtils(DiagonseActivity.this);
        wifiAdminUtils.startScan();
        //判断网络
        networkState = IntenetUtil.getNetworkState(DiagonseActivity.this);
        if (networkState == 0) {
            wifi_type.setText("没有网络");
        } else if (networkState == 1) {
            wifi_type.setText("WiFi上网");
        } else {
            wifi_type.setText("移动数据上网");
        }
        try {
            // Waits 500 ms on the calling thread between startScan and reading the addresses.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //本机ip
        wifi_insideIp.setText("本机IP:" + wifiAdminUtils.WifiinsideIp());
        //子网掩码
        if (wifiAdminUtils.WifiSubnetmask().equals("0.0.0.0")) {
            wifi_subnetmask.setText("子网掩码:获取失败");
        } else {
            wifi_subnetmask.setText("子网掩码:" + wifiAdminUtils.WifiSubnetmask());
        }
        //网关
        wifi_gateway.setText("网关:" + wifiAdminUtils.Wifigateway());
        //dns
        wifi_dns.setText("DNS:" + wifiAdminUtils.Wifidns1());
    }

    /**
     * Handles three cases. With no network, every row is marked abnormal and the failure result is
     * shown. With pingNow true, the address rows are filled and pingsend starts a run. Otherwise
     * the rows are filled, isResult is set to true and the outside-IP label is replaced by a
     * spinner.
     */
    private void xianshi(boolean pingNow) {
        testtime = sDateFormat.format(new java.util.Date());
        //判断网络
        networkState = IntenetUtil.getNetworkState(DiagonseActivity.this);
        if (networkState == 0) {
            wifi_type.setText("没有网络");
        } else if (networkState == 1) {
            wifi_type.setText("WiFi上网");
        } else {
            wifi_type.setText("移动数据上网");
        }
        // No-network path. Nothing is pinged here; the screen jumps straight to the failure
        // result.
        if (networkState == 0) {
            ToastUtils.ShowShort(DiagonseActivity.this, "当前没有网络无法诊断");
            //本机ip
            wifi_insideIp.setText("本机IP:无法获取");
            //子网掩码
            wifi_subnetmask.setText("子网掩码:无法获取");
            //dns
            wifi_dns.setText("DNS:无法获取");
            //网关
            wifi_gateway.setText("网关:无法获取");
            //网络连接情况
            diagonse_sacn1.setText("异常");
            diagonse_sacn1.setTextColor(Color.parseColor("#ff1d1d"));
            diagonse_title1.setTextColor(Color.parseColor("#ff1d1d"));
            diagonse_img1.setBackgroundResource(R.mipmap.gzzd_icon3);
            //DNS情况
            diagonse_sacn2.setText("异常");
            diagonse_sacn2.setTextColor(Color.parseColor("#ff1d1d"));
            diagonse_title2.setTextColor(Color.parseColor("#ff1d1d"));
            diagonse_img2.setBackgroundResource(R.mipmap.gzzd_icon3);
            //上网情况
            diagonse_sacn3.setText("异常");
            diagonse_sacn3.setTextColor(Color.parseColor("#ff1d1d"));
            diagonse_title3.setTextColor(Color.parseColor("#ff1d1d"));
            diagonse_img3.setBackgroundResource(R.mipmap.gzzd_icon3);
            //外网IP
            pb.setVisibility(View.GONE);
            wifi_outIp.setText("无法获取");
            //结果界面
            progressbar_ll.setVisibility(View.GONE);
            progressbar_result.setVisibility(View.VISIBLE);
            diagonse_img.setBackgroundResource(R.mipmap.gzzd_icon4);
            diagonse_result.setText("联网不正常,请检查家庭路由器");
            btn_diagonse.setText("开始诊断");
        } else if (pingNow) {
            wifiAdminUtils = new WifiAdminUtils(DiagonseActivity.this);
            wifiAdminUtils.startScan();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            //本机ip
            wifi_insideIp.setText("本机IP:" + wifiAdminUtils.WifiinsideIp());
            //子网掩码
            if (wifiAdminUtils.WifiSubnetmask().equals("0.0.0.0")) {
                wifi_subnetmask.setText("子网掩码:获取失败");
            } else {
                wifi_subnetmask.setText("子网掩码:" + wifiAdminUtils.WifiSubnetmask());
            }
            //网关
            wifi_gateway.setText("网关:" + wifiAdminUtils.Wifigateway());
            //dns
            wifi_dns.setText("DNS:" + wifiAdminUtils.Wifidns1());
            pingsend();
        } else {
            wifiAdminUtils = new WifiAdminUtils(DiagonseActivity.this);
            wifiAdminUtils.startScan();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //本机ip
            wifi_insideIp.setText("本机IP:" + wifiAdminUtils.WifiinsideIp());
            //子网掩码
            if (wifiAdminUtils.WifiSubnetmask().equals("0.0.0.0")) {
                wifi_subnetmask.setText("子网掩码:获取失败");
            } else {
                wifi_subnetmask.setText("子网掩码:" + wifiAdminUtils.WifiSubnetmask());
            }
            //网关
            wifi_gateway.setText("网关:" + wifiAdminUtils.Wifigateway());
            //dns
            wifi_dns.setText("DNS:" + wifiAdminUtils.Wifidns1());
            isResult = true;
            wifi_outIp.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Submits four tasks to a new pool of one thread, so they run one at a time in submission
     * order: outside IP (code 10), gateway (11), DNS (12), then the outside ping (13). That order
     * lets InterThread use the ipadress that ThreadIp just stored. The Thread subclasses are used
     * only as Runnables, so their run methods execute on the pool thread.
     */
    private void pingsend() {
        Thread threadIp = new ThreadIp();
        GetewayThread geteway_ip = new GetewayThread();
        DNSThread dns_ip = new DNSThread();
        InterThread inter = new InterThread();
        pool = Executors.newFixedThreadPool(1);
        pool.execute(threadIp);
        pool.execute(geteway_ip);
        pool.execute(dns_ip);
        pool.execute(inter);
    }

    /**
     * 清空数据
     */
    private void cleanmsg() {
        // Reads networkState as last stored, so with no network it only shows a toast and leaves
        // the rows untouched.
        if (networkState == 0) {
            ToastUtils.ShowShort(DiagonseActivity.this, "当前没有网络无法诊断");
        } else {
            //清空
            diagonse_img1.setBackgroundResource(R.mipmap.gzzd_icon5);
            diagonse_img2.setBackgroundResource(R.mipmap.gzzd_icon5);
            diagonse_img3.setBackgroundResource(R.mipmap.gzzd_icon5);
            diagonse_sacn1.setTextColor(Color.parseColor("#00dff9"));
            diagonse_sacn2.setTextColor(Color.parseColor("#00dff9"));
            diagonse_sacn3.setTextColor(Color.parseColor("#00dff9"));
            diagonse_title1.setTextColor(Color.parseColor("#00dff9"));
            diagonse_title2.setTextColor(Color.parseColor("#00dff9"));
            diagonse_title3.setTextColor(Color.parseColor("#00dff9"));
            diagonse_sacn1.setText("未诊断");
            diagonse_sacn2.setText("未诊断");
            diagonse_sacn3.setText("未诊断");
            progressbar.setProgress(0);
            progressbar_ll.setVisibility(View.VISIBLE);
            progressbar_result.setVisibility(View.GONE);
        }
    }

    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    progressbar_ll.setVisibility(View.GONE);
                    progressbar_result.setVisibility(View.VISIBLE);
                    break;
                // Outside-IP result. ThreadIp's string is shown, or outIpmsg when it is empty.
                case 10:
                    if (isResult) {
                        progressnum++;
                        String outIp = msg.obj.toString();
                        if (outIp.equals("")||outIp==null){
                            wifi_outIp.setText("" + outIpmsg);
                            // For example, if this is the first result of the run, progressnum
                            // becomes 1 and the bar reads 25.
                            progressbar.setProgress(25 * progressnum);
                            pb.setVisibility(View.GONE);
                        }else{
                            wifi_outIp.setText("" + outIp);
                            progressbar.setProgress(25 * progressnum);
                            pb.setVisibility(View.GONE);
                        }
                    } else {
                        cleanmsg();
                    }

                    break;
                case 11:
                    if (isResult) {
                        progressnum++;
                        Map<String, String> resultmsggeteway = (Map<String, String>) msg.obj;
                        lostgeteway = resultmsggeteway.get("loss");
                        delaygeteway = resultmsggeteway.get("delay");
                        // The result fields sent in upmsg: 1 reachable, 0 every ping lost.
                        statusgeteway = Integer.parseInt(lostgeteway) != 100 ? 1 : 0;
                        // A loss of "100" means every ping failed, so the row turns red. Any other
                        // value, such as "33", marks it green.
                        if (Integer.parseInt(lostgeteway) != 100) {
                            //网络连接情况
                            diagonse_sacn1.setText("正常");
                            diagonse_sacn1.setTextColor(Color.parseColor("#4dff33"));
                            diagonse_title1.setTextColor(Color.parseColor("#4dff33"));
                            diagonse_img1.setBackgroundResource(R.mipmap.gzzd_icon2);
                        } else {
                            //网络连接情况
                            diagonse_sacn1.setText("异常");
                            diagonse_sacn1.setTextColor(Color.parseColor("#ff1d1d"));
                            diagonse_title1.setTextColor(Color.parseColor("#ff1d1d"));
                            diagonse_img1.setBackgroundResource(R.mipmap.gzzd_icon3);
                        }
                        progressbar.setProgress(25 * progressnum);
                    } else {
                        cleanmsg();
                    }
                    break;
                case 12:
                    if (isResult) {
                        progressnum++;
                        Map<String, String> resultmsgdns = (Map<String, String>) msg.obj;
                        lostdns = resultmsgdns.get("loss");
                        delaydns = resultmsgdns.get("delay");
                        // Same rule as the gateway: any loss other than 100 counts as reachable.
                        statusdns = Integer.parseInt(lostdns) != 100 ? 1 : 0;
                        if (Integer.parseInt(lostdns) != 100) {
                            //DNS连接情况
                            diagonse_sacn2.setText("正常");
                            diagonse_sacn2.setTextColor(Color.parseColor("#4dff33"));
                            diagonse_title2.setTextColor(Color.parseColor("#4dff33"));
                            diagonse_img2.setBackgroundResource(R.mipmap.gzzd_icon2);
                        } else {
                            //DNS连接情况
                            diagonse_sacn2.setText("异常");
                            diagonse_sacn2.setTextColor(Color.parseColor("#ff1d1d"));
                            diagonse_title2.setTextColor(Color.parseColor("#ff1d1d"));
                            diagonse_img2.setBackgroundResource(R.mipmap.gzzd_icon3);
                        }
                        progressbar.setProgress(25 * progressnum);
                    } else {
                        cleanmsg();
                    }
                    break;
                case 13:
                    if (isResult) {
                        // Outside-ping result. It decides the internet row and the final result
                        // panel.
                        progressnum++;
                        Map<String, String> resultmsginter = (Map<String, String>) msg.obj;
                        lostinter = resultmsginter.get("loss");
                        delayinter = resultmsginter.get("delay");
                        // A missing loss (the ping measured nothing) is treated as 100, so the
                        // server request below decides. A missing delay ends up as an empty
                        // string, and upmsg then reports it as "0".
                        if (lostinter == null || lostinter.equals("")) {
                            lostinter = "100";
                        }
                        statusinter = Integer.parseInt(lostinter) != 100 ? 1 : 0;
                        if (delayinter == null || delayinter.equals("")) {
                            delayinter = "";
                        }
                        // A partly answered ping settles the result at once. A total loss hands
                        // the decision to getmsg's server request.
                        if (Integer.parseInt(lostinter) != 100) {
                            //上网情况
                            diagonse_sacn3.setText("正常");
                            diagonse_sacn3.setTextColor(Color.parseColor("#4dff33"));
                            diagonse_title3.setTextColor(Color.parseColor("#4dff33"));
                            diagonse_img3.setBackgroundResource(R.mipmap.gzzd_icon2);
                            progressbar_ll.setVisibility(View.GONE);
                            progressbar_result.setVisibility(View.VISIBLE);
                            diagonse_img.setBackgroundResource(R.mipmap.gzzd_icon1);
                            diagonse_result.setText("网络连接正常");
                        } else {
                            getmsg();
                        }
                        progressbar.setProgress(25 * progressnum);
                    } else {
                        cleanmsg();
                    }
                    break;
            }
            // Runs after every message. Once codes 10 through 13 have each been counted, the
            // button becomes "重新诊断" and isResult returns to true, so the next click takes the
            // reset branch. The report is then submitted. upmsg sends statusinter from the ping
            // alone, even if getmsg's reply arrives later.
            if (progressnum == 4) {
                btn_diagonse.setTextColor(Color.parseColor("#FFFFFF"));
                btn_diagonse.setBackgroundResource(R.drawable.btn_login);
                btn_diagonse.setText("重新诊断");
                isResult = true;
                progressbar_title.setText("请点击开始");
                upmsg();
            }

        }
    };

    /**
     * Fetches the outside IP, stores it in ipadress for InterThread, and posts it under code 10.
     */
    class ThreadIp extends Thread {
        @Override
        public void run() {
            if (isResult) {
                String s = IpAdress.getIpadress();
                ipadress = s;
                Message msg = new Message();
                msg.what = 10;
                msg.obj = s;
                handler.sendMessage(msg);
            }

        }
    }

    /**
     * Pings the device's own address and posts the loss/delay map under code 10 with arg1 set to
     * 1.
     */
    class SideIpThread extends Thread {
        @Override
        public void run() {
            if (isResult) {
                Map<String, String> ping = PingUtils.ping(wifiAdminUtils.WifiinsideIp(), 3, 100, "", 2);
                Log.d("----", ping.get("loss") + "---" + ping.get("delay"));
                Message msg = new Message();
                msg.what = 10;
                msg.obj = ping;
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }

        }
    }

    class GetewayThread extends Thread {
        @Override
        public void run() {
            if (isResult) {
                // The ping's result map is read through its "loss" and "delay" keys, here for
                // logging and later in the handler.
                Map<String, String> ping = PingUtils.ping(wifiAdminUtils.Wifigateway(), 3, 100, "", 2);
                Log.d("----", ping.get("loss") + "---" + ping.get("delay"));
                Message msg = new Message();
                msg.what = 11;
                msg.obj = ping;
                handler.sendMessage(msg);
            }

        }
    }

    class DNSThread extends Thread {
        @Override
        public void run() {
            if (isResult) {
                Map<String, String> ping = PingUtils.ping(wifiAdminUtils.Wifidns1(), 3, 100, "", 2);
                Log.d("----", ping.get("loss") + "---" + ping.get("delay"));
                Message msg = new Message();
                msg.what = 12;
                msg.obj = ping;
                handler.sendMessage(msg);
            }

        }
    }

    /**
     * Pings the address ThreadIp stored and posts the map under code 13.
     */
    class InterThread extends Thread {
        @Override
        public void run() {
            if (isResult) {
                Map<String, String> ping = PingUtils.ping(ipadress, 3, 100, "", 2);
                Log.d("----", ping.get("loss") + "---" + ping.get("delay"));
                Message msg = new Message();
                msg.what = 13;
                msg.obj = ping;
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        }
    }


    /**
     * Posts an op of getFaultCount to Constant.base. Any successful reply marks the internet row
     * and the final result as normal without reading the reply, and an error marks both as
     * abnormal.
     */
    private void getmsg() {
        JSONObject object = new JSONObject();
        try {
            object.put("op", "getFaultCount");
            object.put("tagEnd", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Xutls.postJson(Constant.base, object.toString(), new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                //上网情况
                diagonse_sacn3.setText("正常");
                diagonse_sacn3.setTextColor(Color.parseColor("#4dff33"));
                diagonse_title3.setTextColor(Color.parseColor("#4dff33"));
                diagonse_img3.setBackgroundResource(R.mipmap.gzzd_icon2);
                progressbar_ll.setVisibility(View.GONE);
                progressbar_result.setVisibility(View.VISIBLE);
                diagonse_img.setBackgroundResource(R.mipmap.gzzd_icon1);
                diagonse_result.setText("网络连接正常");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                //上网情况
                diagonse_sacn3.setText("异常");
                diagonse_sacn3.setTextColor(Color.parseColor("#ff1d1d"));
                diagonse_title3.setTextColor(Color.parseColor("#ff1d1d"));
                diagonse_img3.setBackgroundResource(R.mipmap.gzzd_icon3);
                progressbar_ll.setVisibility(View.GONE);
                progressbar_result.setVisibility(View.VISIBLE);
                diagonse_img.setBackgroundResource(R.mipmap.gzzd_icon4);
                diagonse_result.setText("联网不正常,请检查家庭路由器");
            }
        });
    }

    /**
     * Stops pending pings when the screen leaves view. A ping already running may still post its
     * message to the handler.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pool != null) {
            pool.shutdownNow();
        }
    }


    /**
     * Builds the report from fresh WifiAdminUtils reads plus the loss, delay and status fields
     * stored by the handler. The report is wrapped as the only element of the datas array in a
     * submitFaultReport request.
     */
    private void upmsg() {

        String phoneintranetIp = wifiAdminUtils.WifiinsideIp();
        String subnetMask = wifiAdminUtils.WifiSubnetmask();
        String testGateway = wifiAdminUtils.Wifigateway();
        String testDns = wifiAdminUtils.Wifidns1();
        String enc = "";
        networkState = IntenetUtil.getNetworkState(DiagonseActivity.this);
        // The enc field is filled only on Wi-Fi, from wifType, and stays empty otherwise.
        if (networkState == 0){
            enc = "";
        }else if (networkState == 1){
            enc = wifiAdminUtils.wifType();
        }else{
            enc = "";
        }
        // Takes the outside IP as currently displayed; a blank label falls back to the intranetIp
        // intent extra.
        String testIp = wifi_outIp.getText().toString().trim();
        if (testIp.equals("") || testIp == null) {
            testIp = intranetIp;
        }
        String customerMark = UerMsgUtils.getuseruuid(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("subnetMask", subnetMask);
            jsonObject.put("loginStatus", 1);
            jsonObject.put("netMethod", 2);
            jsonObject.put("intranetIp",phoneintranetIp);
            jsonObject.put("testGateway", testGateway);
            jsonObject.put("testDns",testDns);
            jsonObject.put("enc", enc);
            jsonObject.put("testIp", testIp);
            jsonObject.put("resultInfo", 1);
            jsonObject.put("gatewayResult", statusgeteway);
            // Gateway and DNS delays are left out of the report when empty, but their loss values
            // are always sent.
            if (!delaygeteway.equals("") && delaygeteway != "") {
                jsonObject.put("gatewayDelay", delaygeteway);
            }
            jsonObject.put("gatewayLoss", lostgeteway);
            jsonObject.put("dnsResult", statusdns);
            if (!delaydns.equals("") && delaydns != "") {
                jsonObject.put("dnsDelay", delaydns);
            }
            jsonObject.put("dnsLoss", lostdns);
            // The internet and server fields both come from the outside ping and are sent as
            // strings. A missing delay is sent as "0".
            jsonObject.put("internatResult", "" + statusinter);
            jsonObject.put("serverResult", "" + statusinter);
            if (!delayinter.equals("") && delayinter != "") {
                jsonObject.put("internatDelay", delayinter);
                jsonObject.put("serverDelay", delayinter);
            } else {
                jsonObject.put("internatDelay", "0");
                jsonObject.put("serverDelay", "0");
            }
            jsonObject.put("internatLost", lostinter);
            jsonObject.put("serverLost", lostinter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray array = new JSONArray();
        array.put(jsonObject);
        JSONObject object = new JSONObject();
        try {
            object.put("op", "submitFaultReport");
            object.put("customerMark", customerMark);
            object.put("tagEnd", "3");
            object.put("testType", 5);
            // Both dates are the single timestamp taken when the screen opened.
            object.put("startDate", testtime);
            object.put("endDate", testtime);
            object.put("datas", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Xutls.postJson(Constant.base, object.toString(), new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JSONObject object = new JSONObject(result);
                    int error = object.getInt("error");

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }
}
