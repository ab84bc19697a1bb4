/*
 * Holds an activity and a url; showSharePopupWindow sends a plain-text ACTION_SEND intent through
 * a system chooser.
 */
package com.belrimex.util;

import android.app.Activity;
import android.content.Intent;

import com.belrimex.eatinczmerchant.R;

/**
 * 分享：用系统分享面板分享应用名和链接
 */
public class ShareUtil {
    private final Activity activity;
    private final String url;

    public ShareUtil(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    public void showSharePopupWindow() {
        // A null or empty url shares only the app name; otherwise a space separates the name from
        // the url.
        String text = activity.getString(R.string.app_name) + (url == null || url.length() == 0 ? "" : " " + url);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
