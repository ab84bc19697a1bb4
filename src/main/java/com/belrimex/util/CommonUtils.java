/*
 * Static helpers for JSON parsing with a chosen date pattern and for runtime permission checks.
 * isVoicePermission routes through getPermisein with the application context.
 */
package com.belrimex.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.belrimex.eatinczmerchant.base.BaseApplication;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CommonUtils {

    /**
     * 按 type 解析 json，失败返回 null
     */
    public static Object fromJson(String json, Type type, String datePattern) {
        if (json == null) {
            return null;
        }
        try {
            // A new Gson is built on each call so that datePattern applies. Syntax or type
            // mismatches raise JsonParseException subclasses and return null, the same as null
            // input.
            return new GsonBuilder().setDateFormat(datePattern).create().fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * 是否已获得某项权限
     */
    public static boolean getPermisein(Context context, String permission) {
        // Below API 23 permissions are granted at install, so the check is skipped and true is
        // returned.
        return Build.VERSION.SDK_INT < 23 || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否已获得录音权限
     */
    public static boolean isVoicePermission() {
        return getPermisein(BaseApplication.getContext(), Manifest.permission.RECORD_AUDIO);
    }
}
