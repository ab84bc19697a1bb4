/*
 * Forwards each arriving push notification as an in-app broadcast with the action that
 * HomeFragment registers for, so that screen can refresh its unread badge. isAppRunned separately
 * checks whether a package owns a running task.
 */
package com.belrimex.eatinczmerchant.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.util.List;

public class NotificationReceiver extends PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {
        Intent conversationIntent = new Intent();
        conversationIntent.setAction("com.belrimex.eatinczmerchant.PushNotificationMessage");
        context.sendBroadcast(conversationIntent);
        // The broadcast is sent before returning, so listeners are notified whatever the push
        // library then does with this return value.
        return false;
    }


    /**
     * 检查APP是否运行
     */
    public static boolean isAppRunned(Context context, String packageName) {
        // Asks for up to 1000 running tasks. The result is true only when one task has both its
        // top and base activity in the given package; an empty list gives false.
        ActivityManager acManager = (ActivityManager) context
                .getSystemService(context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = acManager
                .getRunningTasks(1000);
        boolean isAppRunning = false;
        for (int i = 0; i < taskList.size(); i++) {
            if (taskList.get(i).topActivity.getPackageName()
                    .equals(packageName)
                    && taskList.get(i).baseActivity.getPackageName().equals(
                    packageName)) {
                isAppRunning = true;
                // The first matching task settles the answer, so the remaining tasks are not
                // checked.
                break;
            }
        }
        return isAppRunning;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage pushNotificationMessage) {
        return true;
    }
}
