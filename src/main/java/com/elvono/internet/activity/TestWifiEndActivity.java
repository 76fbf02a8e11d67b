/*
 * Builds a list of nearby Wi-Fi networks and lets a tap on a row join one. init sets up the title
 * bar and text views, then initdata starts a scan and hands WifiAdapter the WifiAdminUtils
 * instance, its scan results and its saved configurations. Each row shows the SSID, whether it is
 * the connected network, its security mode and whether a password is needed. A tap enables a saved
 * network, adds and enables an open one, or opens PassdDialog for any other network.
 */
package com.elvono.internet.activity;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.dialog.PassdDialog;
import com.elvono.internet.utls.ToastUtils;
import com.elvono.internet.utls.WifiAdminUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts a Wi-Fi scan as soon as the screen opens and lists the networks found.
 */
public class TestWifiEndActivity  extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_wifi_end);
        init();
        initdata();
    }

    private TextView wifi_name;
    private TextView wifi_signal;
    WifiAdminUtils wifiAdminUtils;

    @Override
    public void init() {
        setImmerseLayout(findViewById(R.id.top_title));
        closeActivity();
        setTitleBar(R.string.test_wifiend_title);
        setRightText(false, "");
        wifi_name= (TextView) findViewById(R.id.wifi_name);
        wifi_signal= (TextView) findViewById(R.id.wifi_signal);
    }

    @Override
    public void initdata() {
        // The click handler in WifiAdapter calls IsExsits and CreateWifiInfo through this field
        // rather than through the adapter's wifiAdmin, so both must point at the same instance.
        wifiAdminUtils=new WifiAdminUtils(this);
        wifiAdminUtils.startScan();
        ListView wifi_list = (ListView) findViewById(R.id.wifi_list);
        // The cast only works if getWifiList returns an ArrayList at runtime; any other List type
        // throws ClassCastException here.
        wifi_list.setAdapter(new WifiAdapter(this, (ArrayList<ScanResult>) wifiAdminUtils.getWifiList(), wifiAdminUtils, wifiAdminUtils.getConfiguration()));
    }






    static class ViewHolder {
        TextView wifiName;

    }


    /**
     * Builds one row per ScanResult. getItem returns the position itself, not the ScanResult.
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
            // Rows reuse TestWifiActivity.ViewHolder, stored in the view tag, so a recycled
            // convertView skips inflation and findViewById.
            TestWifiActivity.ViewHolder hodler=null;
            if (view == null) {
                hodler = new TestWifiActivity.ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.wifi_list_item, null);
                hodler.wifiName= (TextView) view.findViewById(R.id.wifi_newname);
                view.setTag(hodler);
            } else {
                hodler = (TestWifiActivity.ViewHolder) view.getTag();
            }
            final WifiManager  wifiManager=wifiAdmin.getWifiManager();
            final WifiInfo wifiinfo =wifiAdmin.getwifiinfo();
            final String ssid=list.get(position).SSID;
            // The mode starts as "无" and is replaced by the first test that matches, WPA before
            // WEP. For example, capabilities "[WPA2-PSK-CCMP][ESS]" contains "WPA" and gives
            // "WPA/WPA2".
            String psdmode="无";
            String psdmsg="";
            final String  capabilities=list.get(position).capabilities;
            if(capabilities.contains("WPA")){
                psdmode="WPA/WPA2";
            }else if(capabilities.contains("WEP")){
                psdmode="WEP";}
            // WifiInfo.getSSID wraps the name in quotes, so the first and last characters are cut
            // off before the comparison. A row counts as connected only if both the SSID (ignoring
            // case) and the BSSID match.
            if(ssid.equalsIgnoreCase(wifiinfo.getSSID().substring(1,wifiinfo.getSSID().length()-1))
                    && list.get(position).BSSID.equalsIgnoreCase(wifiinfo.getBSSID())){
                hodler.wifiName.setText(list.get(position).SSID+"--已连接=="+psdmode);
            }else{
                psdmsg="输入密码";
                // Saved configurations also keep their SSID in quotes. Any match turns the label
                // into the no-password text.
                for(int i=0;i<configlist.size();i++){//表示之前加过密码
                    if(configlist.get(i).SSID.substring(1,configlist.get(i).SSID.length()-1).equalsIgnoreCase(ssid)){
                        psdmsg="不输入密码";
                    }
                }
                // A capabilities string of exactly 5 characters, such as "[ESS]", is treated as an
                // open network. This label overrides the saved-network one.
                if(list.get(position).capabilities.length()==5){
                    psdmsg="开放网络";
                }
                // Maps the RSSI in dBm onto 100 buckets, so level runs from 0 to 99.
                int  level=WifiManager.calculateSignalLevel(list.get(position).level,100);
                if(level<20){
                    hodler.wifiName.setText(list.get(position).SSID +"--信号强度"+level+"=="+psdmsg+"=="+psdmode);
                }else{
                    hodler.wifiName.setText(list.get(position).SSID +"--信号强度"+level+"=="+psdmsg+"=="+psdmode);
                }

            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // addwifi ends as the index of the last matching saved configuration, or 0 if
                    // none matches.
                    int addwifi=0;
                    for(int i=0;i<configlist.size();i++){//表示之前加过密码
                        if(configlist.get(i).SSID.substring(1,configlist.get(i).SSID.length()-1).equalsIgnoreCase(ssid)){
                            addwifi=i;
                        }
                    }
                    boolean isEnable=false;
                    // When a configuration exists, its networkId is taken from configlist at
                    // addwifi, the match found by the loop above. enableNetwork(…, true) also
                    // disables the other saved networks.
                    WifiConfiguration tempConfig =wifiAdminUtils.IsExsits(ssid);
                    if (tempConfig != null) {
                          isEnable=wifiManager.enableNetwork(configlist.get(addwifi).networkId, true);
                    }
                    else {
                        // Same 5-character rule as for the label: an open network gets a
                        // no-password configuration that is added and then enabled by its new id.
                        if(list.get(position).capabilities.length()==5){
                            WifiConfiguration wifiConfiguration=wifiAdminUtils.CreateWifiInfo(ssid,null, WifiAdminUtils.WifiCipherType.WIFICIPHER_NOPASS);
                            int id= wifiManager.addNetwork(wifiConfiguration);
                            isEnable=wifiManager.enableNetwork(id, true);
                        }else{
                            // The dialog handles the password case. isEnable stays false, so the
                            // toast below shows "false" right away.
                            PassdDialog dialog=new PassdDialog(context,ssid,wifiAdminUtils,wifiManager);
                            dialog.show();
                        }

                    }
                    ToastUtils.ShowShort(context,isEnable+"");
                }
            });
            return view;
        }

    }





}
