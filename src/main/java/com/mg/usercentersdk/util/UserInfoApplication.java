/*
 * Process-wide singleton shared by the whole SDK. It holds the listeners registered by the game,
 * the account and password of the current login, and the user id, token and name returned by the
 * server. It also holds the callback JSON and error message passed to listeners, and flags such as
 * the login state. Login flows write these fields in sequence; for example, ThirdPartyLogin sets
 * the account, an empty password, the user fields, the callback data and login true, then starts
 * the anti-addiction query. The fields are plain members with no locking.
 */
package com.mg.usercentersdk.util;

import android.os.Handler;

import com.mg.usercentersdk.listener.MGAntiAdditionListener;
import com.mg.usercentersdk.listener.MGAssetsListener;
import com.mg.usercentersdk.listener.MGBindingListener;
import com.mg.usercentersdk.listener.MGInitListener;
import com.mg.usercentersdk.listener.MGLoginListener;
import com.mg.usercentersdk.listener.MGLogoutListener;
import com.mg.usercentersdk.listener.MGPayListener;
import com.mg.usercentersdk.platform.model.UserBean;

import java.util.List;

/**
 * SDK 运行时状态：回调、登录状态与当前账号
 */
public class UserInfoApplication {
    /**
     * Login type strings passed to ProviderSignIn and ThirdPartyLogin.signIn; WeiXinLogin defines
     * its own WeiXin value instead of one here.
     */
    public static final String LOGIN_TYPE_ACCOUNT = "Account";
    public static final String LOGIN_TYPE_VISITOR = "Visitor";
    public static final String LOGIN_TYPE_QQ = "QQ";
    public static final String LOGIN_TYPE_GOOGLE = "Google";
    public static final String LOGIN_TYPE_FACEBOOK = "FaceBook";
    // 绑定链接选中的方式（bindEmail / bindPhone），"" 表示没有待绑定
    public static String LOGIN_TYPE_BINDING = "";

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final UserInfoApplication _instance = new UserInfoApplication();

    public static UserInfoApplication getInstance() {
        return _instance;
    }

    private UserInfoApplication() {}

    // 防沉迷查询结果（arg1）交给当前登录界面的 Handler
    public Handler antiAdditionHandler;
    /**
     * Set when the singleton is built at class load, so it marks the first use of this class, not
     * a login.
     */
    public long startTime = System.currentTimeMillis();

    private MGInitListener initListener;
    private MGLoginListener loginListener;
    private MGPayListener payListener;
    private MGLogoutListener logoutListener;
    private MGAntiAdditionListener antiAdditionListener;
    private MGBindingListener bindingListener;
    private MGAssetsListener assetsListener;
    /**
     * After a third-party login, the account is the name the server returned and the password is
     * "".
     */
    private String accountId;
    private String password;
    private String userID;
    private String userToken;
    private String userLoginName;
    /**
     * Start as empty strings, so reading them before any login gives "" instead of null.
     */
    private String mCallBackData = "";
    private String mCallBackMessage = "";
    private int mScreenOrientation;
    private String mMessage;
    private List<UserBean> userList;
    // 登录方式，初始为 ""（不为 null）
    private String mLoginType = "";
    /**
     * ThirdPartyLogin sets this to true before the anti-addiction query finishes, so isLogin is
     * already true while that query is pending.
     */
    private boolean login;
    private boolean logout;
    private boolean showFloatBar;
    private String isAnti;
    private int antiAge;

    public MGInitListener getInitListener() {
        return initListener;
    }

    public void setInitListener(MGInitListener initListener) {
        this.initListener = initListener;
    }

    public MGLoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(MGLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public MGPayListener getPayListener() {
        return payListener;
    }

    public void setPayListener(MGPayListener payListener) {
        this.payListener = payListener;
    }

    public MGLogoutListener getLogoutListener() {
        return logoutListener;
    }

    public void setLogoutListener(MGLogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    public MGAntiAdditionListener getAntiAdditionListener() {
        return antiAdditionListener;
    }

    public void setAntiAdditionListener(MGAntiAdditionListener antiAdditionListener) {
        this.antiAdditionListener = antiAdditionListener;
    }

    public MGBindingListener getBindingListener() {
        return bindingListener;
    }

    public void setBindingListener(MGBindingListener bindingListener) {
        this.bindingListener = bindingListener;
    }

    public MGAssetsListener getAssetsListener() {
        return assetsListener;
    }

    public void setAssetsListener(MGAssetsListener assetsListener) {
        this.assetsListener = assetsListener;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setUserLoginName(String userLoginName) {
        this.userLoginName = userLoginName;
    }

    public String getmCallBackData() {
        return mCallBackData;
    }

    public void setmCallBackData(String mCallBackData) {
        this.mCallBackData = mCallBackData;
    }

    public String getmCallBackMessage() {
        return mCallBackMessage;
    }

    public void setmCallBackMessage(String mCallBackMessage) {
        this.mCallBackMessage = mCallBackMessage;
    }

    public int getmScreenOrientation() {
        return mScreenOrientation;
    }

    public void setmScreenOrientation(int mScreenOrientation) {
        this.mScreenOrientation = mScreenOrientation;
    }

    public void setmMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public void setUserList(List<UserBean> userList) {
        this.userList = userList;
    }

    public String getmLoginType() {
        return mLoginType;
    }

    /**
     * Login flows call this before opening a provider page, so it names the provider whose result
     * is awaited; a null passed here replaces the "" default.
     */
    public void setmLoginType(String mLoginType) {
        this.mLoginType = mLoginType;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public void setLogout(boolean logout) {
        this.logout = logout;
    }

    public void setShowFloatBar(boolean showFloatBar) {
        this.showFloatBar = showFloatBar;
    }

    public void setIsAnti(String isAnti) {
        this.isAnti = isAnti;
    }

    public void setAntiAge(int antiAge) {
        this.antiAge = antiAge;
    }
}
