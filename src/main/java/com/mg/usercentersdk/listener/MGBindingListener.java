/*
 * Callback for an account binding result, passing data on success or a message on failure.
 */
package com.mg.usercentersdk.listener;

/**
 * 绑定结果回调
 */
public interface MGBindingListener {
    void onSuccess(String data);

    void onFailed(String message);
}
