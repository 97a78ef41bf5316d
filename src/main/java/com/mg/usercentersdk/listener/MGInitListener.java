/*
 * Callback for SDK initialization, passing data on success or a message on failure.
 */
package com.mg.usercentersdk.listener;

/**
 * 初始化结果回调
 */
public interface MGInitListener {
    void onSuccess(String data);

    void onFailed(String message);
}
