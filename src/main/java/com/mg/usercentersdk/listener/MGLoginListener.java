/*
 * Callback for a login result. AntiAdditionDialog also calls onSuccess for a login that waited on
 * verification.
 */
package com.mg.usercentersdk.listener;

/**
 * 登录结果回调
 */
public interface MGLoginListener {
    void onSuccess(String data);

    void onFailed(String message);
}
