// Stand-in for the Allcam surveillance SDK's AllcamSdk: no camera platform; a camera's live URL is the address it is handed.
package com.allcam.surveillance;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AllcamSdk {

    private static final AllcamSdk sInstance = new AllcamSdk();

    private String user;

    public static AllcamSdk getInstance() {
        return sInstance;
    }

    public void updateUserAuth(String user, String password) {
        this.user = user;
    }

    // 在主线程回调：已设置账号且 cameraId 非空时成功，结果就是传入的地址
    public void getCameraLiveUrl(final String cameraId, final ApiCallback<String> callback) {
        final boolean ok = !TextUtils.isEmpty(user) && !TextUtils.isEmpty(cameraId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onResponse(true, 0, cameraId);
                } else {
                    callback.onResponse(false, -1, null);
                }
            }
        });
    }
}
