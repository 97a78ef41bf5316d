/*
 * Thin wrapper over android.util.Log. Its three-argument variants can also mirror a message to a
 * debug log, which is written only when the app info's Debug setting is on.
 */
package com.mg.usercentersdk.util;

import android.util.Log;

import com.mg.usercentersdk.MGSdkPlatform;

public class LogUtil {
    public static final String TAG = "MGAndroidSDK";

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * writeDebug 为 true 时同时写入调试日志（见 WriteDebug）
     */
    public static void i(String tag, String msg, boolean writeDebug) {
        i(tag, msg);
        if (writeDebug) {
            WriteDebug(msg);
        }
    }

    public static void d(String tag, String msg, boolean writeDebug) {
        d(tag, msg);
        if (writeDebug) {
            WriteDebug(msg);
        }
    }

    public static void w(String tag, String msg, boolean writeDebug) {
        Log.w(tag, String.valueOf(msg));
        if (writeDebug) {
            WriteDebug(msg);
        }
    }

    /**
     * 调试日志：只在初始化应答的 Debug 为 "true" 或 "1" 时输出
     */
    public static void WriteDebug(String msg) {
        // Read on every call, so the current Debug value decides each message.
        String debug = MGSdkPlatform.getInstance().getAppInfo().getDebug();
        // Matches "true" in any letter case or exactly "1"; values such as "yes" or "1 " do not
        // enable it.
        if ("true".equalsIgnoreCase(debug) || "1".equals(debug)) {
            Log.d(TAG + "/Debug", String.valueOf(msg));
        }
    }
}
