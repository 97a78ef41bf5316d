/*
 * Stores WeChat sign-in auth, in its own preferences file per appKey.
 */
package com.mg.usercentersdk.util.store;

import android.content.Context;

/**
 * 微信登录保存的授权信息（按 appKey 分开）
 */
public class MGWeiXinStore extends ProviderAuthStore {
    public MGWeiXinStore(Context context, String appKey) {
        super(context, "mg_sdk_weixin_" + appKey);
    }
}
