/*
 * Checks H5JSCallbackProcessor, which connects a web page to the SDK through a JS interface on an
 * MgWebview. With the MGSDK bridge, the page opens the SDK store and login screens, and the
 * processor sends each result back as a JS call that has one JSON string argument. With the
 * external (UWP-style) bridge, notify texts are routed to the same caller, and results come back
 * as MG_CallBack and MG_PayBack calls with quoted arguments. setUp points the app at the server
 * used by these tests and waits for SDK init, which the store and login flows need before they
 * run.
 */
package com.mg.usercentersdk.h5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.assi.webview.MgWebview;
import com.mg.usercentersdk.library.R;
import com.mg.usercentersdk.listener.MGLoginListener;
import com.mg.usercentersdk.listener.MGPayListener;
import com.mg.usercentersdk.platform.model.PaymentGoodsInfo;
import com.mg.usercentersdk.platform.model.UserInfo;
import com.mg.usercentersdk.platform.payment.PaymentView;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.widget.WrapperActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import testsupport.Hosts;

@RunWith(RobolectricTestRunner.class)
public class H5JSCallbackProcessorTest {
    Activity activity;

    @Before
    public void setUp() {
        // The SDK host has to be set before init, and the flows below need init to have finished,
        // hence the wait.
        Hosts.pointAppAtServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MGSdkPlatform.getInstance().init(activity, null);
        Hosts.awaitSdkInit();
    }

    /** The README's H5 example, word for word. */
    static H5JSCallbackProcessor readmeExample(final Activity activity) {
        // The web view fills the activity content, so the page is the screen the user sees.
        final MgWebview webview = new MgWebview();
        webview.setCurrentActivity(activity);
        webview.Init(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f, 1f, false);
        webview.setParent((ViewGroup) activity.findViewById(android.R.id.content));

        // The H5 interface type installs the bridge that the page reaches as MGSDK.
        final H5JSCallbackProcessor processor = new H5JSCallbackProcessor(H5JSCallbackProcessor.JS_INTERFACE_TYPE_H5);
        // This caller is how bridge calls reach the SDK, and each SDK listener below passes its
        // result back to the page through the processor.
        processor.h5JSCallbackMgSdk = new IH5JSCallbackMgSdk() {
            @Override
            public void showLogin() {                      // page: MGSDK.OpenMgLogin()
                MGSdkPlatform.getInstance().login(activity, new MGLoginListener() {
                    @Override
                    public void onSuccess(String data) {   // page gets MgWebLoginResult("{...}")
                        UserInfo user = MGSdkPlatform.getInstance().getUserInfo();
                        // The user fields are read from the platform after the SDK login succeeds,
                        // not from the data string.
                        processor.onLoginSuccess(user.getAccount(), user.getId(), user.getToken());
                    }

                    @Override
                    public void onFailed(String message) {
                    }
                });
            }

            @Override
            public void showPayment(String goodsKey, String comment, String callbackId) {
                // page: MGSDK.OpenMgStore('{"goodsKey":..,"callback":..,"comment":..}')
                // and gets each result as MgWebPaymentResult("{...}")
                MGSdkPlatform.getInstance().pay(activity, goodsKey, comment, callbackId, new MGPayListener() {
                    @Override
                    public void onSuccess(String result) {    // "success,..." after the store page closes
                        // Success and failure take the same path, and the result text itself
                        // starts with "success," or "fail,".
                        processor.onPaymentResult(result, callbackId, goodsKey, null, comment, null, null);
                    }

                    @Override
                    public void onFailed(String result) {     // "fail,..."
                        processor.onPaymentResult(result, callbackId, goodsKey, null, comment, null, null);
                    }
                });
            }
        };
        // The interface has to be added before the page loads, so that the page can call it from
        // the start.
        processor.addJavascriptInterface(webview);
        webview.LoadURL("https://h5.sample-game.example/index.html");
        return processor;
    }

    /**
     * Checks that js is a call to function and returns its one argument as a JSON object.
     */
    static JSONObject singleJsonArg(String js, String function) throws JSONException {
        assertTrue(js, js.startsWith(function + "(") && js.endsWith(")"));
        // The argument text is a JS string literal, so it is wrapped in brackets and read as a
        // one-item JSON array, which undoes the escaping; that string is then parsed as the
        // object. For example, f("{\"a\":1}") gives {"a":1}.
        return new JSONObject(new JSONArray("[" + js.substring(function.length() + 1, js.length() - 1) + "]").getString(0));
    }

    @Test
    public void readmeExampleOpensSdkLoginAndStoreAndAnswersThePage() throws Exception {
        H5JSCallbackProcessor processor = readmeExample(activity);
        ShadowWebView page = shadowOf(((MgWebview) processor.webview).getWebview());
        assertEquals("https://h5.sample-game.example/index.html", page.getLastLoadedUrl());
        H5JSCallbackProcessor.H5AppWebviewMgSdkJavascriptInterface mgsdk =
                (H5JSCallbackProcessor.H5AppWebviewMgSdkJavascriptInterface) page.getJavascriptInterface("MGSDK");

        // The comment is stored URL-encoded ("uid 9&x" becomes "uid+9%26x"), and the page later
        // gets it back in that encoded form.
        mgsdk.OpenMgStore("{\"goodsKey\":\"gem_60\",\"callback\":\"cb-7\",\"comment\":\"uid 9&x\"}");
        Intent pay = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(WrapperActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(65540, pay.getIntExtra("function_code", 0));
        PaymentGoodsInfo goods = MGSdkPlatform.getInstance().getPaymentGoodsInfo();
        assertEquals("gem_60", goods.getDigitalGoodsKey());
        assertEquals("uid+9%26x", goods.getComment());
        assertEquals("cb-7", goods.getCallbackId());

        // the store closes with the order unpaid: the page gets the result
        Robolectric.buildActivity(WrapperActivity.class, pay).setup();
        PaymentView store = PaymentView.instance;
        Hosts.await(() -> ((TextView) store.findViewById(R.id.txtPayNum)).getText().length() > 0);
        store.findViewWithTag("mg_sdk_btn_close").performClick();
        // The result is sent back to the page only after the store closes, so the test waits for
        // an evaluated script.
        Hosts.await(() -> page.getLastEvaluatedJavascript() != null);
        JSONObject paid = singleJsonArg(page.getLastEvaluatedJavascript(), "MgWebPaymentResult");
        // Closing before paying produces a "fail," result, sent back with the callback ID as
        // orderKey and the goods key as goodsTag.
        assertEquals("fail,玩家还未完成支付，选择关闭支付窗口", paid.getString("result"));
        assertEquals("cb-7", paid.getString("orderKey"));
        assertEquals("gem_60", paid.getString("goodsTag"));
        assertEquals("uid+9%26x", paid.getString("comment"));

        // a request missing a field is thrown back to the page and opens nothing
        try {
            // A request with only goodsKey makes the JSONException reach the page's caller, and no
            // activity is started.
            mgsdk.OpenMgStore("{\"goodsKey\":\"gem_60\"}");
            fail();
        } catch (JSONException expected) {
        }
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        mgsdk.OpenMgLogin();
        Intent login = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(WrapperActivity.class.getName(), login.getComponent().getClassName());

        // the SDK login finishes: the page gets its result as one JSON string
        UserInfo user = MGSdkPlatform.getInstance().getUserInfo();
        user.setAccount("ann");
        user.setId("42");
        user.setToken("t\"1");
        // Triggering the stored login listener directly stands for an SDK login that completes.
        UserInfoApplication.getInstance().getLoginListener().onSuccess("{}");
        JSONObject result = singleJsonArg(page.getLastEvaluatedJavascript(), "MgWebLoginResult");
        assertEquals("success", result.getString("result"));
        assertEquals("ann", result.getString("account"));
        assertEquals("42", result.getString("userId"));
        // A quote inside the token comes through intact, so the processor escapes its values
        // correctly for both the JSON and the JS string.
        assertEquals("t\"1", result.getString("token"));
    }

    @Test
    public void uwpBridgeTakesExternalNotify() throws Exception {
        final List<String> calls = new ArrayList<>();
        MgWebview webview = new MgWebview();
        webview.setCurrentActivity(activity);
        webview.Init(0, 0, 100, 100, 1f, 1f, false);
        // The default constructor installs the external bridge and not MGSDK.
        H5JSCallbackProcessor processor = new H5JSCallbackProcessor();
        processor.addJavascriptInterface(webview);
        ShadowWebView page = shadowOf(webview.getWebview());
        H5JSCallbackProcessor.H5AppWebviewMgSdkUWPJavascriptInterface external =
                (H5JSCallbackProcessor.H5AppWebviewMgSdkUWPJavascriptInterface) page.getJavascriptInterface("external");
        assertNull(page.getJavascriptInterface("MGSDK"));

        // While h5JSCallbackMgSdk is null, notify does nothing and does not throw.
        external.notify("login");  // no caller yet: dropped
        processor.h5JSCallbackMgSdk = new IH5JSCallbackMgSdk() {
            public void showLogin() { calls.add("login"); }
            public void showPayment(String goodsKey, String comment, String callbackId) {
                calls.add(goodsKey + "|" + comment + "|" + callbackId);
            }
        };
        external.notify("login");
        // Texts other than "login" or a goods JSON object lead to no call.
        external.notify("advertisement");
        // The goods JSON uses capitalised keys, and showPayment receives the key, the comment and
        // the callback ID in that order.
        external.notify("{\"DigitalGoodsKey\":\"gem5\",\"CallbackId\":\"c1\",\"Comment\":\"a b\"}");
        assertEquals(List.of("login", "gem5|a b|c1"), calls);

        // A null argument is written as the text "null" inside quotes.
        processor.onLoginSuccess("ann", null, "t1");
        assertEquals("MG_CallBack(\"ann\",\"null\",\"t1\")", page.getLastEvaluatedJavascript());
        // The four-argument form sends the order, status, callback and signature text to
        // MG_PayBack, each value quoted.
        processor.onPaymentResult("o-1", "0", "cb", "sig");
        assertEquals("MG_PayBack(\"o-1\",\"0\",\"cb\",\"sig\")", page.getLastEvaluatedJavascript());
    }
}
