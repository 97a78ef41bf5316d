/*
 * Holds only the Activity given at construction, with no other state or behavior.
 */
package com.mg.usercentersdk.platform;

import android.app.Activity;

/**
 * 第三方登录的视图入口。登录图标由 LoginDialog.initThridView 放进对话框, 这里只保存 Activity。
 */
public class LoginView_ThirdLogin {
    private Activity mActivity;

    public LoginView_ThirdLogin(Activity activity) {
        mActivity = activity;
    }
}
