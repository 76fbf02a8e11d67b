/*
 * Wraps WifiManager with cached snapshots. The constructor and startScan read the connection info,
 * and startScan also refreshes the scan list and the saved networks. Getters such as getSSID,
 * getChannel and getBand read the cached WifiInfo rather than live state, so callers see data as
 * of the last refresh. wifType and IsExsits search the cached lists, which stay empty until
 * startScan runs. intToIp turns integer addresses from the system into dotted text.
 */
package com.elvono.internet.utls;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.elvono.internet.app.App;

import java.util.ArrayList;
import java.util.List;

/**
 * WiFi 管理工具：扫描列表、已保存网络、当前连接信息
 */
public class WifiAdminUtils {
    private WifiManager mWifiManager;
    private WifiInfo mWifiInfo;
    // 扫描到的网络列表
    private List<ScanResult> mWifiList = new ArrayList<ScanResult>();
    // 已保存的网络配置
    private List<WifiConfiguration> mWifiConfiguration = new ArrayList<WifiConfiguration>();

    /**
     * CreateWifiInfo can build only open networks and WPA pre-shared-key networks.
     */
    public enum WifiCipherType {
        WIFICIPHER_WPA, WIFICIPHER_NOPASS
    }

    public WifiAdminUtils(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiInfo = mWifiManager.getConnectionInfo();
    }

    /**
     * 请求扫描，并刷新扫描列表、已保存网络和连接信息
     */
    public void startScan() {
        // startScan only requests a scan and returns at once, so getScanResults may still hold the
        // results of the previous scan.
        mWifiManager.startScan();
        List<ScanResult> results = mWifiManager.getScanResults();
        if (results != null) {
            // The results are copied, and a null result becomes an empty list, so later loops
            // never see null.
            mWifiList = new ArrayList<ScanResult>(results);
        } else {
            mWifiList = new ArrayList<ScanResult>();
        }
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null) {
            mWifiConfiguration = configs;
        } else {
            mWifiConfiguration = new ArrayList<WifiConfiguration>();
        }
        mWifiInfo = mWifiManager.getConnectionInfo();
    }

    public List<ScanResult> getWifiList() {
        return mWifiList;
    }

    public List<WifiConfiguration> getConfiguration() {
        return mWifiConfiguration;
    }

    public WifiInfo getwifiinfo() {
        return mWifiInfo;
    }

    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    /**
     * 已保存的网络中找 ssid，没有返回 null
     */
    public WifiConfiguration IsExsits(String ssid) {
        for (WifiConfiguration config : mWifiConfiguration) {
            // Saved configurations keep the SSID in quotes, so "Home" is matched as "\"Home\"",
            // which is the same form CreateWifiInfo produces.
            if (config.SSID.equals("\"" + ssid + "\"")) {
                return config;
            }
        }
        return null;
    }

    /**
     * 生成网络配置，由调用者 addNetwork + enableNetwork
     */
    public WifiConfiguration CreateWifiInfo(String ssid, String password, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == WifiCipherType.WIFICIPHER_NOPASS) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == WifiCipherType.WIFICIPHER_WPA) {
            // The quoted form marks the key as an ASCII passphrase rather than raw hex.
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    /**
     * 当前连接的 SSID，去掉系统加的引号
     */
    public String getSSID() {
        return mWifiInfo.getSSID().replace("\"", "");
    }

    /**
     * 信号强度 0..99
     */
    public int getLevel() {
        return WifiManager.calculateSignalLevel(mWifiInfo.getRssi(), 100);
    }

    public String getMacAddress() {
        return mWifiInfo.getMacAddress();
    }

    /**
     * 当前连接的信道
     */
    public int getChannel() {
        // Worked values: 2412 MHz gives (2412-2407)/5 = 1, 2484 gives 14, 5180 gives (5180-5000)/5
        // = 36, and 5955 gives (5955-5950)/5 = 1.
        int frequency = mWifiInfo.getFrequency();
        if (frequency == 2484) {
            return 14;
        }
        if (frequency < 2484) {
            return (frequency - 2407) / 5;
        }
        if (frequency >= 5955) {
            return (frequency - 5950) / 5;
        }
        return (frequency - 5000) / 5;
    }

    /**
     * 当前网络的加密方式，从扫描列表里按 BSSID 找
     */
    public String wifType() {
        for (ScanResult result : mWifiList) {
            if (result.BSSID != null && result.BSSID.equalsIgnoreCase(mWifiInfo.getBSSID())) {
                // WPA is tested before WEP, and a capabilities string such as [WPA2-PSK-CCMP] also
                // contains WPA, so WPA2 networks report WPA/WPA2.
                if (result.capabilities.contains("WPA")) {
                    return "WPA/WPA2";
                } else if (result.capabilities.contains("WEP")) {
                    return "WEP";
                } else {
                    return "无";
                }
            }
        }
        return "";
    }

    public int getLinkSpeed() {
        return mWifiInfo.getLinkSpeed();
    }

    /**
     * 当前连接的频率（MHz）
     */
    public int getfrequency() {
        return mWifiInfo.getFrequency();
    }

    /**
     * 当前连接的频段
     */
    public String getBand() {
        int frequency = mWifiInfo.getFrequency();
        // The bands are checked from the top down, e.g. 5180 MHz fails the 5925 test and passes
        // the 4900 test, giving 5G.
        if (frequency >= 5925) {
            return "6G";
        }
        if (frequency >= 4900) {
            return "5G";
        }
        if (frequency >= 2400) {
            return "2.4G";
        }
        return "";
    }

    /**
     * 本机 IP
     */
    public String WifiinsideIp() {
        return intToIp(mWifiInfo.getIpAddress());
    }

    /**
     * 外网 IP：不联网，取启动时 MainActivity 查到并存入 App 的值
     */
    public String WifiOutIp() {
        return App.getMyApplication().getIntranetIp();
    }

    /**
     * 子网掩码，取不到为 "0.0.0.0"
     */
    public String WifiSubnetmask() {
        return intToIp(getDhcpInfo().netmask);
    }

    public String Wifigateway() {
        return intToIp(getDhcpInfo().gateway);
    }

    public String Wifidns1() {
        return intToIp(getDhcpInfo().dns1);
    }

    private DhcpInfo getDhcpInfo() {
        DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
        if (dhcpInfo == null) {
            dhcpInfo = new DhcpInfo();
        }
        return dhcpInfo;
    }

    // 系统给的 int 地址是小端序
    private String intToIp(int ip) {
        // Example: 0x0101A8C0 gives 192.168.1.1. The & 0xFF after each shift also drops sign bits,
        // so a negative int such as 0xFE01A8C0 still gives 192.168.1.254.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
