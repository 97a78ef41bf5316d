/*
 * The shared base of the per-provider auth stores. Each subclass passes its own preferences file
 * name, and the getter and save read and write that file.
 */
package com.mg.usercentersdk.util.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 第三方登录保存的授权信息（按 appKey 分开）：open id 与 access token
 */
abstract class ProviderAuthStore {
    private static final String KEY_OPEN_ID = "open_id";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    private final SharedPreferences sp;

    ProviderAuthStore(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getOpenId() {
        return sp.getString(KEY_OPEN_ID, null);
    }

    public void save(String openId, String accessToken) {
        // Both values go in one edit, so they are written together. A null value removes its key.
        sp.edit().putString(KEY_OPEN_ID, openId).putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    /** 登出时清除 */
    public void clear() {
        sp.edit().clear().apply();
    }
}
