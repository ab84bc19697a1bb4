/*
 * Singleton that reads the screen width from the application context, plus a static dp-to-pixel
 * converter.
 */
package com.belrimex.util;

import android.content.Context;

import com.belrimex.eatinczmerchant.base.BaseApplication;

public class ScreenUtils {
    private static final ScreenUtils instance = new ScreenUtils();

    public static ScreenUtils getInstance() {
        return instance;
    }

    /**
     * 屏幕宽度（px）
     */
    public int getWidth() {
        return BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 3dp at density
        // 1.5 is 4.5, which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
