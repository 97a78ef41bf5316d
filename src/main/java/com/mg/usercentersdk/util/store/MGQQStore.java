/*
 * Stores QQ sign-in auth, in one preferences file per appKey.
 */
package com.mg.usercentersdk.util.store;

import android.content.Context;

/**
 * QQ登录保存的授权信息（按 appKey 分开）
 */
public class MGQQStore extends ProviderAuthStore {
    public MGQQStore(Context context, String appKey) {
        super(context, "mg_sdk_qq_" + appKey);
    }
}
