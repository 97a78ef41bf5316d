/*
 * Sends the SDK's init, account, binding, payment, asset and real-name requests, each on its own
 * background thread, and hands the parsed reply back through a shared Handler. Builder methods put
 * query arguments into HttpRequestData. Most of them go through doRequestWithInit, which adds the
 * stored token, or, when there is none, first runs the init request, applies it with
 * XmlParser.ParseInitialize, and only then sends the real request. request() picks the parser from
 * the callback's runtime type: RequestDataCallBack and RequestInitCallBack get an XML Element
 * through HttpXmlRequest, and any other callback gets a JSONObject. send() posts each reply to the
 * static handler; there it stores the callback in one of three public fields and dispatches the
 * Message to myMessageHandler, which reads arg2 to choose which field to call.
 */
package com.mg.usercentersdk.assi.http;

import android.os.Handler;
import android.os.Message;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.assi.HttpXmlRequest;
import com.mg.usercentersdk.assi.UrlInvariant;
import com.mg.usercentersdk.assi.XmlParser;
import com.mg.usercentersdk.library.R;
import com.mg.usercentersdk.util.LogUtil;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.util.android.AndroidUtil;
import com.mg.usercentersdk.util.mix.EncryptUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * REQUEST_SUCCESS, REQUEST_FAILED and REQUEST_NETWORK travel as Message.what and reach callbacks
 * as requestState. The REQUEST_TYPE_* codes travel as Message.arg1 and come back as requestType.
 * The two sets are separate namespaces, so equal numbers such as REQUEST_FAILED and
 * REQUEST_TYPE_INIT (both 1) never collide.
 */
public class HttpRequest {

    /**
     * 请求成功
     */
    public static final int REQUEST_SUCCESS = 0;
    /**
     * 请求失败
     */
    public static final int REQUEST_FAILED = 1;
    /**
     * 网络异常
     */
    public static final int REQUEST_NETWORK = 2;
    /**
     * 提交SDK初始化
     */
    public static final int REQUEST_TYPE_INIT = 1;
    /**
     * 提交营销数据
     */
    public static final int REQUEST_TYPE_INIT_MARKETING = 2;
    /**
     * 提交CID数据
     */
    public static final int REQUEST_TYPE_INIT_CID = 3;
    /**
     * 提交登录数据
     */
    public static final int REQUEST_TYPE_LOGIN = 4;
    /**
     * 提交登出数据
     */
    public static final int REQUEST_TYPE_LOGOUT = 5;
    /**
     * 提交注册数据
     */
    public static final int REQUEST_TYPE_REGISTER = 6;
    /**
     * 是否支持账号注册
     */
    public static final int REQUEST_TYPE_ALLOW_REGISTER = 7;
    /**
     * 申请游客账号
     */
    public static final int REQUEST_TYPE_GET_VISITOR_ACCOUNT = 8;
    /**
     * 获取邮箱绑定码
     */
    public static final int REQUEST_TYPE_GET_EMAIL_VERIFICATION_CODE = 9;
    /**
     * 确认绑定邮箱
     */
    public static final int REQUEST_TYPE_BIND_EMAIL = 10;
    /**
     * 获取手机绑定码
     */
    public static final int REQUEST_TYPE_GET_PHONE_VERIFICATION_CODE = 11;
    /**
     * 确认绑定手机号
     */
    public static final int REQUEST_TYPE_BIND_PHONE = 12;
    /**
     * 获取手机注册码
     */
    public static final int REQUEST_TYPE_GET_PHONE_VERIFICATION_CODE_1 = 13;
    /**
     * 提交手机注册
     */
    public static final int REQUEST_TYPE_PHONE_REGISTER = 14;
    /**
     * 获取支付方式
     */
    public static final int REQUEST_TYPE_GET_PAY_CHANNEL = 15;
    /**
     * 获取更新资产
     */
    public static final int REQUEST_TYPE_GET_PAY_SUCCESS_PRODUCT_LIST = 16;
    /**
     * 使用资产
     */
    public static final int REQUEST_TYPE_ASSET_USE = 17;
    /**
     * 第三方登录
     */
    public static final int REQUEST_TYPE_GET_THIRDPARTY_LOGIN = 18;
    /**
     * 获取节假日信息
     */
    public static final int REQUEST_TYPE_GET_HOLIDAY = 19;
    /**
     * 是否需要实名认证
     */
    public static final int REQUEST_TYPE_GET_IFANTI = 20;
    /**
     * 提交实名认证
     */
    public static final int REQUEST_TYPE_GET_ANTIADDITION = 21;
    /**
     * 查询支付是否成功
     */
    public static final int REQUEST_TYPE_GET_PAY_IS_SUCCESS_STATUS = 22;
    /**
     * 进入个人中心
     */
    public static final int REQUEST_TYPE_USERCENTER = 24;
    /**
     * 刷新token
     */
    public static final int REQUEST_TYPE_REFRESH_TOKEN = 25;
    /**
     * Tag used for every logcat line written by request().
     */
    private static String TAG = "MGAndroidSDK///KZPayRequest";
    /**
     * Created when the class loads, then replaced by every later call to the constructor, so
     * getInstance returns the most recently constructed HttpRequest.
     */
    private static HttpRequest httpRequest = new HttpRequest();
    /**
     * 超时时间
     */
    public static int CONNECTION_TIMEOUT = 15000;
    /**
     * 60000 ms, so a stalled response body fails after 60 s of silence. Only request() applies it.
     */
    public static int READ_TIMEOUT = 60000;
    /**
     * This and the next two fields are written only inside send()'s posted Runnable, just before
     * dispatch. Each holds the callback of the reply being delivered right now, not a callback
     * registered by the caller, and the next reply overwrites it.
     */
    public RequestDataCallBack requestDataCallBack;
    public RequestJsonDataCallBack requestJsonDataCallBack;
    public RequestInitCallBack requestInitCallBack;
    private static int count = 0;
    /**
     * Handler() with no Looper argument binds to the Looper of the thread that first initialises
     * this class. All replies run on that thread, and Android throws if that thread has not
     * prepared a Looper.
     */
    private static final Handler handler = new Handler();

    /**
     * Returns whichever instance the static field holds at the moment, which depends on how many
     * times the constructor has run.
     */
    public static HttpRequest getInstance() {
        return httpRequest;
    }

    /**
     * Each construction overwrites the shared instance, so any earlier instance keeps working but
     * is no longer returned by getInstance.
     */
    public HttpRequest() {
        httpRequest = this;
    }


    /**
     * Nothing is ever queued on this Handler. send() calls dispatchMessage on it directly, so this
     * callback runs synchronously on the static handler's thread.
     */
    private Handler myMessageHandler = new Handler(new Handler.Callback() {


        @Override
        public boolean handleMessage(Message msg) {
            Element root;
            JSONObject jsonObject;
            int requestType, method;
            AsyncError error;
            // arg1 carries the requestType set in request(), and arg2 selects the callback field:
            // 0 for RequestDataCallBack, 1 for RequestJsonDataCallBack, 3 for RequestInitCallBack.
            // For example, a successful login XML reply arrives as what 0, arg1 4, arg2 0, and
            // becomes requestDataCallBack.onRequestResult(4, 0, root, null).
            requestType = msg.arg1;
            method = msg.arg2;
            switch (msg.what) {
                case REQUEST_SUCCESS:
                    if (method == 0) {
                        root = (Element) msg.obj;
                        requestDataCallBack.onRequestResult(requestType, REQUEST_SUCCESS, root, null);
                    }
                    if (method == 1) {
                        jsonObject = (JSONObject) msg.obj;
                        requestJsonDataCallBack.onRequestResult(requestType, REQUEST_SUCCESS, jsonObject, null);
                    }
                    if (method == 3) {
                        root = (Element) msg.obj;
                        requestInitCallBack.onRequestResult(requestType, REQUEST_SUCCESS, root, null);
                    }

                    break;
                // Failure replies carry an AsyncError in obj, and the callback gets a null root.
                // They come either from HttpXmlRequest reporting an error or from a JSON parse
                // error.
                case REQUEST_FAILED:
                    if (method == 0) {
                        error = (AsyncError) msg.obj;
                        requestDataCallBack.onRequestResult(requestType, REQUEST_FAILED, null, error);
                    }
                    if (method == 1) {
                        error = (AsyncError) msg.obj;
                        requestJsonDataCallBack.onRequestResult(requestType, REQUEST_FAILED, null, error);
                    }
                    if (method == 3) {
                        error = (AsyncError) msg.obj;
                        requestInitCallBack.onRequestResult(requestType, REQUEST_FAILED, null, error);
                    }
                    break;
                // Produced only by request()'s catch block, for any exception thrown while
                // connecting, reading or parsing.
                case REQUEST_NETWORK:
                    if (method == 0) {
                        error = (AsyncError) msg.obj;
                        requestDataCallBack.onRequestResult(requestType, REQUEST_NETWORK, null, error);
                    }
                    if (method == 1) {
                        error = (AsyncError) msg.obj;
                        requestJsonDataCallBack.onRequestResult(requestType, REQUEST_NETWORK, null, error);
                    }
                    if (method == 3) {
                        error = (AsyncError) msg.obj;
                        requestInitCallBack.onRequestResult(requestType, REQUEST_NETWORK, null, error);
                    }

                    break;
            }
            // Returning false lets dispatchMessage fall through to Handler's own empty
            // handleMessage, so there is no second handling.
            return false;
        }
    });


    /**
     * The token is appended directly to the refresh URL string instead of being added as an
     * HttpArg. This bypasses doRequestWithInit, so no init runs first. Because the callback is a
     * RequestJsonDataCallBack, request() parses the reply as JSON.
     */
    public void doRequestRefresh(final RequestJsonDataCallBack requestJsonDataCallBack) {
        String appKey = MGSdkPlatform.getInstance().getAppInfo().getAppKey();
        String token = MGSdkPlatform.getInstance().getAppInfo().getToken();
        HttpRequestData httpRequestData = new HttpRequestData(UrlInvariant.GetRefreshToken() + token);
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("appkey", appKey);
        request("GET", headers, httpRequestData.CreateUri().toString(), null, REQUEST_TYPE_REFRESH_TOKEN, requestJsonDataCallBack);

    }

    /**
     * When a token is already stored, the caller's callback runs synchronously on the calling
     * thread with REQUEST_SUCCESS and a null root, so callers must accept success without an
     * Element. The init URI is still built first, and building it re-stores appKey in AppInfo
     * through doRequestInitSDK.
     */
    public void doRequestWithInit(final RequestInitCallBack requestInitCallBack) {
        String appKey = MGSdkPlatform.getInstance().getAppInfo().getAppKey();
        Map<String, String> defaultRequestHeaders = new LinkedHashMap<String, String>();
        defaultRequestHeaders.put("appkey", appKey);
        String uri = doRequestInitSDK(appKey);
        //如果 token 不为空则直接返回
        if (MGSdkPlatform.getInstance().getAppInfo().getToken() != null && !MGSdkPlatform.getInstance().getAppInfo().getToken().equals("")) {

            requestInitCallBack.onRequestResult(REQUEST_TYPE_INIT, REQUEST_SUCCESS, null, null);
        } else {
            // The anonymous RequestInitCallBack makes request() parse the reply as XML and route
            // it through arg2 3 and the requestInitCallBack field.
            request("GET", defaultRequestHeaders, uri, null, REQUEST_TYPE_INIT,
                    new RequestInitCallBack() {

                        @Override
                        public void onRequestResult(int requestType, int requestState, Element root, AsyncError error) {
                            if (requestState == REQUEST_SUCCESS) {
                                // Parsing runs before the caller's callback, so by the time the
                                // callback sees REQUEST_SUCCESS the init data has already been
                                // applied. Failed and network states skip parsing and are passed
                                // on unchanged.
                                XmlParser.ParseInitialize(root);
                            }
                            requestInitCallBack.onRequestResult(requestType, requestState, root, error);
                            // Logged after the callback for every requestState, including
                            // failures.
                            LogUtil.i(TAG, "SDK初始化完成", true);
                        }
                    });
        }
    }

    /**
     * requestCategory, such as REQUEST_TYPE_LOGIN, is passed to request() as requestType, so the
     * caller's callback sees its own category rather than REQUEST_TYPE_INIT. requestData's
     * argument list is changed by adding the token, so each HttpRequestData must be freshly built
     * per call, as every builder here does.
     */
    private void doRequestWithInit(final int requestCategory, final HttpRequestData requestData, final RequestDataCallBack requestDataCallBack) {
        String appKey = MGSdkPlatform.getInstance().getAppInfo().getAppKey();
        final Map<String, String> defaultRequestHeaders = new LinkedHashMap<String, String>();
        defaultRequestHeaders.put("appkey", appKey);
        String uri;
        //如果 token 不为空则直接带上 token 请求，否则先初始化SDK
        if (MGSdkPlatform.getInstance().getAppInfo().getToken() != null && !MGSdkPlatform.getInstance().getAppInfo().getToken().equals("")) {
            // The token is added last, after the builder's own arguments, and is read from AppInfo
            // at this moment.
            requestData.getHttpArgs().add(new HttpArg("token", MGSdkPlatform.getInstance().getAppInfo().getToken()));
            uri = requestData.CreateUri().toString();
            request("GET", defaultRequestHeaders, uri, null, requestCategory, requestDataCallBack);
        } else {
            uri = doRequestInitSDK(appKey);
            // The first hop is the init request. Only when it succeeds does the second hop send
            // requestData, so one call can produce two network round trips.
            request("GET", defaultRequestHeaders, uri, null, REQUEST_TYPE_INIT,
                    new RequestInitCallBack() {

                        @Override
                        public void onRequestResult(int requestType, int requestState, Element root, AsyncError error) {
                            // A failed init ends the caller's request with its error.
                            if (requestState != REQUEST_SUCCESS) {
                                requestDataCallBack.onRequestResult(requestCategory, requestState, null, error);
                                return;
                            }
                            // The token is read again after ParseInitialize, so the follow-up
                            // request uses whatever token the init reply left in AppInfo.
                            XmlParser.ParseInitialize(root);
                            String uri;
                            requestData.getHttpArgs().add(new HttpArg("token", MGSdkPlatform.getInstance().getAppInfo().getToken()));
                            uri = requestData.CreateUri().toString();
                            // The follow-up uses the original requestDataCallBack and
                            // requestCategory, so the caller receives exactly one result, from
                            // either the failed init or this second request.
                            request("GET", defaultRequestHeaders, uri, null, requestCategory, requestDataCallBack);
                        }
                    });
        }
    }


    /**
     * Stores appKey into AppInfo as a side effect, then turns the current DeviceInfo into the init
     * query. TickCount and IsDebug go through String.valueOf; every other value is passed as
     * DeviceInfo holds it.
     */
    private String doRequestInitSDK(String appKey) {
        MGSdkPlatform.getInstance().getAppInfo().setAppKey(appKey);
        com.mg.usercentersdk.assi.DeviceInfo deviceInfo = MGSdkPlatform.getInstance().getDeviceInfo();
        HttpRequestData httpRequestData = new HttpRequestData(UrlInvariant.InitUrl());
        httpRequestData.getHttpArgs().add(new HttpArg("ViewWidth", deviceInfo.ViewWidth));
        httpRequestData.getHttpArgs().add(new HttpArg("ViewHeight", deviceInfo.ViewHeight));
        httpRequestData.getHttpArgs().add(new HttpArg("ScaleFactor", deviceInfo.ScaleFactor));
        httpRequestData.getHttpArgs().add(new HttpArg("Key", appKey));
        httpRequestData.getHttpArgs().add(new HttpArg("DeviceId", deviceInfo.DeviceId));
        httpRequestData.getHttpArgs().add(new HttpArg("SDKVersion", deviceInfo.SDKVersion));
        httpRequestData.getHttpArgs().add(new HttpArg("OSName", deviceInfo.OSName));
        httpRequestData.getHttpArgs().add(new HttpArg("OSVersion", deviceInfo.OSVersion));
        httpRequestData.getHttpArgs().add(new HttpArg("AppVersion", deviceInfo.AppVersion));
        httpRequestData.getHttpArgs().add(new HttpArg("AppUrl", deviceInfo.AppUrl));
        httpRequestData.getHttpArgs().add(new HttpArg("AppPlatformVersion", deviceInfo.AppPlatformVersion));
        httpRequestData.getHttpArgs().add(new HttpArg("DeviceName", deviceInfo.DeviceName));
        httpRequestData.getHttpArgs().add(new HttpArg("DeviceFirmwareVersion", deviceInfo.DeviceFirmwareVersion));
        httpRequestData.getHttpArgs().add(new HttpArg("DeviceHardwareVersion", deviceInfo.DeviceHardwareVersion));
        httpRequestData.getHttpArgs().add(new HttpArg("DeviceManufacturer", deviceInfo.DeviceManufacturer));
        httpRequestData.getHttpArgs().add(new HttpArg("appuid", deviceInfo.appuid));
        httpRequestData.getHttpArgs().add(new HttpArg("TickCount", String.valueOf(deviceInfo.TickCount)));
        httpRequestData.getHttpArgs().add(new HttpArg("DeviceTag", deviceInfo.DeviceTag));
        httpRequestData.getHttpArgs().add(new HttpArg("DeviceSign", deviceInfo.DeviceSign));
        httpRequestData.getHttpArgs().add(new HttpArg("IsDebug", String.valueOf(deviceInfo.IsDebug)));
        httpRequestData.getHttpArgs().add(new HttpArg("Region", deviceInfo.Region));
        httpRequestData.getHttpArgs().add(new HttpArg("Language", deviceInfo.Language));
        httpRequestData.getHttpArgs().add(new HttpArg("UserId", deviceInfo.UserId));
        httpRequestData.getHttpArgs().add(new HttpArg("sdkflag", deviceInfo.sdkflag));
        return httpRequestData.CreateUri().toString();
    }

    /**
     * Sends the init request on its own and does no token check or ParseInitialize, so the
     * caller's RequestDataCallBack receives the raw init Element and must apply it itself.
     */
    public void doRequestInit(String appKey, final RequestDataCallBack requestDataCallBack) {
        Map<String, String> defaultRequestHeaders = new LinkedHashMap<String, String>();
        defaultRequestHeaders.put("appkey", appKey);
        request("GET", defaultRequestHeaders, doRequestInitSDK(appKey), null, REQUEST_TYPE_INIT, requestDataCallBack);
    }

    /**
     * Sends straight to the marketing URL without doRequestWithInit, so the token argument is
     * whatever AppInfo holds now, which can be null or empty if init has not yet completed.
     */
    public void doRequestInitMarketing(String appKey, final RequestDataCallBack requestDataCallBack) {
        com.mg.usercentersdk.assi.DeviceInfo deviceInfo = MGSdkPlatform.getInstance().getDeviceInfo();
        HttpRequestData httpRequestData = new HttpRequestData(UrlInvariant.InitMakertUrl());
        httpRequestData.getHttpArgs().add(new HttpArg("appkey", appKey));
        httpRequestData.getHttpArgs().add(new HttpArg("deviceid", deviceInfo.DeviceId));
        httpRequestData.getHttpArgs().add(new HttpArg("advertisingId", deviceInfo.advertisingId));
        httpRequestData.getHttpArgs().add(new HttpArg("sdkflag", deviceInfo.sdkflag));
        httpRequestData.getHttpArgs().add(new HttpArg("ashwid", deviceInfo.aSHWID));
        httpRequestData.getHttpArgs().add(new HttpArg("pushuri", deviceInfo.pushuri));
        httpRequestData.getHttpArgs().add(new HttpArg("packagename", deviceInfo.packagename));
        httpRequestData.getHttpArgs().add(new HttpArg("packageversion", deviceInfo.packageversion));
        httpRequestData.getHttpArgs().add(new HttpArg("token", MGSdkPlatform.getInstance().getAppInfo().getToken()));

        Map<String, String> defaultRequestHeaders = new LinkedHashMap<String, String>();
        defaultRequestHeaders.put("appkey", appKey);
        request("GET", defaultRequestHeaders, httpRequestData.CreateUri().toString(), null,
                REQUEST_TYPE_INIT_MARKETING, requestDataCallBack);
    }

    /**
     * Like the marketing request, this sends the channel ID and the current token directly, with
     * no init step first.
     */
    public void doRequestInitcid(String appKey, final RequestDataCallBack requestDataCallBack) {
        HttpRequestData httpRequestData = new HttpRequestData(UrlInvariant.InitCidUrl());
        httpRequestData.getHttpArgs().add(new HttpArg("cid", MGSdkPlatform.getInstance().getAppInfo().getChannelID()));
        httpRequestData.getHttpArgs().add(new HttpArg("token", MGSdkPlatform.getInstance().getAppInfo().getToken()));
        Map<String, String> defaultRequestHeaders = new LinkedHashMap<String, String>();
        defaultRequestHeaders.put("appkey", appKey);
        request("GET", defaultRequestHeaders, httpRequestData.CreateUri().toString(), null,
                REQUEST_TYPE_INIT_CID, requestDataCallBack);
    }

    /**
     * The caller-supplied type becomes the requestType the callback receives, which lets different
     * login flows share one endpoint yet be told apart in the result.
     */
    public void doRequestLogin(String userName, String pwd, int type, RequestDataCallBack requestDataCallBack) {
        doRequestWithInit(type, doRequestLoginParameter(userName, pwd), requestDataCallBack);
    }

    public void doRequestLogin(String userName, String pwd, RequestDataCallBack requestDataCallBack) {
        doRequestWithInit(REQUEST_TYPE_LOGIN, doRequestLoginParameter(userName, pwd), requestDataCallBack);
    }

    private HttpRequestData doRequestLoginParameter(String userName, String passWord) {
        HttpRequestData loginReq = new HttpRequestData(UrlInvariant.SignInUrl());
        loginReq.getHttpArgs().add(new HttpArg("Account", userName));
        // The password is sent as EncryptUtil's MD5-and-Base64 output with every "-" turned into
        // "+". doRequestRegister applies the identical transform, so changing one without the
        // other would stop registered passwords from matching at login.
        loginReq.getHttpArgs().add(new HttpArg("Password", EncryptUtil.encodeMd5AndBase64(passWord).replace("-", "+")));
        return loginReq;
    }

    /**
     * No arguments of its own; the token added by doRequestWithInit is the only query argument.
     */
    public void doRequestLogout(RequestDataCallBack requestDataCallBack) {
        HttpRequestData httpRequestData = new HttpRequestData(UrlInvariant.SignOutUrl());
        doRequestWithInit(REQUEST_TYPE_LOGOUT, httpRequestData, requestDataCallBack);
    }

    public void doRequestRegister(String userName, String pwd, RequestDataCallBack requestDataCallBack) {
        HttpRequestData regReq = new HttpRequestData(UrlInvariant.NormalSignUpUrl());
        regReq.getHttpArgs().add(new HttpArg("Account", userName));
        regReq.getHttpArgs().add(new HttpArg("Password", EncryptUtil.encodeMd5AndBase64(pwd).replace("-", "+")));
        doRequestWithInit(REQUEST_TYPE_REGISTER, regReq, requestDataCallBack);
    }

    /**
     * Asks only whether registration is allowed; the answer arrives as an XML Element for
     * REQUEST_TYPE_ALLOW_REGISTER.
     */
    public void doRequestAllowRegister(RequestDataCallBack requestDataCallBack) {
        HttpRequestData httpRequestData = new HttpRequestData(UrlInvariant.AllowRegisterUrl());
        doRequestWithInit(REQUEST_TYPE_ALLOW_REGISTER, httpRequestData, requestDataCallBack);
    }

    /**
     * The visitor-account request carries no arguments beyond the token added by
     * doRequestWithInit.
     */
    public void doRequestGetVisitorAccount(RequestDataCallBack requestDataCallBack) {
        HttpRequestData httpRequestData = new HttpRequestData(UrlInvariant.GetNewAccount());
        doRequestWithInit(REQUEST_TYPE_GET_VISITOR_ACCOUNT, httpRequestData, requestDataCallBack);
    }

    /**
     * flag is the fixed string "1" here and in doRequestGetPhoneVerificationCode.
     */
    public void doRequestGetEmailVerificationCode(String email, RequestDataCallBack requestDataCallBack) {
        HttpRequestData httpRequestData = new HttpRequestData(UrlInvariant.GetCodeInBindEmail());
        httpRequestData.getHttpArgs().add(new HttpArg("email", email));
        httpRequestData.getHttpArgs().add(new HttpArg("flag", "1"));
        doRequestWithInit(REQUEST_TYPE_GET_EMAIL_VERIFICATION_CODE, httpRequestData, requestDataCallBack);
    }

    public void doRequestBindEmail(String email, String verificationCode, RequestDataCallBack requestDataCallBack) {
        HttpRequestData httpRequestData = new HttpRequestData(UrlInvariant.BindEmailAndSignIn());
        httpRequestData.getHttpArgs().add(new HttpArg("email", email));
        httpRequestData.getHttpArgs().add(new HttpArg("code", verificationCode));
        doRequestWithInit(REQUEST_TYPE_BIND_EMAIL, httpRequestData, requestDataCallBack);
    }

    /**
     * This endpoint names the number "tel", while the bind, register-code and register endpoints
     * below use "phonenumber". Keep each key as it is when editing.
     */
    public void doRequestGetPhoneVerificationCode(String phoneNumber, RequestDataCallBack requestDataCallBack) {
        HttpRequestData httpRequestData = new HttpRequestData(UrlInvariant.GetCodeInBindPhone());
        httpRequestData.getHttpArgs().add(new HttpArg("tel", phoneNumber));
        httpRequestData.getHttpArgs().add(new HttpArg("flag", "1"));
        doRequestWithInit(REQUEST_TYPE_GET_PHONE_VERIFICATION_CODE, httpRequestData, requestDataCallBack);
    }

    public void doRequestBindPhone(String phoneNumber, String verificationCode, RequestDataCallBack requestDataCallBack) {
        HttpRequestData httpRequestData = new HttpRequestData(UrlInvariant.BindPhoneAndSignIn());
        httpRequestData.getHttpArgs().add(new HttpArg("phonenumber", phoneNumber));
        httpRequestData.getHttpArgs().add(new HttpArg("code", verificationCode));
        doRequestWithInit(REQUEST_TYPE_BIND_PHONE, httpRequestData, requestDataCallBack);
    }

    /**
     * Code request for phone registration. It uses GetCodeUrl with only "phonenumber", unlike the
     * binding code request, which also sends flag.
     */
    public void doRequestGetPhoneVerificationCode1(String phoneNumber, RequestDataCallBack requestDataCallBack) {
        HttpRequestData httpRequestData = new HttpRequestData(UrlInvariant.GetCodeUrl());
        httpRequestData.getHttpArgs().add(new HttpArg("phonenumber", phoneNumber));
        doRequestWithInit(REQUEST_TYPE_GET_PHONE_VERIFICATION_CODE_1, httpRequestData, requestDataCallBack);
    }

    public void doRequestPhoneRegister(String phoneNumber, String verificationCode, RequestDataCallBack requestDataCallBack) {
        HttpRequestData httpRequestData = new HttpRequestData(UrlInvariant.PhoneSignUpUrl());
        httpRequestData.getHttpArgs().add(new HttpArg("phonenumber", phoneNumber));
        httpRequestData.getHttpArgs().add(new HttpArg("code", verificationCode));
        doRequestWithInit(REQUEST_TYPE_PHONE_REGISTER, httpRequestData, requestDataCallBack);
    }

    /**
     * Region and language come from the current DeviceInfo. The key "language" is lowercase here
     * but "Language" in the init query.
     */
    public void doRequestGetPayChannel(String goodsKey, RequestDataCallBack requestDataCallBack) {
        com.mg.usercentersdk.assi.DeviceInfo deviceInfo = MGSdkPlatform.getInstance().getDeviceInfo();
        HttpRequestData httpRequestData = new HttpRequestData(UrlInvariant.GetPayMethods());
        httpRequestData.getHttpArgs().add(new HttpArg("goodskey", goodsKey));
        httpRequestData.getHttpArgs().add(new HttpArg("Region", deviceInfo.Region));
        httpRequestData.getHttpArgs().add(new HttpArg("language", deviceInfo.Language));
        doRequestWithInit(REQUEST_TYPE_GET_PAY_CHANNEL, httpRequestData, requestDataCallBack);
    }

    public void doRequestGetPaySuccessProductList(RequestDataCallBack requestDataCallBack) {
        HttpRequestData httpRequestData = new HttpRequestData(UrlInvariant.UpdateAssetsUrl());
        doRequestWithInit(REQUEST_TYPE_GET_PAY_SUCCESS_PRODUCT_LIST, httpRequestData, requestDataCallBack);
    }

    /**
     * orderKey becomes a path segment after "/"; for example, order key "A1" gives
     * GetOrderStatus() + "/A1". No token is added and no init runs, and the reply is parsed as
     * JSON for the JSON callback.
     */
    public void doRequestGetPayIsSuccess(final RequestJsonDataCallBack requestJsonDataCallBack, String orderKey) {
        String url = UrlInvariant.GetOrderStatus() + "/" + orderKey;
        HttpRequestData httpRequestData = new HttpRequestData(url);
        String appKey = MGSdkPlatform.getInstance().getAppInfo().getAppKey();
        Map<String, String> defaultRequestHeaders = new LinkedHashMap<String, String>();
        defaultRequestHeaders.put("appkey", appKey);
        String uri;
        uri = httpRequestData.CreateUri().toString();
        request("GET", defaultRequestHeaders, uri, null, REQUEST_TYPE_GET_PAY_IS_SUCCESS_STATUS, requestJsonDataCallBack);
    }

    /**
     * assetId is the only argument besides the token.
     */
    public void doRequestAssetUse(String assetId, RequestDataCallBack requestDataCallBack) {
        HttpRequestData httpRequestData = new HttpRequestData(UrlInvariant.UseAssetUrl());
        httpRequestData.getHttpArgs().add(new HttpArg("assetId", assetId));
        doRequestWithInit(REQUEST_TYPE_ASSET_USE, httpRequestData, requestDataCallBack);
    }

    /**
     * tag and open_id are sent as given; the result comes back as
     * REQUEST_TYPE_GET_THIRDPARTY_LOGIN.
     */
    public void doRequestThirdpartyLogin(String tag, String openId, RequestDataCallBack requestDataCallBack) {
        HttpRequestData httpRequestData = new HttpRequestData(UrlInvariant.ThirdLoginUrl());
        httpRequestData.getHttpArgs().add(new HttpArg("tag", tag));
        httpRequestData.getHttpArgs().add(new HttpArg("open_id", openId));
        doRequestWithInit(REQUEST_TYPE_GET_THIRDPARTY_LOGIN, httpRequestData, requestDataCallBack);
    }

    /**
     * Goes through requestHoliday rather than request(), so the reply is handled on that method's
     * own thread and never passes through send() or myMessageHandler.
     */
    public void doRequestHoliday(RequestDataCallBack requestDataCallBack) {
        HttpRequestData httpRequestData = new HttpRequestData(UrlInvariant.HolidayUrl());
        String appKey = MGSdkPlatform.getInstance().getAppInfo().getAppKey();
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("appkey", appKey);
        requestHoliday("GET", headers, httpRequestData.CreateUri().toString());
    }

    public void doRequestIfAnti(RequestDataCallBack requestDataCallBack) {
        // When AntiAddictionOpenAndroid is 0, no request is sent. A Message with arg1 0 goes
        // straight to UserInfoApplication's antiAdditionHandler instead, and requestDataCallBack
        // is not called on this path.
        if (MGSdkPlatform.getInstance().AntiAddictionOpenAndroid == 0) {
            Message msg = Message.obtain();
            msg.arg1 = 0;
            UserInfoApplication.getInstance().antiAdditionHandler.sendMessage(msg);
            return;
        }
        HttpRequestData httpRequestData = new HttpRequestData(UrlInvariant.IsAntiUrl());
        doRequestWithInit(REQUEST_TYPE_GET_IFANTI, httpRequestData, requestDataCallBack);
    }

    /**
     * The three identity values are sent as query arguments under the keys card_type2, card_id and
     * real_name, with the token appended by doRequestWithInit.
     */
    public void doRequestAnti(String cardType, String personId, String userName, RequestDataCallBack requestDataCallBack) {
        HttpRequestData httpRequestData = new HttpRequestData(UrlInvariant.AntiAdditionUrl());
        httpRequestData.getHttpArgs().add(new HttpArg("card_type2", cardType));
        httpRequestData.getHttpArgs().add(new HttpArg("card_id", personId));
        httpRequestData.getHttpArgs().add(new HttpArg("real_name", userName));

        doRequestWithInit(REQUEST_TYPE_GET_ANTIADDITION, httpRequestData, requestDataCallBack);
    }

    /**
     * On REQUEST_SUCCESS root is the parsed XML Element and error is null. On REQUEST_FAILED or
     * REQUEST_NETWORK root is null and error describes the problem.
     */
    public interface RequestDataCallBack {
        void onRequestResult(int requestType, int requestState, Element root, AsyncError error);
    }

    /**
     * Chosen by request() for the JSON path (arg2 1). root is the parsed JSONObject on success and
     * null otherwise.
     */
    public interface RequestJsonDataCallBack {
        void onRequestResult(int requestType, int requestState, JSONObject root, AsyncError error);

    }

    /**
     * Same signature as RequestDataCallBack, but a distinct type, so request() tags its replies
     * with arg2 3 and myMessageHandler delivers them through requestInitCallBack.
     */
    public interface RequestInitCallBack {
        void onRequestResult(int requestType, int requestState, Element root, AsyncError error);

    }

    /**
     * 执行HTTP请求
     */
    public <T> void request(final String method,
                            final Map<String, String> headers,
                            final String httpUrl,
                            byte[] content,
                            final int requestType,
                            final T cback) {
        // Every call starts a new, unpooled Thread. Callers return at once, and results arrive
        // later on the static handler's thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                try {
                    connection = (HttpURLConnection) new URL(httpUrl).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(CONNECTION_TIMEOUT);
                    connection.setReadTimeout(READ_TIMEOUT);
                    connection.setUseCaches(false);
                    connection.setDoOutput(content != null);
                    connection.setDoInput(true);

                    // Headers must be set before connect(), because HttpURLConnection rejects new
                    // request properties once the connection is open.
                    setHeaders(connection, headers);

                    connection.connect();

                    // Reading the status code first is what starts the exchange. For status 400
                    // and above, getInputStream throws IOException, so those replies reach the
                    // catch block and become REQUEST_NETWORK.
                    int resultCode = connection.getResponseCode();
                    InputStream in = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in, "utf-8"));

                    StringBuilder builder = new StringBuilder();
                    String temp = null;
                    // readLine strips line breaks, so a multi-line body is joined without them.
                    // For example, "{" then "\"a\":1" then "}" becomes {"a":1}, which both the XML
                    // and JSON parsers still accept.
                    while ((temp = reader.readLine()) != null) {
                        builder.append(temp);
                    }
                    in.close();
                    String response = builder.toString();
                    // 日志中不输出查询参数（含密码与 token）
                    String logUrl = httpUrl.split("\\?")[0];
                    LogUtil.d(TAG, "请求：" + logUrl, false);
                    LogUtil.d(TAG, "响应：" + response, false);
                    LogUtil.WriteDebug("请求：" + logUrl);
                    LogUtil.WriteDebug("响应：" + logUrl + ":\n" + response);
                    if (resultCode == HttpURLConnection.HTTP_OK) {
                        // Message.obtain takes a pooled Message. arg1 records requestType so the
                        // callback learns which request this reply belongs to.
                        Message message = Message.obtain();
                        message.arg1 = requestType;
                        // RequestDataCallBack is checked before RequestInitCallBack, and any other
                        // callback type falls through to JSON parsing.
                        if (cback instanceof RequestDataCallBack) {
                            if (response != null) {
                                // OnHttpResponseHandler leaves its result on the shared
                                // HttpXmlRequest instance, either root on success or asyncError on
                                // failure, and the code reads the matching field immediately
                                // afterwards on this worker thread.
                                if (HttpXmlRequest.getInstance().OnHttpResponseHandler(response)) {
                                    if (HttpXmlRequest.getInstance().root != null) {
                                        Element element = HttpXmlRequest.getInstance().root;
                                        message.what = REQUEST_SUCCESS;
                                        message.obj = element;
                                        // arg2 0 makes myMessageHandler call requestDataCallBack.
                                        message.arg2 = 0;
                                        send(message, cback);
                                    }
                                } else {
                                    if (HttpXmlRequest.getInstance().asyncError != null) {
                                        AsyncError asyncError = HttpXmlRequest.getInstance().asyncError;
                                        message.what = REQUEST_FAILED;
                                        message.obj = asyncError;
                                        message.arg2 = 0;
                                        send(message, cback);
                                    }
                                }
                            }
                        } else if (cback instanceof RequestInitCallBack) {
                            // The same XML handling as above, but tagged with arg2 3 so the reply
                            // reaches the init callback.
                            if (HttpXmlRequest.getInstance().OnHttpResponseHandler(response)) {
                                if (HttpXmlRequest.getInstance().root != null) {
                                    Element element = HttpXmlRequest.getInstance().root;
                                    message.what = REQUEST_SUCCESS;
                                    message.obj = element;
                                    message.arg2 = 3;
                                    send(message, cback);
                                }
                            } else {
                                if (HttpXmlRequest.getInstance().asyncError != null) {
                                    AsyncError asyncError = HttpXmlRequest.getInstance().asyncError;
                                    message.what = REQUEST_FAILED;
                                    message.obj = asyncError;
                                    message.arg2 = 3;
                                    send(message, cback);
                                }
                            }
                        } else {
                            // Reached for RequestJsonDataCallBack and any other non-XML callback.
                            // A body that is not a JSON object throws JSONException and is
                            // reported as REQUEST_FAILED.
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                message.what = REQUEST_SUCCESS;
                                message.obj = jsonObject;
                                message.arg2 = 1;
                                send(message, cback);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The JSON parse error is reported with code -1, the exception
                                // message as text and the exception itself attached.
                                AsyncError asyncError = new AsyncError(e.getMessage(), -1, e);
                                message.what = REQUEST_FAILED;
                                message.obj = asyncError;
                                message.arg2 = 1;
                                send(message, cback);
                            }
                        }

                    }
                } catch (Exception ex) {
                    // Any exception, such as a timeout, a bad URL, an unreachable host or an HTTP
                    // error status, ends up here as REQUEST_NETWORK with error code -1.
                    ex.printStackTrace();
                    AsyncError asyncError = new AsyncError(AndroidUtil.getString(R.string.error_message_http_response_exception, "-1", httpUrl, (Exception) ex.getCause()));
                    asyncError.setErrorCode(-1);
                    Message message = Message.obtain();
                    message.arg1 = requestType;
                    message.what = REQUEST_NETWORK;
                    message.obj = asyncError;
                    // The callback type maps to arg2 again, checking the init callback first (3),
                    // then the JSON callback (1), and 0 otherwise. This matches the branches
                    // myMessageHandler tests.
                    message.arg2 = cback instanceof RequestInitCallBack ? 3 : cback instanceof RequestJsonDataCallBack ? 1 : 0;
                    send(message, cback);
                } finally {
                    // Closing in finally releases the reader on the error paths as well as after a
                    // normal read.
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    connection.disconnect();
                }
            }
        }).start();
    }

    /**
     * 回调在主线程派发这条回复时才设定，并发的请求（如初始化链与登录）各自回到自己的回调
     */
    private <T> void send(final Message message, final T cback) {
        // The field assignment and the dispatch happen inside one Runnable on the handler's single
        // thread. No other reply can run between them, so each reply reads the callback that was
        // just stored for it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cback instanceof RequestDataCallBack) {
                    requestDataCallBack = (RequestDataCallBack) cback;
                }
                if (cback instanceof RequestJsonDataCallBack) {
                    requestJsonDataCallBack = (RequestJsonDataCallBack) cback;
                }
                if (cback instanceof RequestInitCallBack) {
                    requestInitCallBack = (RequestInitCallBack) cback;
                }
                // dispatchMessage runs myMessageHandler's callback synchronously, without queueing
                // the Message a second time.
                myMessageHandler.dispatchMessage(message);
            }
        });
    }

    /**
     * Runs on its own new Thread with a 5000 ms connect timeout and no explicit read timeout. The
     * body is decoded with the platform default charset, unlike request(), which names UTF-8.
     */
    protected void requestHoliday(final String method,
                                  final Map<String, String> headers,
                                  final String httpUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(httpUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(5000);
                    setHeaders(connection, headers);
                    StringBuffer stringBuffer = null;
                    // Only a 200 status has its body read. Any other status leaves stringBuffer
                    // null, so nothing is parsed.
                    if (connection.getResponseCode() == 200) {
                        InputStream inputStream = connection.getInputStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                        String line = null;
                        stringBuffer = new StringBuffer();
                        while ((line = br.readLine()) != null) {
                            stringBuffer.append(line);
                        }
                        br.close();
                        LogUtil.i("test", "doInBackground: " + stringBuffer.toString());
                    }

                    connection.disconnect();
                    // 非 200 响应时没有内容可解析
                    if (stringBuffer == null) {
                        return;
                    }
                    try {
                        // The body is expected to look like {"data":{"holidays_flag":...}}. If
                        // "data" or "holidays_flag" is missing, getJSONObject or getString throws
                        // JSONException, which is caught and printed. On success the flag is only
                        // written to standard output.
                        JSONObject jsonObject = new JSONObject(stringBuffer.toString());
                        JSONObject data = jsonObject.getJSONObject("data");
                        String holidaysFlag = data.getString("holidays_flag");
                        System.out.println(holidaysFlag);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (IOException e) {
                    // Connect and read failures are printed and the thread ends. No caller is
                    // notified.
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * With null headers the request goes out with only the connection's defaults. With a
     * LinkedHashMap, as every caller here passes, headers are set in insertion order, and
     * setRequestProperty replaces any earlier value for the same key.
     */
    static void setHeaders(HttpURLConnection connection, Map<String, String> headers) {
        if (headers != null) {
            Iterator<Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> next = iterator.next();
                connection.setRequestProperty(next.getKey(), next.getValue());
            }
        }
    }
}
