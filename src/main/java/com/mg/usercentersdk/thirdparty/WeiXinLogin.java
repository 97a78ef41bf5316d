/*
 * Runs WeChat sign-in through a listener rather than a request code. The listener saves the open
 * id and access token, then calls ThirdPartyLogin.signIn. logout clears that saved pair before
 * signing out.
 */
package com.mg.usercentersdk.thirdparty;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.widget.WrapperActivity;

import signinstub.ProviderSignIn;

/**
 * 微信登录: 微信的授权结果直接回调 (不经 onActivityResult); open id 与 access token 存入
 * MGWeiXinStore, 登出时清除。
 */
public class WeiXinLogin {
    // ThirdLoginList 里微信的 Id, 同时作为登录方式
    private static final String LOGIN_TYPE_WEIXIN = "WeiXin";
    private static WeiXinLogin _instance = new WeiXinLogin();

    public static WeiXinLogin getInstance() {
        return _instance;
    }

    public void login() {
        // Set before signIn so the current login type is already WeiXin when the listener fires.
        UserInfoApplication.getInstance().setmLoginType(LOGIN_TYPE_WEIXIN);
        ProviderSignIn.signIn(WrapperActivity.getInstance(), LOGIN_TYPE_WEIXIN, new ProviderSignIn.Listener() {
            @Override
            public void onSignIn(String openId, String accessToken) {
                // Saved before the server login, so the pair stays stored even if the user center
                // rejects it.
                MGSdkPlatform.getInstance().getWeiXinStore().save(openId, accessToken);
                ThirdPartyLogin.signIn(LOGIN_TYPE_WEIXIN, openId);
            }
        });
    }

    public void logout() {
        MGSdkPlatform.getInstance().getWeiXinStore().clear();
        ProviderSignIn.signOut(MGSdkPlatform.getInstance().getContext(), LOGIN_TYPE_WEIXIN);
    }
}
