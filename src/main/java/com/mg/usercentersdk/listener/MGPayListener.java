/*
 * Callback for a payment result, passing data on success or a message on failure.
 */
package com.mg.usercentersdk.listener;

/**
 * 支付结果回调
 */
public interface MGPayListener {
    void onSuccess(String data);

    void onFailed(String message);
}
