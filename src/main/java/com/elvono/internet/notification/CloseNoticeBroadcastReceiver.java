/*
 * Broadcast receiver that reads the int extra NOTICE_ID and passes it with the context to
 * ResidentNotificationHelper.clearNotification; a missing extra reads as -1 and clears nothing.
 */
package com.elvono.internet.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @Description: 清除通知广播
 */
public class CloseNoticeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int noticeId = intent.getIntExtra("NOTICE_ID", -1);
        if (noticeId != -1) {
            ResidentNotificationHelper.clearNotification(context, noticeId);
        }

    }
}
