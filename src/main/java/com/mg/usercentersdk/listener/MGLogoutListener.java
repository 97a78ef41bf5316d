/*
 * Callback for a logout result, passing data on success or a message on failure.
 */
package com.mg.usercentersdk.listener;

/**
 * 登出结果回调
 */
public interface MGLogoutListener {
    void onSuccess(String data);

    void onFailed(String message);
}
