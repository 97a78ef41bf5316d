/*
 * Builds each user-center endpoint URL by appending a fixed relative path to the server root,
 * which is read from the manifest meta-data key ServerUrl through the platform's current Activity.
 * Each public method is a one-line wrapper over url with its own path constant, so a new endpoint
 * needs a constant and a wrapper. The root is looked up on every call, not cached, so it follows
 * the Activity the platform holds at call time.
 */
package com.mg.usercentersdk.assi;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.util.Utils;

/**
 * 用户中心的所有地址: 服务器根地址 (manifest meta-data "ServerUrl", 以 "/" 结尾) + 固定的相对路径。
 */
public class UrlInvariant {

    /**
     * Paths carry no leading slash, because url joins the root and the path by plain
     * concatenation.
     */
    public static final String INIT = "sdk/init";
    public static final String INIT_MARKET = "sdk/init_market";
    public static final String INIT_CID = "sdk/init_cid";
    public static final String SIGN_IN = "account/sign_in";
    public static final String SIGN_OUT = "account/sign_out";
    public static final String NORMAL_SIGN_UP = "account/sign_up";
    public static final String ALLOW_REGISTER = "account/allow_register";
    public static final String NEW_ACCOUNT = "account/new_account";
    public static final String CODE_IN_BIND_EMAIL = "account/bind_email_code";
    public static final String BIND_EMAIL_AND_SIGN_IN = "account/bind_email";
    public static final String CODE_IN_BIND_PHONE = "account/bind_phone_code";
    public static final String BIND_PHONE_AND_SIGN_IN = "account/bind_phone";
    public static final String CODE = "account/phone_code";
    public static final String PHONE_SIGN_UP = "account/phone_sign_up";
    public static final String PAY_METHODS = "pay/methods";
    public static final String UPDATE_ASSETS = "assets/update";
    /** 后接 "/" + 订单 key */
    public static final String ORDER_STATUS = "pay/order_status";
    public static final String USE_ASSET = "assets/use";
    public static final String THIRD_LOGIN = "account/third_login";
    public static final String HOLIDAY = "anti/holiday";
    public static final String IS_ANTI = "anti/is_anti";
    public static final String ANTI_ADDITION = "anti/verify";
    /** 后接 token */
    public static final String REFRESH_TOKEN = "sdk/refresh_token/";
    /** 后接 token */
    public static final String USER_CENTER = "usercenter/";
    /** 支付页跳转地址中的这一段之后的最后一节是订单 key */
    public static final String QUERY_ORDER = "pay/query_order/";

    /**
     * No separator is inserted: a root ending in api/ plus INIT gives api/sdk/init, while a root
     * without the trailing slash would give apisdk/init.
     */
    private static String url(String path) {
        return Utils.getMeteDataByKey(MGSdkPlatform.getInstance().getActivity(), "ServerUrl") + path;
    }

    public static String InitUrl() { return url(INIT); }

    public static String InitMakertUrl() { return url(INIT_MARKET); }

    public static String InitCidUrl() { return url(INIT_CID); }

    public static String SignInUrl() { return url(SIGN_IN); }

    public static String SignOutUrl() { return url(SIGN_OUT); }

    public static String NormalSignUpUrl() { return url(NORMAL_SIGN_UP); }

    public static String AllowRegisterUrl() { return url(ALLOW_REGISTER); }

    public static String GetNewAccount() { return url(NEW_ACCOUNT); }

    public static String GetCodeInBindEmail() { return url(CODE_IN_BIND_EMAIL); }

    public static String BindEmailAndSignIn() { return url(BIND_EMAIL_AND_SIGN_IN); }

    public static String GetCodeInBindPhone() { return url(CODE_IN_BIND_PHONE); }

    public static String BindPhoneAndSignIn() { return url(BIND_PHONE_AND_SIGN_IN); }

    public static String GetCodeUrl() { return url(CODE); }

    public static String PhoneSignUpUrl() { return url(PHONE_SIGN_UP); }

    public static String GetPayMethods() { return url(PAY_METHODS); }

    public static String UpdateAssetsUrl() { return url(UPDATE_ASSETS); }

    /**
     * Unlike REFRESH_TOKEN and USER_CENTER, whose constants end in a slash, this URL has none, so
     * the caller must add the separator before the order key.
     */
    public static String GetOrderStatus() { return url(ORDER_STATUS); }

    public static String UseAssetUrl() { return url(USE_ASSET); }

    public static String ThirdLoginUrl() { return url(THIRD_LOGIN); }

    public static String HolidayUrl() { return url(HOLIDAY); }

    public static String IsAntiUrl() { return url(IS_ANTI); }

    public static String AntiAdditionUrl() { return url(ANTI_ADDITION); }

    /**
     * The returned URL already ends in a slash, so the token is appended directly with nothing in
     * between.
     */
    public static String GetRefreshToken() { return url(REFRESH_TOKEN); }

    /**
     * This URL also ends in a slash, ready for the token.
     */
    public static String GetUserCenterUrl() { return url(USER_CENTER); }

    public static String GetQueryOrderUrl() { return url(QUERY_ORDER); }
}
