/*
 * Removes a notification by id through the system NotificationManager; only a notification posted
 * with that id and no tag is cancelled.
 */
package com.elvono.internet.notification;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 常驻通知
 */
public class ResidentNotificationHelper {

    /**
     * 清除通知
     */
    public static void clearNotification(Context context, int noticeId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(noticeId);
    }
}
