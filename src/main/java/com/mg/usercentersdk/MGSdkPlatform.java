/*
 * Serves as the single entry point a host game drives. init reads the app key, channel ID and
 * single-game flag from manifest metadata, restores the first stored account and sends the init
 * request. It also starts a loop that refreshes the token every 30 minutes. Login, logout, payment
 * and anti-addiction calls store their listener in UserInfoApplication, and most of them open
 * WrapperActivity with a function code. Init, logout and asset-use replies all return through
 * requestDataCallBack, which runs the init, marketing and channel init requests in that order and
 * shows a toast on failure. init must run first, because it sets the activity, the stores and the
 * app key that later calls read.
 */
package com.mg.usercentersdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.mg.usercentersdk.assi.AsyncResult;
import com.mg.usercentersdk.assi.DeviceInfo;
import com.mg.usercentersdk.assi.XmlParser;
import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.assi.http.HttpRequest;
import com.mg.usercentersdk.listener.MGAntiAdditionListener;
import com.mg.usercentersdk.listener.MGAssetsListener;
import com.mg.usercentersdk.listener.MGBindingListener;
import com.mg.usercentersdk.listener.MGInitListener;
import com.mg.usercentersdk.listener.MGLoginListener;
import com.mg.usercentersdk.listener.MGLogoutListener;
import com.mg.usercentersdk.listener.MGPayListener;
import com.mg.usercentersdk.platform.model.AntiAdditionInfo;
import com.mg.usercentersdk.platform.model.AppInfo;
import com.mg.usercentersdk.platform.model.AssetsInfo;
import com.mg.usercentersdk.platform.model.PaymentGoodsInfo;
import com.mg.usercentersdk.platform.model.UserInfo;
import com.mg.usercentersdk.platform.model.VisitorInfo;
import com.mg.usercentersdk.thirdparty.FacebookLogin;
import com.mg.usercentersdk.thirdparty.GoogleLogin;
import com.mg.usercentersdk.thirdparty.QQLogin;
import com.mg.usercentersdk.thirdparty.WeiXinLogin;
import com.mg.usercentersdk.util.LogUtil;
import com.mg.usercentersdk.util.ResourceManager;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.util.Utils;
import com.mg.usercentersdk.util.cache.CacheUtil;
import com.mg.usercentersdk.util.store.MGQQStore;
import com.mg.usercentersdk.util.store.MGSDKAccountStore;
import com.mg.usercentersdk.util.store.MGWeiXinStore;
import com.mg.usercentersdk.widget.WrapperActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Singleton whose state lives partly in instance fields and partly in the static stores and
 * refresh counter, so every caller sees the same session data.
 */
public class MGSdkPlatform{
    private String TAG = "MGAndroidSDK";
    private static final String SDK_VERSION = "v1.3.9.0.x";
    /**
     * Created eagerly when the class loads, so getInstance never returns null, and the private
     * constructor keeps it the only instance.
     */
    private static MGSdkPlatform _instance = new MGSdkPlatform();
    /**
     * The three static stores are rebuilt on every init call from the app key read at that moment,
     * so stored accounts are kept apart per app key.
     */
    private static MGSDKAccountStore mStore;
    private static MGWeiXinStore mWeiXinStore;
    private static MGQQStore mQQStore;

    private MGSdkPlatform() {}

    public static MGSdkPlatform getInstance() {
        return _instance;
    }

    /**
     * setScreenOrientation accepts only these two codes and ignores any other value.
     */
    private static final int SCREEN_LANDSCAPE       = 0;    //横屏
    private static final int SCREEN_PORTRAIT        = 1;    //竖屏
    protected static final int INIT_SUCCESS = 1;
    protected static final int INIT_FAIL = -1;

    /**
     * 1000*60*30 = 1,800,000 ms, the 30-minute delay between token refreshes; the product fits in
     * an int before it widens to long.
     */
    private static final long INTERVAL = 1000*60*30;
    /**
     * Static count of refreshes completed since the last reset; performTask sets it back to 0 when
     * there is no token or after a re-init reply.
     */
    private static int INTERVAL_TIMES = 0;

    private Activity mActivity;
    private Context mContext;
    private boolean privacyPolicyAgreed = false;


    public Context getContext() {
        return mContext;
    }

    public Activity getActivity() {
        return mActivity;
    }

    private static final int REQUEST_CODE_READ_PHONE_STATE = 101;
    private DeviceInfo deviceInfo;

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
    public AppInfo getAppInfo() {
        return appInfo;
    }
    public ArrayList<AssetsInfo> getAssetsInfo() {
        return assetsInfoList;
    }
    public ArrayList<AssetsInfo> getOrgAssetsInfo() {
        return assetsInfoListOrg;
    }
    public UserInfo getUserInfo() {
        return userInfo;
    }
    public AntiAdditionInfo getAntiInfo() {
        return antiAdditionInfo;
    }
    public VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }
    public PaymentGoodsInfo getPaymentGoodsInfo() {
        return paymentGoodsInfo;
    }

    /**
     * Builds the account store lazily from mActivity and the current app key if init has not
     * created one yet; init always replaces it with a fresh instance.
     */
    public MGSDKAccountStore getStore() {
        if (mStore == null) {
            mStore = new MGSDKAccountStore(mActivity,getInstance().getAppInfo().getAppKey());
        }
        return mStore;
    }

    public MGWeiXinStore getWeiXinStore() {
        return mWeiXinStore;
    }

    public MGQQStore getQQStore() {
        return mQQStore;
    }

    /**
     *
     *  @brief SDK初始化
     * */
    public void init(Activity activity, MGInitListener _listener) {
        mActivity = activity;
        mContext  = activity.getApplicationContext();
        UserInfoApplication.getInstance().setInitListener(_listener);
        CacheUtil.init(activity);
        ResourceManager.init(activity);
        // The orientation value is reduced mod 2, so a non-negative value maps onto the two known
        // codes; for example 3 % 2 = 1 selects portrait and 2 % 2 = 0 selects landscape.
        setScreenOrientation(Utils.getScreenOritation(mActivity) % 2);
        // The app key must be set before the stores below are built and before the init request,
        // since both read it from AppInfo.
        getInstance().getAppInfo().setAppKey(Utils.getMeteDataByKey(mActivity, "AppKey"));
        getInstance().getAppInfo().setChannelID(Utils.getMeteDataByKey(mActivity, "ChannelID"));

        getInstance().getAppInfo().setSingleGame(Utils.getMeteDataByKey(mActivity, "SINGLE_GAME"));

        mStore = new MGSDKAccountStore(mActivity,getInstance().getAppInfo().getAppKey());
        mWeiXinStore = new MGWeiXinStore(mContext,getInstance().getAppInfo().getAppKey());
        mQQStore = new MGQQStore(mContext,getInstance().getAppInfo().getAppKey());
        // The first entry of the stored account list is treated as the remembered account, and its
        // password and login type are copied into UserInfoApplication.
        String[] accountList = getInstance().getStore().getAccountList();
        if (accountList != null && accountList.length > 0) {
            String pwd = getInstance().getStore().getAccountPwd(accountList[0]);
            String loginType = getInstance().getStore().getAccountType(accountList[0]);

            UserInfoApplication.getInstance().setAccountId(accountList[0]);
            UserInfoApplication.getInstance().setPassword(pwd);
            UserInfoApplication.getInstance().setmLoginType(loginType);
        }

        deviceInfo = new DeviceInfo();
        deviceInfo.init(mActivity);
        // The reply is handled by requestDataCallBack under REQUEST_TYPE_INIT; on success that
        // handler goes on to the marketing and channel init requests.
        HttpRequest.getInstance().doRequestInit(getInstance().getAppInfo().getAppKey(), requestDataCallBack);

        // The init listener is called here with whatever callback data UserInfoApplication already
        // holds, whatever the init reply turns out to be. requestDataCallBack calls it again with
        // the fresh token and status once init completes.
        if (UserInfoApplication.getInstance().getInitListener() != null) {
            UserInfoApplication.getInstance().getInitListener().onSuccess(UserInfoApplication.getInstance().getmCallBackData());
        }

        //定时器
        handler.removeCallbacks(runnable);
        // The no-argument Handler binds to the calling thread's Looper. The runnable re-posts
        // itself after each run, which keeps the loop going until onDestroy or the next init
        // removes it.
        handler = new Handler();
        runnable =  new Runnable() {
            @Override
            public void run() {
                performTask();
                handler.postDelayed(this, INTERVAL); // 每隔30分钟执行
            }
        };
        // post runs the first refresh at once instead of waiting the full 30 minutes.
        handler.post(runnable); // 开始执行
    }

    /**
     * Each init call removes the runnable of the call before it and replaces handler and runnable;
     * onDestroy removes the most recent pair.
     */
    private Handler handler = new Handler();
    private Runnable runnable;

    /* 定时刷新token */
    private void performTask(){
        // 如果没初始化过或者初始化失败
        if(getToken().equals("")){
            LogUtil.i(TAG,"SDK还未初始化.");
            INTERVAL_TIMES = 0;
        }else{
            HttpRequest.getInstance().doRequestRefresh(new HttpRequest.RequestJsonDataCallBack() {
                @Override
                public void onRequestResult(int type, int code, JSONObject jsonData, AsyncError error) {
                    // A failed refresh carries no reply; the next interval tries again.
                    if (code != HttpRequest.REQUEST_SUCCESS) {
                        return;
                    }
                    try {
                        // A reply without a "code" key throws JSONException, which is caught
                        // below, and the counter is left unchanged.
                        String status = jsonData.get("code").toString();
                        if(status != null) {
                            // 需要重新请求init
                            if (status.equals("300")) {
                                HttpRequest.getInstance().doRequestWithInit(new HttpRequest.RequestInitCallBack() {
                                    @Override
                                    public void onRequestResult(int type, int code, Element modelElement, AsyncError error) {
                                        LogUtil.i(TAG,"SDK重新初始化.");
                                        INTERVAL_TIMES = 0;
                                    }
                                });
                            }else{
                                // Any status other than "300" counts as a completed refresh.
                                INTERVAL_TIMES++;
                                LogUtil.i(TAG,"第"+ INTERVAL_TIMES + "次刷新token完成.");
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG,e.getMessage() + "\n" + e.getStackTrace());
                    }
                }
            });
        }
    }

    /**
     *
     *  @brief 登录
     */
    public void login(Context mContext,MGLoginListener _listener){
        Log.d(TAG, "===login begin");
        UserInfoApplication.getInstance().setLoginListener(_listener);

        // Boolean.valueOf gives true only for the string "true" in any case, and false for null or
        // any other text. Because logout writes "true", the login after a logout opens the
        // register screen even when accounts are saved.
        Boolean loginStatus = Boolean.valueOf(MGSDKAccountStore.getPreference(mActivity, "com.mg.logout"));
        if (loginStatus){
            registerDialog(mContext);
        }
        else {
            // With saved accounts and no logout flag, the existing-account screen opens; with
            // none, the register screen opens.
            if ((getInstance().getStore().getAccountList() != null && getInstance().getStore().getAccountList().length > 0)) {
                existingAccountLoginDialog(mContext);
            } else {
                registerDialog(mContext);
            }
        }
    }

    //防沉迷
    public void antiAddition(Context mContext,MGAntiAdditionListener _listener){
        Log.d(TAG, "===anti Addition");
        UserInfoApplication.getInstance().setAntiAdditionListener(_listener);
        antiAdditionDialog(mContext);
    }

    String mToken = "";
    /**
     * Caches the last non-empty AppInfo token. For example, if AppInfo holds "abc", mToken becomes
     * "abc". If it later holds "" or null, "abc" is still returned. Before any token it returns
     * "".
     */
    public String getToken() {
        if (getInstance().getAppInfo().getToken() == null) {
            return mToken;
        }
        else if (!getInstance().getAppInfo().getToken().equals("")) {
            mToken = getInstance().getAppInfo().getToken();
        }
        return mToken;
    }

    public String getChannelCode() {
        Log.d(TAG, "===getChannelCode///ChannelID()=" + getInstance().getAppInfo().getChannelID());
        return getInstance().getAppInfo().getChannelID();

    }

    /**
     *
     *  @brief 登出
     */
    public void logout(Context mContext,MGLogoutListener _listener){
        // When not logged in, nothing happens: the listener is neither stored nor called.
        if (UserInfoApplication.getInstance().isLogin()) {
            UserInfoApplication.getInstance().setLogoutListener(_listener);
            HttpRequest.getInstance().doRequestLogout(requestDataCallBack);
            // Each third-party provider is logged out only if its instance exists, so providers
            // never used in this session are skipped.
            if (QQLogin.getInstance() != null) {
                QQLogin.getInstance().logout();
            }
            if (WeiXinLogin.getInstance() != null) {
                WeiXinLogin.getInstance().logout();
            }

            if (FacebookLogin.getInstance() != null) {
                FacebookLogin.getInstance().logout();
            }
            if (GoogleLogin.getInstance() != null) {
                GoogleLogin.getInstance().logout();
            }
            UserInfoApplication.getInstance().setLogin(false);
            UserInfoApplication.getInstance().setLogout(true);
            UserInfoApplication.getInstance().setShowFloatBar(false);

            // Persisting "true" is what makes the next login call open the register screen.
            MGSDKAccountStore.setPreference(mActivity, "com.mg.logout","true");
            // Success "1" is reported from this method and not from the request callback, whose
            // logout case only logs.
            if (UserInfoApplication.getInstance().getLogoutListener() != null) {
                UserInfoApplication.getInstance().getLogoutListener().onSuccess("1");
            }
            Log.d(TAG, "===登出成功");
        }
    }


    /**
     *
     *  @brief 交易
     */
    public void pay(Context ctx,String goodsKey, String uid,String callbackId, MGPayListener listener){
        UserInfoApplication.getInstance().setPayListener(listener);
        // The uid is stored as the goods comment. All three values live in the shared
        // PaymentGoodsInfo returned by getPaymentGoodsInfo, not in the intent.
        paymentGoodsInfo.setDigitalGoodsKey(goodsKey);
        paymentGoodsInfo.setComment(uid);
        paymentGoodsInfo.setCallbackId(callbackId);

        // Only the function code travels in the Bundle extras.
        Intent intent = new Intent(ctx, WrapperActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("function_code",WrapperActivity.FUNCTION_PAYMENT);
        intent.putExtras(bundle);
        ctx.startActivity(intent);

    }

    /**
     *
     *  @brief 财产查询
     */
    public void Assets(MGAssetsListener listener){
        // Only registers the listener; no request is sent from here.
        UserInfoApplication.getInstance().setAssetsListener(listener);
    }

    /**
     *
     *  @brief 履行查询
     */
    public void ReportFulfillmentAsync(String kid){
        // The reply is handled in the REQUEST_TYPE_ASSET_USE case of requestDataCallBack.
        HttpRequest.getInstance().doRequestAssetUse(kid, requestDataCallBack);
    }

    /**
     *
     *  @brief setScreenOrientation 设置屏幕方向
     */
    public void setScreenOrientation(int type) {
        // Any value other than 0 or 1 leaves the stored orientation as it was and skips the screen
        // measurement.
        if ( type == SCREEN_LANDSCAPE) {
            UserInfoApplication.getInstance().setmScreenOrientation(SCREEN_LANDSCAPE);
            // getDeviceScreen runs after the orientation is stored.
            Utils.getDeviceScreen(mActivity);
        }
        else if( type == SCREEN_PORTRAIT) {
            UserInfoApplication.getInstance().setmScreenOrientation(SCREEN_PORTRAIT);
            Utils.getDeviceScreen(mActivity);
        }
    }

    /**
     *  @brief 登录Dialog
     */
    public void loginDialog(Context mContext) {
        // The four dialog methods differ only in the function_code value placed in the extras for
        // WrapperActivity.
        Intent intent = new Intent(mContext, WrapperActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("function_code",WrapperActivity.FUNCTION_LOGIN);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    private void existingAccountLoginDialog(Context mContext) {
        Intent intent = new Intent(mContext, WrapperActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("function_code",WrapperActivity.FUNCTION_EXISTING_ACCOUNT_LOGIN);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    private void registerDialog(Context mContext) {
        Intent intent = new Intent(mContext, WrapperActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("function_code",WrapperActivity.FUNCTION_REGISTER);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     *  @brief 防沉迷
     */
    public void antiAdditionDialog(Context mContext) {
        Intent intent = new Intent(mContext, WrapperActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("function_code",WrapperActivity.FUNCTION_ANTI_ADDITION);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }


    /**
     * Model objects are created once with the singleton. The getters return these same instances,
     * so changes made by callers are seen everywhere.
     */
    private AppInfo appInfo = new AppInfo();
    private UserInfo userInfo = new UserInfo();
    private VisitorInfo visitorInfo = new VisitorInfo();
    private PaymentGoodsInfo paymentGoodsInfo = new PaymentGoodsInfo();
    /**
     * The two asset lists are exposed through getAssetsInfo and getOrgAssetsInfo; nothing in this
     * class fills them.
     */
    private ArrayList<AssetsInfo> assetsInfoList = new ArrayList<>();
    private ArrayList<AssetsInfo> assetsInfoListOrg = new ArrayList<>();
    private AntiAdditionInfo antiAdditionInfo = new AntiAdditionInfo();
    public  int  AntiAddictionOpenAndroid = 0;

    private  int count = 0;

    /**
     *
     *  @brief 接口回调
     * */
    public void setLoginListener(MGLoginListener _listener) {
        UserInfoApplication.getInstance().setLoginListener(_listener);
    }
    public void setAntiAdditionListener(MGAntiAdditionListener _listener) {
        UserInfoApplication.getInstance().setAntiAdditionListener(_listener);
    }
    public void setLogoutListener(MGLogoutListener _listener) {
        UserInfoApplication.getInstance().setLogoutListener(_listener);
    }
    public void setBindingListener(MGBindingListener _listener) {
        UserInfoApplication.getInstance().setBindingListener(_listener);
    }

    /**
     * Lifecycle calls are forwarded to the Facebook login only when its instance exists.
     */
    public void onResume(){
        Log.d(TAG, "KZSdkPlatform///onResume");
        if (FacebookLogin.getInstance() != null) {
            FacebookLogin.getInstance().onResume();
        }
    }

    public void onPause(){
        Log.d(TAG, "KZSdkPlatform///onPause");
        if (FacebookLogin.getInstance() != null) {
            FacebookLogin.getInstance().onPause();
        }
    }
    public  void onStop(){
        Log.d(TAG, "KZSdkPlatform///onStop");
    }
    public  void onRestart(){
        Log.d(TAG, "KZSdkPlatform///onRestart");
    }
    public  void onNewIntent(Intent intent){
        Log.d(TAG, "KZSdkPlatform///onNewIntent");
    }

    public void onDestroy(){
        Log.d(TAG, "KZSdkPlatform///onDestroy");
        // Stops the refresh loop; no further refreshes run until init is called again.
        handler.removeCallbacks(runnable);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.d(TAG, "KZSdkPlatform///onActivityResult;LoginType===" + UserInfoApplication.getInstance().getmLoginType());
        // Each result goes only to the provider that matches the current login type, so a provider
        // is not handed another provider's result.
        if (FacebookLogin.getInstance() != null && UserInfoApplication.getInstance().getmLoginType().equals(UserInfoApplication.LOGIN_TYPE_FACEBOOK) ) {
            FacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (GoogleLogin.getInstance() != null && UserInfoApplication.getInstance().getmLoginType().equals(UserInfoApplication.LOGIN_TYPE_GOOGLE) ) {
            GoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (QQLogin.getInstance() != null && UserInfoApplication.getInstance().getmLoginType().equals(UserInfoApplication.LOGIN_TYPE_QQ)) {
            QQLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    public String getVersion() {
        return SDK_VERSION;
    }

    public void onStart() {
    }

    /**定义HttpRequest回调处理*/
    HttpRequest.RequestDataCallBack requestDataCallBack = new HttpRequest.RequestDataCallBack() {
        @Override
        public void onRequestResult(int type, int code, Element modelElement, AsyncError error) {
            AsyncResult result = null;
            if (code == HttpRequest.REQUEST_SUCCESS) {
                Message msg = Message.obtain();
                msg.arg1 = type;
                switch (type) {
                    case HttpRequest.REQUEST_TYPE_LOGOUT:
                    {
                        result = new AsyncResult(null);
                        if (result.getIsCompleted()) {
                            LogUtil.i(TAG, " 登出完成.");
                        }
                    }
                    break;
                    case HttpRequest.REQUEST_TYPE_INIT:
                    {
                        result = XmlParser.ParseInitialize(modelElement);
                        // The token is read from AppInfo after the init reply has been parsed.
                        String token = MGSdkPlatform.getInstance().getAppInfo().getToken();
                        // The stored callback data is a JSON string with token, code and
                        // check_flag. code is "1" when parsing completed and "0" otherwise, and
                        // check_flag is always "1".
                        String code_status = result.getIsCompleted() ? "1" : "0";
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("token", token);
                            jsonObject.put("code", code_status);
                            jsonObject.put("check_flag", "1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        UserInfoApplication.getInstance().setmCallBackData(jsonObject.toString());
                        if (result.getIsCompleted()) {
                            LogUtil.i(TAG, " 第一次初始化完成.");
                             if (UserInfoApplication.getInstance().getInitListener() != null) {
                                UserInfoApplication.getInstance().getInitListener().onSuccess(UserInfoApplication.getInstance().getmCallBackData());
                            }
                            // The marketing init request is sent only after init completes, and
                            // the channel init request only after marketing init completes, which
                            // keeps the three in order.
                            HttpRequest.getInstance().doRequestInitMarketing(MGSdkPlatform.getInstance().getAppInfo().getAppKey(), requestDataCallBack);
                        }
                    }
                    break;
                    case HttpRequest.REQUEST_TYPE_INIT_MARKETING:
                    {
                        result = XmlParser.ParseMarketInitialize(modelElement);
                        if (result.getIsCompleted()) {
                            LogUtil.i(TAG, " 市场初始化完成.");
                            HttpRequest.getInstance().doRequestInitcid(MGSdkPlatform.getInstance().getAppInfo().getAppKey(), requestDataCallBack);
                        }
                    }
                    break;
                    case HttpRequest.REQUEST_TYPE_INIT_CID:
                    {
                        result = XmlParser.ParseMarketInitcid(modelElement);
                        if (result.getIsCompleted()) {
                            LogUtil.i(TAG, " 推广渠道初始化完成.");
                        }
                    }
                    break;
                    case HttpRequest.REQUEST_TYPE_ASSET_USE:
                    {
                        result = XmlParser.ParseRequestAssetUseResult(modelElement);
                        if (result.getIsCompleted()) {
                            LogUtil.i(TAG, "履行商品交易完成", false);

                        }
                    }
                    break;
                    default:
                        break;
                }
                // For any handled type whose parse did not complete, the error text is stored as
                // the callback message and shown as a short toast on mActivity.
                if (!result.getIsCompleted()) {
                    result.getErrorInfo();
                       Log.d(TAG, "onRequestResult: "+result.getErrorInfo());
                    UserInfoApplication.getInstance().setmCallBackMessage(result.getErrorInfo());
                    Toast.makeText(mActivity, UserInfoApplication.getInstance().getmCallBackMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A request that did not succeed builds the result from the transport error and
                // shows that error the same way.
                result = new AsyncResult(error);
                result.getErrorInfo();
                Log.d(TAG, "onRequestResult: "+result.getErrorInfo());
                UserInfoApplication.getInstance().setmCallBackMessage(result.getErrorInfo());
                Toast.makeText(mActivity, UserInfoApplication.getInstance().getmCallBackMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };
}
