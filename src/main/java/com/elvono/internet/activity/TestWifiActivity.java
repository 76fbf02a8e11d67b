/*
 * Shows the phone's current Wi-Fi link and the nearby networks from WifiAdminUtils, and lets the
 * user join one by tapping its row. init creates the WifiAdminUtils and starts a scan, then
 * initdata fills the header fields and hands the scan results plus the saved configurations to
 * WifiAdapter. Each row compares its ScanResult against the live WifiInfo and the saved
 * configurations to choose its label, and a tap either enables a saved network, adds an open one,
 * or opens PassdDialog for a password. WifiReceiver is registered between onResume and onPause and
 * only logs Wi-Fi state changes.
 */
package com.elvono.internet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.dialog.PassdDialog;
import com.elvono.internet.utls.ToastUtils;
import com.elvono.internet.utls.WifiAdminUtils;
import com.elvono.internet.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class TestWifiActivity extends BaseActivity {
    private TextView wifi_name;
    private TextView wifi_signal;
    private TextView wifi_mac;
    private TextView signal_street;
    private TextView wifi_psd;
    private TextView wifi_speed;
    private TextView wifi_frequency;
    private ListViewForScrollView wifi_list;
    private ScrollView wifi_scrollview;
    private WifiAdapter adapter;
    WifiAdminUtils wifiAdminUtils;
    private TextView title_right ;
    /**
     * Replaced in initdata by the list from wifiAdminUtils.getWifiList(), which the adapter then
     * keeps as its rows.
     */
    ArrayList<ScanResult> wifiname;
    Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_wifi);
        // init must come first: it creates wifiAdminUtils and starts the scan that initdata reads
        // from.
        init();
        initdata();
    }

    @Override
    public void init() {
        title_right =(TextView) findViewById(R.id.title_right);
        title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        setImmerseLayout(findViewById(R.id.test_wifi_title));
        closeActivity();
        setTitleBar(R.string.test_wifi_title);
        setRightText(true,R.string.right_help);
        wifi_scrollview= (ScrollView) findViewById(R.id.wifi_scrollview);
        // Keeps the outer scroll view at the top when the screen opens, since the network list is
        // nested inside it.
        wifi_scrollview.smoothScrollTo(0,0);
        wifi_list = (ListViewForScrollView) findViewById(R.id.wifi_list);
        wifiAdminUtils=new WifiAdminUtils(TestWifiActivity.this);
        wifiAdminUtils.startScan();
        wifiname = new ArrayList<>();
        wifi_name = (TextView) findViewById(R.id.wifi_name);
        wifi_signal = (TextView) findViewById(R.id.wifi_signal);
        wifi_mac = (TextView) findViewById(R.id.wifi_mac);
        signal_street = (TextView) findViewById(R.id.signal_street);
        wifi_psd = (TextView) findViewById(R.id.wifi_psd);
        wifi_speed = (TextView) findViewById(R.id.wifi_speed);
        wifi_frequency = (TextView) findViewById(R.id.wifi_frequency);
    }

    @Override
    public void initdata() {
        // Fills the header with the connected network's details; level and channel are numbers
        // turned into text by concatenation, and link speed gets the "Mbps" suffix.
        wifi_name.setText(wifiAdminUtils.getSSID());
        wifi_signal.setText(wifiAdminUtils.getLevel()+"");
        wifi_mac.setText(wifiAdminUtils.getMacAddress());
        signal_street.setText(wifiAdminUtils.getChannel()+"");
        wifi_psd.setText(wifiAdminUtils.wifType());
        wifi_speed.setText(wifiAdminUtils.getLinkSpeed()+"Mbps");
        wifi_frequency.setText(wifiAdminUtils.getBand());
        wifiname= (ArrayList) wifiAdminUtils.getWifiList();
        // Saved configurations are read once here; the adapter matches rows and taps against this
        // same list and never reloads it.
        List<WifiConfiguration> configuration=wifiAdminUtils.getConfiguration();
        adapter = new WifiAdapter(this,wifiname,wifiAdminUtils,configuration);
        wifi_list.setAdapter(adapter);

    }

    /**
     * Created with the activity and registered only while it is in the foreground; since onResume
     * always precedes onPause, each unregisterReceiver call finds a matching registration.
     */
    private WifiReceiver wifiReceiver = new WifiReceiver();

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(wifiReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
    }

    /**
     * One row per scan result, labelled either as connected or with its signal level and password
     * hint, plus its security type.
     */
    class WifiAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<ScanResult> list;
        private WifiAdminUtils wifiAdmin;
        List<WifiConfiguration> configlist;

        private WifiAdapter(Context context, ArrayList<ScanResult> list, WifiAdminUtils wifiAdmin,List<WifiConfiguration> configlist) {
            this.context = context;
            this.list = list;
            this.wifiAdmin = wifiAdmin;
            this.configlist=configlist;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the ScanResult; rows are read from list by index instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder hodler;
            // Rows are inflated once and then recycled, with the ViewHolder in the tag saving the
            // findViewById on reuse.
            if (view == null) {
                hodler = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.wifi_list_item, null);
                hodler.wifiName = (TextView) view.findViewById(R.id.wifi_newname);
                view.setTag(hodler);
            } else {
                hodler = (ViewHolder) view.getTag();
            }
            final WifiManager wifiManager = wifiAdmin.getWifiManager();
            WifiInfo wifiinfo = wifiAdmin.getwifiinfo();
            final String ssid = list.get(position).SSID;
            final String capabilities = list.get(position).capabilities;
            String psdmode;
            // WPA is checked before WEP, so a capabilities string naming both is labelled
            // WPA/WPA2; anything matching neither is labelled as having no password.
            if (capabilities.contains("WPA")) {
                psdmode = "WPA/WPA2";
            } else if (capabilities.contains("WEP")) {
                psdmode = "WEP";
            } else {
                psdmode = "无";
            }
            // getSSID() returns the name wrapped in quotes, so the substring drops the first and
            // last characters, e.g. "\"Home\"" becomes Home; the BSSID must also match, so another
            // access point with the same name is not marked connected.
            if (ssid.equalsIgnoreCase(wifiinfo.getSSID().substring(1,wifiinfo.getSSID().length()-1))&&
                    list.get(position).BSSID.equalsIgnoreCase(wifiinfo.getBSSID())){
                hodler.wifiName.setText(list.get(position).SSID+"--"+"已连接"+"=="+psdmode);
            }else {

                String passdmsg="输入密码";
                // If any saved configuration's unquoted SSID equals this one, ignoring case, the
                // hint changes from asking for a password to not needing one.
                for (int i=0;i<configlist.size();i++){
                    if (configlist.get(i).SSID.substring(1,configlist.get(i).SSID.length()-1).equalsIgnoreCase(ssid)){
                        passdmsg="不输入密码";
                    }
                }
                // A capabilities string exactly five characters long overrides the saved-password
                // hint with the open-network label.
                if (list.get(position).capabilities.length() == 5){
                    passdmsg="开放网络";
                }

                // calculateSignalLevel maps the raw RSSI onto 0..99 when asked for 100 levels.
                int level = WifiManager.calculateSignalLevel(list.get(position).level, 100);
                if (level < 20) {
                    hodler.wifiName.setText(list.get(position).SSID + "--" +
                            "信号强度"  + level + "==" + passdmsg+"=="+psdmode);
                } else {
                    hodler.wifiName.setText(list.get(position).SSID + "--" +
                            "信号强度"  + level + "==" + passdmsg+"=="+psdmode);
                }
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isEnable;
                    int addwifi=0;
                    // Keeps the last saved configuration whose unquoted SSID matches; when none
                    // matches, addwifi stays 0.
                    for (int i=0;i<configlist.size();i++){
                        if (configlist.get(i).SSID.substring(1,configlist.get(i).SSID.length()-1).equalsIgnoreCase(ssid)){
                            addwifi=i;
                        }
                    }
                    // When IsExsits returns a configuration, the network id is taken from
                    // configlist at addwifi, and passing true to enableNetwork asks the system to
                    // connect to it.
                    WifiConfiguration tempConfig = wifiAdminUtils.IsExsits(ssid);
                    if (tempConfig != null) {
                        isEnable =wifiManager.enableNetwork(configlist.get(addwifi).networkId, true);
                    } else {
                        // An open network of the five-character form gets a new no-password
                        // configuration, which is added and then enabled with the id addNetwork
                        // returns.
                        if (list.get(position).capabilities.length() == 5){
                            WifiConfiguration wifiConfiguration = wifiAdminUtils.CreateWifiInfo(ssid, null, WifiAdminUtils.WifiCipherType.WIFICIPHER_NOPASS);
                            int netId = wifiManager.addNetwork(wifiConfiguration);
                            isEnable = wifiManager.enableNetwork(netId, true);
                        }else {
                            // Secured networks with no saved configuration go to PassdDialog;
                            // isEnable is false here because nothing has been enabled yet.
                            PassdDialog dialog = new PassdDialog(context, ssid, wifiAdminUtils, wifiManager);
                            dialog.show();
                            isEnable = false;
                        }
                    }

                    // The toast shows the boolean result of the attempt, or false when the dialog
                    // was opened.
                    ToastUtils.ShowShort(TestWifiActivity.this, "" + isEnable);
                }
            });
            return view;
        }
    }

    /**
     * Holds the row's views so recycled rows skip the lookup; getView fills only wifiName.
     */
    static class ViewHolder {
        TextView wifiName;
        TextView wifi_state;
        TextView wifi_level;
        TextView wifi_SignalStreet;
    }

    /**
     * Reacts to the three actions registered in onResume by writing messages to standard output;
     * it changes no views.
     */
    private  class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
            } else if (intent.getAction().equals(
                    WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                System.out.println("网络状态改变");
                NetworkInfo info = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Disconnected and connected states are told apart from the NetworkInfo carried in
                // the broadcast extra.
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    System.out.println("wifi网络连接断开");
                } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    WifiManager wifiManager = (WifiManager) context
                            .getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    System.out.println("连接到网络 " + wifiInfo.getSSID());
                }
            } else if (intent.getAction().equals(
                    WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // Defaults to WIFI_STATE_DISABLED, so a broadcast without the extra is treated as
                // Wi-Fi being switched off.
                int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLED);
                if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
                    System.out.println("系统关闭wifi");
                } else if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
                    System.out.println("系统开启wifi");
                }
            }
        }
    }
}
