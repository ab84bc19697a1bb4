/*
 * Process-wide singleton that rebuilds the user on every call: getUserInfo reads the LastLogin
 * JSON from the account preferences file and parses it with a new Gson. A missing entry or
 * malformed JSON yields null.
 */
package com.belrimex.eatinczmerchant.mod;

import com.belrimex.util.PreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * 当前登录信息，每次从保存的 LastLogin 读取
 */
public class LocalData {
    private static final LocalData instance = new LocalData();

    public static LocalData getInstance() {
        return instance;
    }

    public UserInfo getUserInfo() {
        String json = PreferencesUtils.getStringPreferences("com.belrimex.eat.accountmanager", "LastLogin", null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, UserInfo.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
