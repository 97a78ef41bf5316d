/*
 * Callback for the anti-addiction result. onSuccess receives JSON with isAnti and age, and
 * onFailed receives a message.
 */
package com.mg.usercentersdk.listener;

/**
 * 防沉迷结果回调
 */
public interface MGAntiAdditionListener {
    void onSuccess(String data);

    void onFailed(String message);
}
