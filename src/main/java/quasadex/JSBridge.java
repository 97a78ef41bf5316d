/*
 * Static bridge between the game's JavaScript and Android: JS calls these static methods, which
 * read or change shared static state and answer through ExportJavaFunction.CallBackToJS under a
 * named callback. mMainActivity must be set before any method that touches it runs, and
 * MainActivity.onCreate sets it. Work on views and the SDK is posted to m_Handler, so it runs on
 * the main thread whatever thread the JS call arrives on. apiUrl and resourceUrl are stored by
 * MainActivity.httpBack and echoed by httpApiData, and userJson keeps the last login so
 * getLoginInfo can replay it when isSkipLogin is set.
 */
package quasadex;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.listener.MGLoginListener;
import com.mg.usercentersdk.listener.MGPayListener;
import com.yy.nbalqsj.BuildConfig;

import java.io.File;
import java.io.IOException;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class JSBridge {

    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());
    public static MainActivity mMainActivity = null;
    /**
     * Set by reLogin; when true and a login is cached, getLoginInfo replays it instead of opening
     * the SDK login.
     */
    public static boolean isSkipLogin = false;
    /**
     * Null until the first successful SDK login; kept only in memory.
     */
    public static JSONObject userJson = null;
    /**
     * Both stay empty until MainActivity.httpBack stores the API-data reply.
     */
    public static String apiUrl = "";
    public static String resourceUrl = "";

    public static void hideSplash() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted because the dialog may only be touched on the main thread.
                mMainActivity.mSplashDialog.dismissSplash();
            }
        });
    }

    public static void onStart() {
        // The payload is empty; MainActivity calls this only once the engine is loaded.
        ExportJavaFunction.CallBackToJS(JSBridge.class, "onStart", "");
    }

    /**
     * The puts run in order, so a JSONException skips every key after the failing one, and the
     * partial object is still returned.
     */
    public static String httpApiData() {
        JSONObject object = new JSONObject();
        try {
            object.put("resourceUrl", resourceUrl);
            object.put("apiUrl", apiUrl);
            object.put("version_name", BuildConfig.VERSION_NAME);
            object.put("version_code", BuildConfig.VERSION_CODE);
            object.put("uniqueId", UniqueIdHelper.getUniqueId(mMainActivity));
            object.put("packageName", mMainActivity.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("0", "httpApiData: " + object.toString());
        return object.toString();
    }

    /**
     * false tells JS to start the login again; true only records the flag for getLoginInfo.
     */
    public static void reLogin(boolean skipLogin) {
        Log.d("0", "reLogin: " + skipLogin);
        isSkipLogin = skipLogin;
        if (!isSkipLogin) {
            ExportJavaFunction.CallBackToJS(JSBridge.class, "reLogin", "");
        }
    }

    /**
     * Reports through onCopyCode: "0" when checkPermission fails, "1" when the clip was set, "2"
     * when no clipboard service exists.
     */
    public static void copyTextToClipboard(final String text) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                int result = 0;
                // Reads the permission state at call time; code 24 is the request code
                // MainActivity.onRequestPermissionsResult handles for this check.
                if (MainActivity.checkPermission()) {
                    ClipboardManager myClipboard = (ClipboardManager) mMainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (myClipboard != null) {
                        myClipboard.setPrimaryClip(ClipData.newPlainText("label", text));
                        result = 1;
                    } else {
                        result = 2;
                    }
                }
                ExportJavaFunction.CallBackToJS(JSBridge.class, "onCopyCode", String.valueOf(result));
            }
        });
    }

    public static void getLoginInfo() throws JSONException {
        Log.d("0", "getLoginInfo: " + isSkipLogin);
        if (isSkipLogin && userJson != null) {
            // This changes the cached object itself, so the flag stays in userJson for every later
            // reply.
            userJson.put("isSkipLogin", true);
            ExportJavaFunction.CallBackToJS(JSBridge.class, "onLoginSuccess", userJson.toString());
        } else {
            m_Handler.post(new Runnable() {
                @Override
                public void run() {
                    MGSdkPlatform.getInstance().login(mMainActivity, new MGLoginListener() {
                        @Override
                        public void onSuccess(String msg) {
                            Log.d("1", "登录成功");
                            try {
                                // The reply must hold userId and token; if either is missing the
                                // JSONException skips both the caching and the callback to JS.
                                JSONObject rootObject = new JSONObject(msg);
                                String userid = rootObject.getString("userId");
                                String token = rootObject.getString("token");
                                // Logs only whether the token is empty, not the token.
                                Log.d("1", "userId===" + userid + ";hasToken=" + !token.isEmpty());
                                userJson = rootObject;
                                ExportJavaFunction.CallBackToJS(JSBridge.class, "onLoginSuccess", rootObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String msg) {
                            // JS gets no callback on failure, only this log line.
                            Log.d("1", "登录失败;msg===" + msg);
                        }
                    });
                }
            });
        }
    }

    /**
     * Only logs the data; nothing is stored.
     */
    public static void setRoleInfo(String data) {
        Log.d("0", "RoleInfo "+data);
    }

    /**
     * goodsKey is a JSON string with goodsKey, callbackId and comment. A parse error keeps the
     * fields read before it, e.g. {"goodsKey":"a","callbackId":"b"} gives "a", "b" and an empty
     * comment, and the pay call is still made.
     */
    public static void pay(String goodsKey) {
        Log.d("0", "payTap-- " + goodsKey);
        String parsedGoodsKey = "";
        String parsedComment = "";
        String parsedCallbackId = "";
        try {
            JSONObject jsonObject = new JSONObject(goodsKey);
            parsedGoodsKey = jsonObject.getString("goodsKey");
            parsedCallbackId = jsonObject.getString("callbackId");
            parsedComment = jsonObject.getString("comment");
        } catch (JSONException e) {
            Log.e("0", "pay: " + e.toString());
        }
        // Final copies so the anonymous Runnable can capture them.
        final String finalGoodsKey = parsedGoodsKey;
        final String finalCallbackId = parsedCallbackId;
        final String finalComment = parsedComment;
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // The SDK takes goods key, comment and callback id in that order, not the order
                // they were parsed in.
                MGSdkPlatform.getInstance().pay(mMainActivity, finalGoodsKey, finalComment, finalCallbackId, new MGPayListener() {
                    @Override
                    public void onSuccess(String msg) {

                    }

                    @Override
                    public void onFailed(String msg) {

                    }
                });
            }
        });
    }

    public static void clearAppCache() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // With no ActivityManager it falls back to the "pm clear" shell command.
                ActivityManager am = (ActivityManager) mMainActivity.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    am.clearApplicationUserData();
                } else {
                    clearAppUserData(mMainActivity.getPackageName());
                }
            }
        });

    }

    public static Process clearAppUserData(String packageName) {
        return execRuntimeProcess("pm clear " + packageName);
    }

    /**
     * Returns null when exec throws IOException; the process is started but never waited on.
     */
    public static Process execRuntimeProcess(String command) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return process;
    }

    /**
     * Deletes depth first and stops at the first child that fails, leaving the remaining entries.
     * A file or an empty directory goes straight to delete.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public static void setFontColor(final String color) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Color.parseColor throws IllegalArgumentException inside the posted Runnable on a
                // string it cannot parse.
                mMainActivity.mSplashDialog.setFontColor(Color.parseColor(color));
            }
        });
    }

    public static void showTips(final String text) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                mMainActivity.mSplashDialog.showTips(text);
            }
        });
    }

    public static void bgColor(final String color) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Only this splash method checks the dialog for null.
                if (mMainActivity.mSplashDialog != null)
                    mMainActivity.mSplashDialog.setBackgroundColor(Color.parseColor(color));
            }
        });
    }

    public static void loading(final double percent) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // The cast truncates, e.g. 57.9 shows as 57.
                mMainActivity.mSplashDialog.setPercent((int) percent);
            }
        });
    }

    public static void showTextInfo(final boolean visible) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                mMainActivity.mSplashDialog.showTextInfo(visible);
            }
        });
    }
}
