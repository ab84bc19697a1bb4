/*
 * Sets up process-wide services when the app starts and gives helpers without a Context a way to
 * reach the application context and the current process name. onCreate stores the context first,
 * then initializes the Universal Image Loader singleton with its default configuration and starts
 * RongIM. getContext returns null until onCreate has run.
 */
package com.belrimex.eatinczmerchant.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongIM;

import java.util.List;

public class BaseApplication extends Application {
    /**
     * Written only in onCreate; read through getContext.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context outlives any activity, so keeping it in a static field does not
        // hold a screen in memory.
        context = getApplicationContext();
        // The singleton must be initialized here before BaseFragment.getImageLoader hands it out
        // for display calls.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Application.onCreate runs once in every process the app starts, so this init runs in
        // each of them.
        RongIM.init(this);
    }

    /**
     * 应用上下文，供无 Context 的工具类使用
     */
    public static Context getContext() {
        return context;
    }

    /**
     * 当前进程名
     */
    public static String getCurProcessName(Context context) {
        // Looks for this pid among the running processes; when the service, the list or a match is
        // missing, it falls back to the manifest process name and then to the package name.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        String name = context.getApplicationInfo().processName;
        // A null manifest process name means the default process, which is named after the
        // package.
        return name != null ? name : context.getPackageName();
    }
}
