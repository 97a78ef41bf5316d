/*
 * Connects a WebView page to the SDK in both directions. addJavascriptInterface picks one of two
 * bridge objects by jsInterfaceType, registers it with the webview under MGSDK or external, and
 * remembers the webview. Calls from the page parse their input and forward login and payment
 * requests to h5JSCallbackMgSdk. Results go the other way: the public onLoginSuccess and
 * onPaymentResult methods delegate to the chosen bridge, which writes a script call with escaped
 * string arguments and runs it in the webview.
 */
package com.mg.usercentersdk.h5;

import android.util.Log;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.assi.webview.MgWebViewProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class H5JSCallbackProcessor {
    private static final String TAG = "H5JSCallbackProcessor";

    /**
     * Selects which bridge addJavascriptInterface installs; the no-argument constructor picks the
     * UWP value.
     */
    public static int JS_INTERFACE_TYPE_UWP = 1;
    public static int JS_INTERFACE_TYPE_H5 = 2;

    public H5JSCallbackProcessor(int jsInterfaceType) {
        this.jsInterfaceType = jsInterfaceType;
    }

    public H5JSCallbackProcessor() {
        jsInterfaceType = JS_INTERFACE_TYPE_UWP;
    }

    /**
     * Callbacks the SDK drives through the selected bridge to report results back into the page;
     * each bridge turns only one of the two payment overloads into a script call.
     */
    interface IMgSdkJavascriptInterface {

        void onLoginSuccess(String account, String userId, String userLoginID);

        void onPaymentResult(String orderId, String code, String callbackInfo,
                             String signData);

        void onPaymentResult(String result, String orderKey, String goodsTag,
                             String goodsNum, String comment, String goodsName, String eventType);
    }

    /**
     * Bridge registered under the name MGSDK; its annotated methods are what the page can call,
     * and page requests are handed to h5JSCallbackMgSdk, ignored when it is null.
     */
    class H5AppWebviewMgSdkJavascriptInterface implements IMgSdkJavascriptInterface {

        @android.webkit.JavascriptInterface
        public void OpenMgLogin() {
            if (h5JSCallbackMgSdk != null)
                h5JSCallbackMgSdk.showLogin();
        }

        @android.webkit.JavascriptInterface
        public void OpenMgStore(String jsonStr) throws JSONException {
            // getString throws JSONException when a key is missing, which propagates to the page's
            // call before any payment starts.
            JSONObject jsonObject = new JSONObject(jsonStr);
            String digitalGoodsKey = jsonObject.getString("goodsKey");
            String callbackId = jsonObject.getString("callback");
            String comment = jsonObject.getString("comment");
            try {
                // The comment is URL-encoded as UTF-8 before it reaches showPayment, e.g. "gold
                // pack" becomes "gold+pack"; if encoding fails the raw text is passed on.
                comment = URLEncoder.encode(comment, "utf-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, e.getMessage() + "\n" + e.getStackTrace());
            }
            if (h5JSCallbackMgSdk != null)
                h5JSCallbackMgSdk.showPayment(digitalGoodsKey, comment, callbackId);
        }

        @android.webkit.JavascriptInterface
        public void ReportMgAssestFulfillment(String jsonStr) throws JSONException {
            // Parsing happens outside the try, so malformed JSON propagates to the caller, while a
            // missing id or a failing report is only logged.
            JSONObject jsonObject = new JSONObject(jsonStr);
            try {
                String assetID = jsonObject.getString("id");
                MGSdkPlatform.getInstance().ReportFulfillmentAsync(assetID);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage() + "\n" + e.getStackTrace());
            }
        }

        @Override
        public void onLoginSuccess(String account, String userId, String token) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", "success");
                jsonObject.put("userId", userId);
                jsonObject.put("account", account);
                jsonObject.put("token", token);
                // Pass the JSON text as a properly escaped JS string literal
                String js = "MgWebLoginResult(" + JSONObject.quote(jsonObject.toString()) + ")";
                // The page receives a single string, e.g.
                // MgWebLoginResult("{\"result\":\"success\",...}"), and must parse it itself.
                webview.executeJS(js, null);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage() + "\n" + e.getStackTrace());
            }
        }

        @Override
        public void onPaymentResult(String orderId, String code, String callbackInfo,
                                    String signData) {

        }

        @Override
        public void onPaymentResult(String result, String orderKey, String goodsTag,
                                    String goodsNum, String comment, String goodsName,
                                    String eventType) {
            // Unlike login, which always reports success, the result value here is passed through
            // as the caller gave it.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", result);
                jsonObject.put("orderKey", orderKey);
                jsonObject.put("goodsTag", goodsTag);
                jsonObject.put("goodsNum", goodsNum);
                jsonObject.put("comment", comment);
                jsonObject.put("goodsName", goodsName);
                jsonObject.put("eventType", eventType);
                // Pass the JSON text as a properly escaped JS string literal
                String js = "MgWebPaymentResult(" + JSONObject.quote(jsonObject.toString()) + ")";
                webview.executeJS(js, null);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage() + "\n" + e.getStackTrace());
            }
        }

    }

    /**
     * Bridge registered as external; the page sends every request through notify, and toString is
     * also exposed to script, returning a fixed name.
     */
    class H5AppWebviewMgSdkUWPJavascriptInterface implements IMgSdkJavascriptInterface {
        @android.webkit.JavascriptInterface
        public String toString() {
            return "H5AppWebviewMgSdkUWPJavascriptInterface";
        }

        @android.webkit.JavascriptInterface
        public void notify(String jsonStr) throws JSONException {
            // With no SDK handler the method returns before parsing, so even malformed input is
            // ignored without error.
            if (h5JSCallbackMgSdk == null) {
                return;
            }
            if ("login".equals(jsonStr)) {
                h5JSCallbackMgSdk.showLogin();
            } else if ("advertisement".equals(jsonStr)) {

            } else {
                // Anything other than the two command words must be JSON with capitalized keys;
                // unlike the H5 bridge, the comment is passed on without URL-encoding.
                JSONObject jsonObject = new JSONObject(jsonStr);
                String digitalGoodsKey = jsonObject.getString("DigitalGoodsKey");
                String callbackId = jsonObject.getString("CallbackId");
                String comment = jsonObject.getString("Comment");
                h5JSCallbackMgSdk.showPayment(digitalGoodsKey, comment, callbackId);
            }
        }

        @Override
        public void onLoginSuccess(String account, String userId, String userLoginID) {
            // Arguments are emitted as escaped JS string literals
            StringBuilder sb = new StringBuilder();
            sb.append("MG_CallBack(");
            // String.valueOf turns a null argument into the text "null", so the page gets the
            // string "null" rather than a JS null, e.g. MG_CallBack("null","42","abc").
            sb.append(JSONObject.quote(String.valueOf(account)));
            sb.append(",");
            sb.append(JSONObject.quote(String.valueOf(userId)));
            sb.append(",");
            sb.append(JSONObject.quote(String.valueOf(userLoginID)));
            sb.append(")");
            webview.executeJS(sb.toString(), null);
        }

        @Override
        public void onPaymentResult(String orderId, String code, String callbackInfo,
                                    String signData) {
            // Arguments are emitted as escaped JS string literals
            StringBuilder sb = new StringBuilder();
            sb.append("MG_PayBack(");
            // The same null-to-"null" rule applies; the page receives the four values in exactly
            // this order.
            sb.append(JSONObject.quote(String.valueOf(orderId)));
            sb.append(",");
            sb.append(JSONObject.quote(String.valueOf(code)));
            sb.append(",");
            sb.append(JSONObject.quote(String.valueOf(callbackInfo)));
            sb.append(",");
            sb.append(JSONObject.quote(String.valueOf(signData)));
            sb.append(")");
            webview.executeJS(sb.toString(), null);
        }

        @Override
        public void onPaymentResult(String result, String orderKey, String goodsTag,
                                    String goodsNum, String comment, String goodsName,
                                    String eventType) {

        }

    }

    int jsInterfaceType;

    /**
     * Must run before any onLoginSuccess or onPaymentResult call, since those delegate to the
     * bridge created here and would throw NullPointerException otherwise. A type other than the
     * two constants registers nothing, yet the webview is still stored.
     */
    public void addJavascriptInterface(MgWebViewProxy webview) {
        if (jsInterfaceType == JS_INTERFACE_TYPE_H5) {
            mgSdkJavascriptInterface = new H5AppWebviewMgSdkJavascriptInterface();
            webview.addJavascriptInterface(mgSdkJavascriptInterface, "MGSDK");

        } else if (jsInterfaceType == JS_INTERFACE_TYPE_UWP) {
            //UWP
            mgSdkJavascriptInterface = new H5AppWebviewMgSdkUWPJavascriptInterface();
            webview.addJavascriptInterface(mgSdkJavascriptInterface, "external");
        }

        this.webview = webview;
    }

    IMgSdkJavascriptInterface mgSdkJavascriptInterface;
    MgWebViewProxy webview;
    /**
     * Set by the owner to receive login and payment requests from the page; while null, those
     * requests are dropped.
     */
    public IH5JSCallbackMgSdk h5JSCallbackMgSdk;

    /**
     * Delegates to the bridge picked in addJavascriptInterface, which decides the script function
     * and argument format.
     */
    public void onLoginSuccess(String account, String userId, String userLoginID) {
        mgSdkJavascriptInterface.onLoginSuccess(account, userId, userLoginID);
    }

    /**
     * Only the UWP bridge turns this overload into a script call.
     */
    public void onPaymentResult(String orderId, String code, String callbackInfo,
                                String signData) {
        mgSdkJavascriptInterface.onPaymentResult(orderId, code, callbackInfo, signData);
    }

    /**
     * Only the H5 bridge turns this overload into a script call.
     */
    public void onPaymentResult(String result, String orderKey, String goodsTag,
                                String goodsNum, String comment, String goodsName,
                                String eventType) {
        mgSdkJavascriptInterface.onPaymentResult(result, orderKey, goodsTag, goodsNum, comment,
                goodsName,
                eventType);
    }

}
