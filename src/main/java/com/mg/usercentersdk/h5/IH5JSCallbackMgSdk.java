package com.mg.usercentersdk.h5;

/**
 * 由 H5JSCallbackProcessor 的调用方提供: 网页请求登录或支付时, 交给调用方打开 SDK 的登录与支付界面。
 */
public interface IH5JSCallbackMgSdk {

    void showLogin();

    void showPayment(String digitalGoodsKey, String comment, String callbackId);
}
