package com.mg.usercentersdk.assi.webview;

import android.webkit.ValueCallback;

/**
 * H5JSCallbackProcessor 使用的网页视图: 注册 js 接口对象, 并在网页中执行 js。MgWebview 实现此接口。
 */
public interface MgWebViewProxy {

    void addJavascriptInterface(Object object, String name);

    void executeJS(String js, ValueCallback<String> resultReceiver);
}
