// Stand-in for AndroidUtilCode's AppUtils: the running app's versionName from the PackageManager.
package com.blankj.utilcode.util;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    public static String getAppVersionName() {
        Context app = ActivityThread.currentApplication();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
