/*
 * Handles the response of the anti-addiction check that runs after login, through one static
 * callback shared by the login screens. A completed check stores the result and the age in
 * UserInfoApplication, records whether a login now waits on real-name verification, and posts a
 * Message to antiAdditionHandler. A failed request shows the error as a toast.
 * AntiAdditionDialog's constructor consumes and clears the loginWaiting flag set here.
 */
package com.mg.usercentersdk.platform;

import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.assi.AsyncResult;
import com.mg.usercentersdk.assi.XmlParser;
import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.assi.http.HttpRequest;
import com.mg.usercentersdk.platform.model.AntiAdditionInfo;
import com.mg.usercentersdk.util.LogUtil;
import com.mg.usercentersdk.util.UserInfoApplication;

import org.w3c.dom.Element;

/**
 * 登录后的防沉迷查询 (type 20) 的回调, 各登录界面共用。
 * 结果交给 UserInfoApplication.antiAdditionHandler: arg1 为 1 表示可以进入游戏, 2 表示需要实名认证。
 */
public class CommonAntiAddition {
    private static String TAG = "MGAndroidSDK";

    /** 有登录在等实名认证: 认证通过后由 AntiAdditionDialog 通知登录回调 */
    static boolean loginWaiting = false;

    public static HttpRequest.RequestDataCallBack requestDataCallBackIfAnti = new HttpRequest.RequestDataCallBack() {

        @Override
        public void onRequestResult(int requestType, int requestState, Element element, AsyncError e) {
            if (requestState == HttpRequest.REQUEST_SUCCESS) {
                if (requestType == HttpRequest.REQUEST_TYPE_GET_IFANTI && XmlParser.ParseAntiInfo(element).getIsCompleted()) {
                    AntiAdditionInfo antiInfo = MGSdkPlatform.getInstance().getAntiInfo();
                    String isAnti = antiInfo.getAntiResult();
                    LogUtil.i(TAG, "anti request success: " + isAnti);
                    UserInfoApplication.getInstance().setIsAnti(isAnti);
                    UserInfoApplication.getInstance().setAntiAge(antiInfo.getAge());
                    // Message.obtain takes a pooled message, and only arg1 is set on it.
                    Message msg = Message.obtain();
                    // "1": 已实名, 可以进入游戏; 其他: 需要实名认证
                    msg.arg1 = "1".equals(isAnti) ? 1 : 2;
                    // Set before the message is sent, so a dialog that the handler opens in
                    // response sees true when it is built. A passing result also clears a flag
                    // left from an earlier check.
                    loginWaiting = msg.arg1 == 2;
                    UserInfoApplication.getInstance().antiAdditionHandler.sendMessage(msg);
                }
            } else {
                AsyncResult<?> result = new AsyncResult(e);
                Log.d(TAG, "onRequestResult: " + result.getErrorInfo());
                UserInfoApplication.getInstance().setmCallBackMessage(result.getErrorInfo());
                // Uses the platform Context, because this static callback has no dialog or
                // Activity of its own.
                Toast toast = Toast.makeText(MGSdkPlatform.getInstance().getContext(), UserInfoApplication.getInstance().getmCallBackMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    };
}
