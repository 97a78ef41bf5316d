/*
 * Full-screen container that hosts an MgWebview for a store payment page. The constructor builds
 * and attaches the web view once. Each show call reloads it with fresh headers, and closing the
 * page only hides this container, so it can be shown again. Payment outcomes arrive through
 * OnScriptNotify and go to the pay listener held by UserInfoApplication. The host activity must
 * forward onResume, onPause and onDestroy so the web view pauses, resumes and is disposed along
 * with it.
 */
package com.mg.usercentersdk.platform.payment;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mg.usercentersdk.assi.webview.MgWebview;
import com.mg.usercentersdk.listener.MGPayListener;
import com.mg.usercentersdk.util.UserInfoApplication;

import java.util.Hashtable;
import java.util.Map;

/**
 * 支付渠道页: 用 MgWebview 打开商店的支付网页; 支付结果由 OnScriptNotify 交给支付监听。
 */
public class PaymentView_Channel extends FrameLayout {
    MgWebview mgWebview;

    public PaymentView_Channel(Activity activity) {
        super(activity);
        // Fills its parent so the payment page covers the whole screen.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mgWebview = new MgWebview();
        mgWebview.setCurrentActivity(activity);
        mgWebview.Init(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f, 1f, false);
        mgWebview.SetIsNeedCloseButton(true);
        mgWebview.setParent(this);
        mgWebview.setListener(new MgWebview.IListener() {
            @Override
            public void onBeginLoad(String url) {
            }

            @Override
            public void onLoaded(String url) {
            }

            //关闭网页后回到支付方式选择
            @Override
            public void onClose() {
                // Only hides this view; the web view stays created and attached for the next show
                // call.
                setVisibility(GONE);
            }

            @Override
            public boolean onGoback() {
                return false;
            }
        });
    }

    /**
     * 带着 headers 打开商店的支付网页
     */
    public void show(String url, Hashtable<String, String> headers) {
        setVisibility(VISIBLE);
        // Clears the headers from a previous show before adding new ones, so one request's headers
        // never carry into the next; headers must not be null.
        mgWebview.ClearCustomHeader();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            mgWebview.AddCustomHeader(header.getKey(), header.getValue());
        }
        mgWebview.LoadURL(url);
        mgWebview.SetVisibility(true);
    }

    /**
     * 把支付结果交给支付监听
     */
    public void OnScriptNotify(boolean isSuccess, String message) {
        MGPayListener listener = UserInfoApplication.getInstance().getPayListener();
        if (listener == null) {
            // With no pay listener registered, the result is dropped silently.
            return;
        }
        if (isSuccess) {
            listener.onSuccess(message);
        } else {
            listener.onFailed(message);
        }
    }

    //region Life cycle
    //网页只在 onResume/onPause/onDestroy 时需要处理
    public void onStart() {
    }

    //只暂停与恢复本网页: pauseTimers 会暂停进程中所有网页 (包括游戏自己的网页) 的计时器
    public void onResume() {
        mgWebview.getWebview().onResume();
    }

    public void onPause() {
        mgWebview.getWebview().onPause();
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
        // Releases the web view built in the constructor.
        mgWebview.Dispose();
    }
    //endregion
}
