/*
 * Shows a short toast with the application context, so callers need no Activity, from any thread.
 * Nothing is shown when the context or the message is null.
 */
package com.belrimex.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belrimex.eatinczmerchant.base.BaseApplication;

/**
 * 不需要 Context 的 Toast，用应用的 Context 显示
 */
public class CustomToast {

    public static void show(final String msg) {
        final Context context = BaseApplication.getContext();
        if (context == null || msg == null) {
            return;
        }
        // Toast must be made on a Looper thread, so background callers hand the work to the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
