/*
 * Finishes every third-party sign-in by sending the provider's id to the user center. On failure
 * it records the error, shows it in a toast and stops. On success it stores the account with an
 * empty password and parses the user info. If that info is complete, it fills UserInfoApplication
 * with the id, token, name and callback JSON, marks the user logged in and starts the
 * anti-addiction query. The query's result reaches loginHandler on the main thread, which reports
 * success or shows the anti-addiction dialog and then closes the sign-in screen.
 */
package com.mg.usercentersdk.thirdparty;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.assi.AsyncResult;
import com.mg.usercentersdk.assi.XmlParser;
import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.assi.http.HttpRequest;
import com.mg.usercentersdk.platform.CommonAntiAddition;
import com.mg.usercentersdk.platform.model.UserInfo;
import com.mg.usercentersdk.util.LogUtil;
import com.mg.usercentersdk.util.ResourceManager;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.widget.WrapperActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * 第三方登录的共同收尾: 用服务商给的账号 id 登录用户中心, 然后和账号登录一样结束
 * (ParseUserInfo 存账号, 登录状态, 防沉迷查询, 登录回调, 关闭登录界面)。
 */
class ThirdPartyLogin {
    private static final String TAG = "MGAndroidSDK";

    /**
     * loginType 即 ThirdLoginList 的 Id (QQ, WeiXin, FaceBook, Google), 作为 tag 发给服务器;
     * 发起登录时已设为当前登录方式。
     */
    static void signIn(String loginType, String openId) {
        LogUtil.i(TAG, loginType + " 授权完成");
        HttpRequest.getInstance().doRequestThirdpartyLogin(loginType, openId, new HttpRequest.RequestDataCallBack() {
            @Override
            public void onRequestResult(int requestType, int requestState, Element element, AsyncError e) {
                Activity activity = MGSdkPlatform.getInstance().getActivity();
                if (requestState != HttpRequest.REQUEST_SUCCESS) {
                    // Wrapping the error gives one getErrorInfo text, used for the log line, the
                    // stored callback message and the toast.
                    AsyncResult<?> result = new AsyncResult(e);
                    Log.d(TAG, "onRequestResult: " + result.getErrorInfo());
                    UserInfoApplication.getInstance().setmCallBackMessage(result.getErrorInfo());
                    Toast.makeText(activity, result.getErrorInfo(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // 第三方账号没有密码: 账号存储里记下服务器给的账号名和这次的登录方式
                UserInfoApplication.getInstance().setAccountId(element.getAttribute("Account"));
                UserInfoApplication.getInstance().setPassword("");
                // An incomplete result ends the callback with no toast, no listener call and no
                // change to the sign-in screen.
                if (XmlParser.ParseUserInfo(element).getIsCompleted()) {
                    UserInfo userInfo = MGSdkPlatform.getInstance().getUserInfo();
                    JSONObject callbackJson = new JSONObject();
                    try {
                        // The keys userId, token and userName are what the login listener later
                        // receives through getmCallBackData.
                        callbackJson.put("userId", userInfo.getId());
                        callbackJson.put("token", userInfo.getToken());
                        callbackJson.put("userName", userInfo.getAccount());
                    } catch (JSONException exception) {
                        // A failed put leaves only the keys added so far, and the login still
                        // proceeds.
                        exception.printStackTrace();
                    }
                    LogUtil.i(TAG, loginType + " login success");
                    UserInfoApplication.getInstance().setUserID(userInfo.getId());
                    UserInfoApplication.getInstance().setUserToken(userInfo.getToken());
                    UserInfoApplication.getInstance().setUserLoginName(userInfo.getAccount());
                    UserInfoApplication.getInstance().setmCallBackData(callbackJson.toString());
                    UserInfoApplication.getInstance().setLogin(true);
                    //反沉迷查询结果交给loginHandler处理
                    UserInfoApplication.getInstance().antiAdditionHandler = loginHandler;
                    HttpRequest.getInstance().doRequestIfAnti(CommonAntiAddition.requestDataCallBackIfAnti);
                }
            }
        });
    }

    /** 0 和 1: 登录成功回调; 2: 弹出反沉迷对话框。之后都关闭登录界面。 */
    private static final Handler loginHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper, so the toast, the dialog and finish happen on the UI
            // thread, whichever thread posted the message.
            Activity activity = MGSdkPlatform.getInstance().getActivity();
            WrapperActivity loginScreen = WrapperActivity.getInstance();
            if (msg.arg1 == 0 || msg.arg1 == 1) {
                Toast toast = Toast.makeText(activity, activity.getResources().getString(ResourceManager.mg_sdk_login_success), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (UserInfoApplication.getInstance().getLoginListener() != null) {
                    // The listener receives the JSON string stored during signIn.
                    UserInfoApplication.getInstance().getLoginListener().onSuccess(UserInfoApplication.getInstance().getmCallBackData());
                }
            } else if (msg.arg1 == 2) {
                // An arg1 other than 0, 1 or 2 skips both branches but still closes the sign-in
                // screen.
                MGSdkPlatform.getInstance().antiAdditionDialog(activity);
            }
            // 先关闭登录对话框, 再结束承载它的 WrapperActivity
            loginScreen.getSignInScreen().dismiss();
            loginScreen.finish();
        }
    };
}
