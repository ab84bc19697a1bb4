/*
 * Shared instance that tracks portrait or landscape and flips the activity's requested
 * orientation. Call init to create it and sync the flag, then start with the activity before
 * toggleScreen, and stop to drop the activity reference. Toggling while stopped does nothing.
 */
package com.belrimex.util.VideoUtil;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * 视频播放的横竖屏切换
 */
public class ScreenSwitchUtils {
    private static ScreenSwitchUtils instance;
    private Activity activity;
    private boolean isPortrait = true;

    public static ScreenSwitchUtils init(Context context) {
        if (instance == null) {
            instance = new ScreenSwitchUtils();
        }
        // Every init resyncs isPortrait from the current configuration, overwriting whatever an
        // earlier toggle left.
        instance.isPortrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        return instance;
    }

    public void start(Activity activity) {
        this.activity = activity;
    }

    public void stop() {
        activity = null;
    }

    public boolean isPortrait() {
        return isPortrait;
    }

    /**
     * 横竖屏切换
     */
    public void toggleScreen() {
        if (activity == null) {
            return;
        }
        // The flag flips before the request, so isPortrait reports the requested orientation even
        // before the activity has rotated.
        isPortrait = !isPortrait;
        activity.setRequestedOrientation(isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
