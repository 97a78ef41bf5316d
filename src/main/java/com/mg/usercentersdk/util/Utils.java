/*
 * Static helpers that read state from an Activity or Context: screen orientation and size,
 * manifest meta-data and network connectivity. It also checks a string for Han characters.
 */
package com.mg.usercentersdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;

public class Utils {

    /**
     * 当前屏幕方向：Configuration.ORIENTATION_PORTRAIT(1) 或 ORIENTATION_LANDSCAPE(2)
     */
    public static int getScreenOritation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * 读取 manifest 中的 meta-data。aapt 会把数字样式的值存为整数，所以用 get 取出再转成文本；
     * 没有该项时返回 null。
     */
    public static String getMeteDataByKey(Activity activity, String key) {
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all.
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return null;
            }
            Object value = metaData.get(key);
            // For example, a value written as 12345 comes back as an Integer and is returned as
            // "12345".
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 屏幕宽高（像素）：{宽, 高}
     */
    public static int[] getDeviceScreen(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Sizes follow the current orientation, so width and height swap when the device rotates.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, which also gives false.
        return info != null && info.isConnected();
    }

    /**
     * 是否含有汉字
     */
    public static boolean isChinese(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Stops at the first Han code point; for example, "ab中" returns true at index 2, and
            // an empty string returns false.
            if (Character.UnicodeScript.of(str.codePointAt(i)) == Character.UnicodeScript.HAN) {
                return true;
            }
        }
        return false;
    }
}
