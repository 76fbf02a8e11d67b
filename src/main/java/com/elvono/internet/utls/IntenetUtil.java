/*
 * Maps the active network to a code: 0 when none is connected, 1 for WiFi, and 2 for every other
 * connected type, so ethernet also gives 2.
 */
package com.elvono.internet.utls;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class IntenetUtil {

    /**
     * 获取当前网络状态：0 没有网络，1 WiFi，2 移动网络
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return 2;
    }
}
