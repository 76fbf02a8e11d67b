package com.elvono.internet.utls;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast.makeText needs a thread with a Looper, normally the main thread.
 */
public class ToastUtils {

    /**
     * 短显示Toast
     * @param context
     * @param msg
     */
    public static void ShowShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 长显示Toast
     * @param context
     * @param msg
     */
    public static void ShowLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

}
