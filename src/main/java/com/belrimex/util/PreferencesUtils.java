/*
 * Thin wrappers over SharedPreferences. Booleans go to the default preferences of the given
 * context, while strings go to a named private file opened through the application context;
 * LocalData reads LastLogin from such a file.
 */
package com.belrimex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belrimex.eatinczmerchant.base.BaseApplication;

public class PreferencesUtils {

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // commit writes synchronously and blocks the calling thread until the disk write ends.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static String getStringPreferences(String prefsName, String key, String defValue) {
        return prefs(prefsName).getString(key, defValue);
    }

    /**
     * value 为 null 时删除该项
     */
    public static void setStringPreferences(String prefsName, String key, String value) {
        SharedPreferences.Editor editor = prefs(prefsName).edit();
        // Removing the key makes later reads return the caller's default value instead of a stored
        // one.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

    private static SharedPreferences prefs(String prefsName) {
        return BaseApplication.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
}
