/*
 * Starts a Google sign-in through ProviderSignIn. When the matching activity result brings an
 * account id, it passes that id to ThirdPartyLogin.signIn to log in to the user center. logout
 * signs out using the SDK context.
 */
package com.mg.usercentersdk.thirdparty;

import android.content.Intent;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.widget.WrapperActivity;

import signinstub.ProviderSignIn;

/**
 * Google登录: 从 SDK 界面 (WrapperActivity) 打开登录页, 结果经 MGSdkPlatform.onActivityResult 回到这里。
 */
public class GoogleLogin {
    /**
     * Request code 0x5103 keeps Google results apart from QQ and Facebook ones.
     */
    private static final int REQUEST_CODE = 0x5103;
    private static GoogleLogin _instance = new GoogleLogin();

    public static GoogleLogin getInstance() {
        return _instance;
    }

    public void login() {
        // 结果只在登录方式为 Google 时转到 onActivityResult
        UserInfoApplication.getInstance().setmLoginType(UserInfoApplication.LOGIN_TYPE_GOOGLE);
        ProviderSignIn.signIn(WrapperActivity.getInstance(), UserInfoApplication.LOGIN_TYPE_GOOGLE, REQUEST_CODE);
    }

    public void logout() {
        ProviderSignIn.signOut(MGSdkPlatform.getInstance().getContext(), UserInfoApplication.LOGIN_TYPE_GOOGLE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String accountId = ProviderSignIn.getAccountId(resultCode, data);
        // A null account id or a different request code ends here, with no login callback.
        if (requestCode == REQUEST_CODE && accountId != null) {
            ThirdPartyLogin.signIn(UserInfoApplication.LOGIN_TYPE_GOOGLE, accountId);
        }
    }
}
