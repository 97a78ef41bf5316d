/*
 * Starts a Facebook sign-in through ProviderSignIn and takes its result by request code. The
 * account id goes to ThirdPartyLogin.signIn, which finishes the login with the user center. logout
 * signs out using the SDK context.
 */
package com.mg.usercentersdk.thirdparty;

import android.content.Intent;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.util.LogUtil;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.widget.WrapperActivity;

import java.util.Arrays;

import signinstub.ProviderSignIn;

/**
 * Facebook登录: 从 SDK 界面 (WrapperActivity) 打开授权页, 结果经 MGSdkPlatform.onActivityResult
 * 回到这里; onResume/onPause 报告应用进入/离开前台。
 */
public class FacebookLogin {
    /**
     * Differs from QQ's 0x5101 and Google's 0x5103, so each provider accepts only its own results.
     */
    private static final int REQUEST_CODE = 0x5102;
    private static FacebookLogin _instance = new FacebookLogin();

    public static FacebookLogin getInstance() {
        return _instance;
    }

    public void login(String[] permissions) {
        LogUtil.d(LogUtil.TAG, "facebook login, permissions " + Arrays.toString(permissions));
        // 结果只在登录方式为 FaceBook 时转到 onActivityResult
        UserInfoApplication.getInstance().setmLoginType(UserInfoApplication.LOGIN_TYPE_FACEBOOK);
        // Uses the SDK's WrapperActivity instance to host the sign-in screen.
        ProviderSignIn.signIn(WrapperActivity.getInstance(), UserInfoApplication.LOGIN_TYPE_FACEBOOK, REQUEST_CODE);
    }

    public void logout() {
        ProviderSignIn.signOut(MGSdkPlatform.getInstance().getContext(), UserInfoApplication.LOGIN_TYPE_FACEBOOK);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String userId = ProviderSignIn.getAccountId(resultCode, data);
        // Continues only for a matching request code and a non-null id; any other result is
        // ignored, and the game gets no callback.
        if (requestCode == REQUEST_CODE && userId != null) {
            ThirdPartyLogin.signIn(UserInfoApplication.LOGIN_TYPE_FACEBOOK, userId);
        }
    }

    public void onResume() {
        ProviderSignIn.activateApp();
    }

    public void onPause() {
        ProviderSignIn.deactivateApp();
    }
}
