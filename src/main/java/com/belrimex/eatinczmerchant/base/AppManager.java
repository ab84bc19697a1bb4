/*
 * Keeps a process-wide list of live activities so all of them can be closed at once. BaseActivity
 * adds each activity in onCreate and removes it in onDestroy.
 */
package com.belrimex.eatinczmerchant.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈管理
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 关闭所有 Activity 退出应用
     */
    public void exitApp() {
        // Loops over a copy so that removals from the stack during finishing cannot disturb the
        // loop.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing also drops activities that were already finishing; their later removeActivity
        // call simply finds nothing.
        activityStack.clear();
    }
}
