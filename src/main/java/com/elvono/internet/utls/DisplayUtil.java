/*
 * Reads the screen width in pixels from the current display metrics, which change with
 * orientation.
 */
package com.elvono.internet.utls;

import android.content.Context;

public class DisplayUtil {

    /**
     * 屏幕宽度（像素）
     */
    public static int getMobileWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
