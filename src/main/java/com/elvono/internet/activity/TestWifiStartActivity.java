/*
 * Runs a timed Wi-Fi interference test. initdata starts the radar animation, a 20 s CountDownTimer
 * and a TimeRunnable posted on handler with the same delay. When the timer finishes, the radar
 * stops and the title switches to the result title. TimeRunnable runs only while isscan is true.
 * It shows the current SSID and a signal grade, and it collects scan results on the connection's
 * frequency with a different SSID. It lists up to three of these through WifiAdapter and, when
 * network state is 1, reports them with upmsg. isscan, tcd and handler are shared by both buttons,
 * the timer and the runnable, so a cancel must clear all three.
 */
package com.elvono.internet.activity;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.IntenetUtil;
import com.elvono.internet.utls.ToastUtils;
import com.elvono.internet.utls.UerMsgUtils;
import com.elvono.internet.utls.WifiAdminUtils;
import com.elvono.internet.utls.Xutls;
import com.elvono.internet.view.RadarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestWifiStartActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_wifi_start);
        init();
        initdata();
    }
    private RelativeLayout  sacn_start;
    private RelativeLayout  wifi_scrollview;
    private ListView wifi_list;
    private TextView wifi_name;
    private TextView wifi_signal;
    private LinearLayout wifi_msg;
    private TextView wifi_result;

    private ImageView wifi_icom;
    WifiAdminUtils wifiAdminUtils;

    @Override
    public void init() {
        setImmerseLayout(findViewById(R.id.top_title));
        closeActivity();
        setTitleBar(R.string.test_wifi_title);
        setRightText(false, "");
        sacn_start= (RelativeLayout) findViewById(R.id.sacn_start);
        wifi_scrollview= (RelativeLayout) findViewById(R.id.wifi_scrollview);
        wifi_list= (ListView) findViewById(R.id.wifi_list);
        wifi_name= (TextView) findViewById(R.id.wifi_name);
        wifi_signal= (TextView) findViewById(R.id.wifi_signal);
        wifi_msg= (LinearLayout) findViewById(R.id.wifi_msg);
        wifi_result= (TextView) findViewById(R.id.wifi_result);
        wifi_icom= (ImageView) findViewById(R.id.wifi_icom);
        radarview=(RadarView) findViewById(R.id.radarview);
        // The scan is started here, while the results are read about 20 s later in TimeRunnable.
        wifiAdminUtils=new WifiAdminUtils(this);
        wifiAdminUtils.startScan();
        btn_test_wifi1=(Button) findViewById(R.id.btn_test_wifi1);
        btn_test_wifi2=(Button) findViewById(R.id.btn_test_wifi2);
        // While scanning, a press stops the radar, clears isscan and drops the pending timer and
        // TimeRunnable. A press while stopped restarts the radar and schedules a new 20 s timer
        // and TimeRunnable.
        btn_test_wifi1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling clears isscan and also removes the queued TimeRunnable, so neither
                // the results screen nor the upload runs.
                if(isscan){
                    radarview.setSearching(false);
                    isscan=false;
                    btn_test_wifi1.setText("开始测试");
                    tcd.cancel();
                    handler.removeCallbacksAndMessages(null);
                }else{
                    radarview.setSearching(true);
                    isscan=true;
                    btn_test_wifi1.setText("取消测试");
                    tcd=new TimeCountDownTimer(SPLASH_LENGTH, 1000);
                    tcd.start();
                    handler.postDelayed(new TimeRunnable(), SPLASH_LENGTH);
                }
            }

        });
        // Restarts the test from the results screen. The field gets a new WifiAdminUtils, which
        // TimeRunnable and upmsg then read. The scan layout hidden by TimeRunnable is shown again.
        btn_test_wifi2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isscan=true;
                radarview.setSearching(true);
                wifiAdminUtils=new WifiAdminUtils(TestWifiStartActivity.this);
                wifiAdminUtils.startScan();
                sacn_start.setVisibility(View.VISIBLE);
                wifi_scrollview.setVisibility(View.GONE);
                setTitleBar(R.string.test_wifi_title);
                tcd=new TimeCountDownTimer(SPLASH_LENGTH, 1000);
                tcd.start();
                handler.postDelayed(new TimeRunnable(), SPLASH_LENGTH);
            }
        });
    }

    @Override
    public void initdata() {
        radarview.setSearching(true);
        // curDate is set once, when the activity instance is built, so starttime marks activity
        // creation even after a restart by either button.
        starttime=formatter.format(curDate);
        tcd=new TimeCountDownTimer(SPLASH_LENGTH, 1000);
        tcd.start();
        handler.postDelayed(new TimeRunnable(), SPLASH_LENGTH);
    }
    String starttime;
    String endtime;
    ArrayList<ScanResult> wifinames;
    ArrayList<ScanResult> wifiname;
    ArrayList<ScanResult> wifiganrao;
    TimeCountDownTimer tcd;
    Handler handler=new Handler();
    /**
     * The same delay is used by the timer and the runnable, so the results appear at about the
     * moment onFinish stops the radar.
     */
    private final long SPLASH_LENGTH = 20000; ///表示20s
    /**
     * Starts true because initdata begins the test as soon as the screen opens.
     */
    private boolean isscan=true;
    SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
    Date   curDate   =   new   Date(System.currentTimeMillis());
    /**
     * Only onFinish matters here. onTick does nothing on each 1 s tick.
     */
    class   TimeCountDownTimer   extends CountDownTimer {

        public   TimeCountDownTimer(long   millisInFuture,   long   countDownInterval) {
            super(millisInFuture,countDownInterval);
        }
        @Override
        public   void   onTick(long   millisUntilFinished) {

        }
        @Override
        public   void   onFinish() {
            radarview.setSearching(false);
            setTitleBar(R.string.test_wifi_title_result);
        }
    }
    int networkState;
    class  TimeRunnable implements  Runnable{
        @Override
        public void run() {
            if(isscan){
                sacn_start.setVisibility(View.GONE);
                wifi_scrollview.setVisibility(View.VISIBLE);
                wifi_msg.setVisibility(View.VISIBLE);
                wifi_name.setText(wifiAdminUtils.getSSID());
                int frequency=wifiAdminUtils.getfrequency();
                // Grading: above 80 gives "非常好", 60 to 80 inclusive gives "一般", and below 60 gives
                // "差". For example, 75 gives "一般".
                if(wifiAdminUtils.getLevel()>80){
                    wifi_signal.setText("非常好");
                }
                if(wifiAdminUtils.getLevel()>=60 &&wifiAdminUtils.getLevel()<=80 ){
                    wifi_signal.setText("一般");
                }
                if (wifiAdminUtils.getLevel()<60){
                    wifi_signal.setText("差");
                }
                wifinames=new ArrayList<>();
                wifiname= (ArrayList<ScanResult>) wifiAdminUtils.getWifiList();
                wifiganrao=new ArrayList<>();
                // A network counts as interfering when its frequency equals the current
                // connection's and its SSID differs. For example, with the connection on 2437 MHz
                // and four other SSIDs on 2437, count is 4.
                for(int i=0;i<wifiname.size();i++){//干扰wifi
                    if(frequency==wifiname.get(i).frequency  &&  !wifiAdminUtils.getSSID().equals((wifiname.get(i).SSID))){
                        wifiganrao.add(wifiname.get(i));
                    }
                }
                int count=wifiganrao.size();
                // With more than 3 interfering networks, only the first three in scan order are
                // listed and reported. For example, a count of 5 yields three rows and interCount
                // 3.
                if(count>3){//同频率干扰比较大
                    wifi_result.setText("同频道干扰强 请更换信号，降低干扰");
                    wifi_icom.setBackgroundResource(R.mipmap.wifi_ico);
                    for(int i=0;i<wifiganrao.size();i++){
                        if(wifiganrao.get(i).SSID.equals(wifiAdminUtils.getSSID())){
                           wifiganrao.remove(i);
                        }
                    }

                    wifinames.add(wifiganrao.get(0));
                    wifinames.add(wifiganrao.get(1));
                    wifinames.add(wifiganrao.get(2));
                }else if(count==0){
                    // A count of 0 and a count from 1 to 3 lead to the same message. The whole
                    // list, possibly empty, is shown and wifi_msg is hidden.
                    wifinames=wifiganrao;
                    wifi_msg.setVisibility(View.GONE);
                    wifi_result.setText("恭喜你哦,暂未发现干扰WiFi");
                    wifi_icom.setBackgroundResource(R.mipmap.wifiicon1);
                }else{
                    wifinames=wifiganrao;
                    wifi_msg.setVisibility(View.GONE);
                    wifi_result.setText("恭喜你哦,暂未发现干扰WiFi");
                    wifi_icom.setBackgroundResource(R.mipmap.wifiicon1);
                }

                List<WifiConfiguration> configlist=wifiAdminUtils.getConfiguration();
                adapter=new   WifiAdapter(TestWifiStartActivity.this,wifinames,wifiAdminUtils,configlist);
                wifi_list.setAdapter(adapter);
                networkState= IntenetUtil.getNetworkState(TestWifiStartActivity.this);
                // Per the toasts, 0 means no network and values other than 0 and 1 mean a mobile
                // network. Only state 1 sends the report, and the other two states replace the
                // name and signal shown above.
                if(networkState==0){
                    wifi_msg.setVisibility(View.GONE);
                    ToastUtils.ShowShort(TestWifiStartActivity.this,"检测失败，当前没有网络");
                    wifi_name.setText("未连接wifi");
                    wifi_signal.setText("");
                }else   if(networkState==1) {
                    upmsg() ;
                }else{
                    wifi_msg.setVisibility(View.GONE);
                    wifi_name.setText("未连接wifi");
                    wifi_signal.setText("");
                    ToastUtils.ShowShort(TestWifiStartActivity.this,"检测失败，当前使用的是移动网络");
                }

            }

        }
    }
    private WifiAdapter adapter;
    static class ViewHolder {
        TextView wifiName;

    }

    /**
     * Sorts in place by descending RSSI: rhs minus lhs puts -40 before -70.
     */
    private  void sortByLevel(ArrayList<ScanResult> list)
    {
        Collections.sort(list, new Comparator<ScanResult>() {
            public int compare(ScanResult lhs, ScanResult rhs) {
                return rhs.level - lhs.level;
            }
        });

    }
    private RadarView radarview;
    private Button btn_test_wifi1,btn_test_wifi2;
    /**
     * Unlike the adapter in TestWifiEndActivity, each row that is not the connected network is
     * labelled as strongly interfering and shows its 0–99 level.
     */
    class WifiAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<ScanResult> list;
        private WifiAdminUtils wifiAdmin;
        List<WifiConfiguration> configlist;
        private WifiAdapter(Context context, ArrayList<ScanResult> list, WifiAdminUtils wifiAdmin,List<WifiConfiguration> configlist) {
            this.context=context;
            this.list=list;
            this.wifiAdmin=wifiAdmin;
            this.configlist=configlist;

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Needs the wifi_state field of TestWifiActivity.ViewHolder in addition to wifiName.
            TestWifiActivity.ViewHolder hodler=null;
            if (view == null) {
                hodler = new TestWifiActivity.ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.wifi_list_item, null);
                hodler.wifiName= (TextView) view.findViewById(R.id.wifi_newname);
                hodler.wifi_state= (TextView) view.findViewById(R.id.wifi_state);
                view.setTag(hodler);
            } else {
                hodler = (TestWifiActivity.ViewHolder) view.getTag();
            }
            final WifiInfo wifiinfo =wifiAdmin.getwifiinfo();
            final String ssid=list.get(position).SSID;
            final String  capabilities=list.get(position).capabilities;
            if(capabilities.contains("WPA") || capabilities.contains("WEP")){
            }
            // Quotes are stripped from getSSID and the BSSID is compared too, as in the other
            // adapter.
            if(ssid.equalsIgnoreCase(wifiinfo.getSSID().substring(1,wifiinfo.getSSID().length()-1))
                    && list.get(position).BSSID.equalsIgnoreCase(wifiinfo.getBSSID())){
                hodler.wifiName.setText(list.get(position).SSID+"  已连接  ");
            }else{
                for(int i=0;i<configlist.size();i++){//表示之前加过密码
                    if(configlist.get(i).SSID.substring(1,configlist.get(i).SSID.length()-1).equalsIgnoreCase(ssid)){
                    }
                }
                if(list.get(position).capabilities.length()==5){
                }
                int  level=WifiManager.calculateSignalLevel(list.get(position).level,100);
                // level comes from calculateSignalLevel on a 0–99 scale, even though it is shown
                // with a "dbm" suffix.
                hodler.wifiName.setText(list.get(position).SSID +"  "+level+"dbm");
                hodler.wifi_state.setText("干扰强");

            }
            return view;
        }

    }



    /**
     * Builds the test report and posts it as JSON to Constant.base. It expects wifinames,
     * starttime and the wifiAdminUtils readings from the run that just finished.
     */
    private void upmsg(){
        JSONObject object = new JSONObject();
        endtime=formatter.format(new Date(System.currentTimeMillis()));

        JSONArray wifidatas=new JSONArray();
        // Each listed network is sent as its SSID plus its 0–99 level under "signial". A
        // JSONException drops only that entry.
        for(int i=0;i<wifinames.size();i++){
            try{
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("wifiName",wifinames.get(i).SSID);
                jsonObject.put("signial",WifiManager.calculateSignalLevel(wifinames.get(i).level,100));
                wifidatas.put(jsonObject);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        String customerMark=  UerMsgUtils.getuseruuid(this);
        // A JSONException stops the remaining puts, and the object is still posted with the fields
        // set so far.
        try {
            object.put("op","submitWifiTestResult");
            object.put("customerMark",customerMark);
            object.put("tagEnd","3");
            object.put("testType",6);
            object.put("startDate",starttime);
            object.put("endDate",endtime);
            object.put("ssid",wifiAdminUtils.getSSID());
            object.put("mac",wifiAdminUtils.getMacAddress());
            object.put("frequency", wifiAdminUtils.getfrequency());
            object.put("channel", wifiAdminUtils.getChannel());
            object.put("signal", wifiAdminUtils.getLevel());
            object.put("enc",wifiAdminUtils.wifType());
            // interCount is the size of wifinames, the networks listed in interWifiDatas.
            object.put("interCount",wifinames.size());
            object.put("interWifiDatas",wifidatas);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks call cancleDialog. On success, the "error" field is parsed but not acted
        // on, and a reply that fails to parse is only logged.
        Xutls.postJson(Constant.base, object.toString(), new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                cancleDialog();
                try{
                    JSONObject obj = new JSONObject(result);
                    obj.getInt("error");
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                cancleDialog();
            }
        });
    }


}
