/*
 * Reads device identity and OS details. A lazily created singleton holds the application context
 * used for the device id, while the version, brand and version-number parsing methods are static.
 */
package com.elvono.internet.utls;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class MobileUtil {
    private static MobileUtil instance;
    private Context context;

    private MobileUtil(Context context) {
        // The application context outlives any Activity, so the singleton does not keep a screen
        // alive.
        this.context = context.getApplicationContext();
    }

    public static MobileUtil getInstance(Context context) {
        if (instance == null) {
            instance = new MobileUtil(context);
        }
        return instance;
    }

    /**
     * 设备号。系统不给 IMEI 时（Android 10 起普通应用会抛 SecurityException）改用 ANDROID_ID
     */
    public String getIMEI() {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId may also return null, which the check below handles the same way as an
            // exception.
            imei = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imei == null) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei;
    }

    /**
     * 操作系统版本，如 "9"
     */
    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 手机品牌
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 版本号的数字形式：只保留数字，如 "8.1.0" 得 810；没有数字得 0
     */
    public static int getVersionNum(String version) {
        // Digits are joined across dots, so "9" gives 9 and "10" gives 10; more digits than an int
        // can hold make parseInt throw NumberFormatException.
        String num = version.replaceAll("[^0-9]", "");
        if (num.equals("")) {
            return 0;
        }
        return Integer.parseInt(num);
    }
}
