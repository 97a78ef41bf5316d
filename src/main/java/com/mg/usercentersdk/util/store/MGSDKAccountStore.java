/*
 * Keeps the sign-in history for one appKey as a JSON array string under one key of a preferences
 * file. It reads the history back as names, passwords, types or UserBean entries. Every read
 * parses the stored string again, and every write rebuilds the whole array. The same file holds
 * the last user id and the device id, while the static pair works on one file shared by all
 * appKeys.
 */
package com.mg.usercentersdk.util.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.mg.usercentersdk.platform.model.UserBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机保存的登录账号（按 appKey 分开），最近保存的在最前面；另存设备 id 和最后登录的用户 id。
 */
public class MGSDKAccountStore {
    private static final String PREFERENCE_NAME = "mg_sdk_preference";
    private static final String KEY_ACCOUNTS = "accounts";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * This is the per-appKey file; the static methods never use it.
     */
    private final SharedPreferences sp;

    public MGSDKAccountStore(Context context, String appKey) {
        sp = context.getSharedPreferences("mg_sdk_accounts_" + appKey, Context.MODE_PRIVATE);
    }

    /**
     * 账号按 {account, pwd, type, userId} 存成 JSON 数组
     */
    private JSONArray readAccounts() {
        try {
            // A missing value parses as an empty array. Unreadable JSON is also treated as no
            // accounts, so the next save overwrites it.
            return new JSONArray(sp.getString(KEY_ACCOUNTS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private JSONObject findAccount(String account) {
        JSONArray accounts = readAccounts();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject item = accounts.optJSONObject(i);
            // The first entry with that name wins. saveAccount keeps names unique, so there is at
            // most one.
            if (item != null && item.optString("account").equals(account)) {
                return item;
            }
        }
        return null;
    }

    public String[] getAccountList() {
        JSONArray accounts = readAccounts();
        String[] list = new String[accounts.length()];
        for (int i = 0; i < accounts.length(); i++) {
            list[i] = accounts.optJSONObject(i).optString("account");
        }
        return list;
    }

    /** 没有该账号时返回 "" */
    public String getAccountPwd(String account) {
        JSONObject item = findAccount(account);
        // optString also gives "" when the field is missing.
        return item == null ? "" : item.optString("pwd");
    }

    /** 没有该账号时返回 "" */
    public String getAccountType(String account) {
        JSONObject item = findAccount(account);
        return item == null ? "" : item.optString("type");
    }

    /**
     * 保存账号并放到最前面（已有的同名账号被替换）；同时记下最后登录的用户 id。空账号不保存。
     */
    public void saveAccount(String account, String pwd, String type, String userId) {
        if (account == null || account.isEmpty()) {
            return;
        }
        // The new entry is built first so that it lands at index 0. The old entries follow in
        // their order, minus any with the same name: saving "a" over [b, a] gives [a, b].
        JSONArray accounts = new JSONArray();
        try {
            JSONObject item = new JSONObject();
            item.put("account", account);
            item.put("pwd", pwd == null ? "" : pwd);
            item.put("type", type == null ? "" : type);
            item.put("userId", userId == null ? "" : userId);
            accounts.put(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray old = readAccounts();
        for (int i = 0; i < old.length(); i++) {
            JSONObject item = old.optJSONObject(i);
            // This also drops any entries that are not JSON objects.
            if (item != null && !item.optString("account").equals(account)) {
                accounts.put(item);
            }
        }
        // The list and the user id go in one edit. A null userId removes the stored one, so
        // getUserId then returns null.
        sp.edit().putString(KEY_ACCOUNTS, accounts.toString())
                .putString(KEY_USER_ID, userId)
                .apply();
    }

    /**
     * Removes every entry with that name; the last user id is left unchanged.
     */
    public void deleteAccount(String account) {
        JSONArray accounts = new JSONArray();
        JSONArray old = readAccounts();
        for (int i = 0; i < old.length(); i++) {
            JSONObject item = old.optJSONObject(i);
            if (item != null && !item.optString("account").equals(account)) {
                accounts.put(item);
            }
        }
        sp.edit().putString(KEY_ACCOUNTS, accounts.toString()).apply();
    }

    /**
     * 登录历史（账号与密码），顺序同 getAccountList
     */
    public List<UserBean> queryUserBean() {
        List<UserBean> list = new ArrayList<>();
        JSONArray accounts = readAccounts();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject item = accounts.optJSONObject(i);
            list.add(new UserBean(item.optString("account"), item.optString("pwd")));
        }
        return list;
    }

    /** 最后保存的账号的用户 id，没有时为 null */
    public String getUserId() {
        return sp.getString(KEY_USER_ID, null);
    }

    public String getDeviceId() {
        return sp.getString(KEY_DEVICE_ID, null);
    }

    public void setDeviceId(String deviceId) {
        sp.edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    /**
     * 不区分 appKey 的全局设置，例如登出标记 com.mg.logout；没有时返回 null
     */
    public static String getPreference(Context context, String key) {
        // Every appKey's store shares this file, so a key set here is seen whatever appKey is in
        // use.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setPreference(Context context, String key, String value) {
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
