/*
 * Runs QQ sign-in. login records the login type and opens the provider's page. onActivityResult
 * saves the returned open id and access token, then hands the open id to ThirdPartyLogin.signIn.
 * logout clears the saved pair and then signs out.
 */
package com.mg.usercentersdk.thirdparty;

import android.content.Intent;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.widget.WrapperActivity;

import signinstub.ProviderSignIn;

/**
 * QQ登录: 从 SDK 界面 (WrapperActivity) 打开 QQ 授权页, 结果经 MGSdkPlatform.onActivityResult 回到
 * 这里; open id 与 access token 存入 MGQQStore, 登出时清除。
 */
public class QQLogin {
    private static final int REQUEST_CODE = 0x5101;
    private static QQLogin _instance = new QQLogin();

    public static QQLogin getInstance() {
        return _instance;
    }

    public void login() {
        // 结果只在登录方式为 QQ 时转到 onActivityResult
        UserInfoApplication.getInstance().setmLoginType(UserInfoApplication.LOGIN_TYPE_QQ);
        ProviderSignIn.signIn(WrapperActivity.getInstance(), UserInfoApplication.LOGIN_TYPE_QQ, REQUEST_CODE);
    }

    public void logout() {
        // The stored open id and token are cleared before the provider sign-out, so they are gone
        // even if that call throws.
        MGSdkPlatform.getInstance().getQQStore().clear();
        ProviderSignIn.signOut(MGSdkPlatform.getInstance().getContext(), UserInfoApplication.LOGIN_TYPE_QQ);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String openId = ProviderSignIn.getAccountId(resultCode, data);
        if (requestCode == REQUEST_CODE && openId != null) {
            // The token is saved before the server login starts, so it stays stored even when that
            // request fails.
            MGSdkPlatform.getInstance().getQQStore().save(openId, ProviderSignIn.getAccessToken(data));
            ThirdPartyLogin.signIn(UserInfoApplication.LOGIN_TYPE_QQ, openId);
        }
    }
}
