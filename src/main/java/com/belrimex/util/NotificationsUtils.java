/*
 * Reports whether this app's notifications are switched on. Before API 24, or when no
 * NotificationManager is returned, it answers true without checking.
 */
package com.belrimex.util;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationsUtils {

    /**
     * 系统通知是否开启
     */
    public static boolean isNotificationEnabled(Context context) {
        if (Build.VERSION.SDK_INT < 24) {
            return true;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager == null || manager.areNotificationsEnabled();
    }
}
