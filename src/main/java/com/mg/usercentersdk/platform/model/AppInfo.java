/*
 * Holds application settings from the manifest together with data from the init response, as plain
 * fields behind getters and setters. Two asset lists are kept: the current list and the original
 * list as delivered at init. The third-login list is final and has no setter, so it is filled
 * through the reference its getter returns.
 */
package com.mg.usercentersdk.platform.model;

import java.util.ArrayList;

/**
 * 应用信息：manifest 配置与初始化应答
 */
public class AppInfo {
    private String appKey;
    private String channelID;
    private String singleGame;
    private String token;
    private String authenticationUri;
    private String preventOpenWindow;
    private String storeUri;
    private String privacyUrl;
    private String privacynolanUrl;
    private String debug;
    private String name;
    private String version;
    private String id;
    /**
     * The only numeric setting; every other value is stored as a string, apart from the lists and
     * the two init flags.
     */
    private int playerLevel;
    private String currency;
    private String integralWallUri;
    private String googleAdURI;
    private String displayCustomerCenter;
    /**
     * SDK init and market init have separate flags and setters, so one can be true while the other
     * is false.
     */
    private boolean isInitialized;
    private boolean isMarketInitialized;
    /**
     * Starts empty rather than null, so getAssetsInfoList returns a list until a setter passes
     * null.
     */
    private ArrayList<AssetsInfo> assetsInfoList = new ArrayList<>();
    // 初始化时下发的资产（原始列表）
    private ArrayList<AssetsInfo> assetsInfoListOrg = new ArrayList<>();
    private final ArrayList<ThirdLogin> lstThirdLogin = new ArrayList<>();

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getSingleGame() {
        return singleGame;
    }

    public void setSingleGame(String singleGame) {
        this.singleGame = singleGame;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAuthenticationUri() {
        return authenticationUri;
    }

    public void setAuthenticationUri(String authenticationUri) {
        this.authenticationUri = authenticationUri;
    }

    public String getPreventOpenWindow() {
        return preventOpenWindow;
    }

    public void setPreventOpenWindow(String preventOpenWindow) {
        this.preventOpenWindow = preventOpenWindow;
    }

    public String getStoreUri() {
        return storeUri;
    }

    public void setStoreUri(String storeUri) {
        this.storeUri = storeUri;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public String getPrivacynolanUrl() {
        return privacynolanUrl;
    }

    public void setPrivacynolanUrl(String privacynolanUrl) {
        this.privacynolanUrl = privacynolanUrl;
    }

    public String getDebug() {
        return debug;
    }

    public void setDebug(String debug) {
        this.debug = debug;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPlayerLevel(int playerLevel) {
        this.playerLevel = playerLevel;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setIntegralWallUri(String integralWallUri) {
        this.integralWallUri = integralWallUri;
    }

    public void setGoogleAdURI(String googleAdURI) {
        this.googleAdURI = googleAdURI;
    }

    public void setDisplayCustomerCenter(String displayCustomerCenter) {
        this.displayCustomerCenter = displayCustomerCenter;
    }

    public void setIsInitialized(boolean isInitialized) {
        this.isInitialized = isInitialized;
    }

    public void setIsMarketInitialized(boolean isMarketInitialized) {
        this.isMarketInitialized = isMarketInitialized;
    }

    /**
     * Returns the stored list itself, so a change made by the caller changes the stored assets.
     */
    public ArrayList<AssetsInfo> getAssetsInfoList() {
        return assetsInfoList;
    }

    /**
     * Replacing this list does not touch assetsInfoListOrg, so the two lists can differ after
     * init.
     */
    public void setAssetsInfoList(ArrayList<AssetsInfo> assetsInfoList) {
        this.assetsInfoList = assetsInfoList;
    }

    /**
     * The getter is named getOrgAssetsInfoList while the setter is setAssetsInfoListOrg, so search
     * for both spellings when renaming.
     */
    public ArrayList<AssetsInfo> getOrgAssetsInfoList() {
        return assetsInfoListOrg;
    }

    /**
     * Stores the list passed in as it is; the caller and this object then share one list.
     */
    public void setAssetsInfoListOrg(ArrayList<AssetsInfo> assetsInfoListOrg) {
        this.assetsInfoListOrg = assetsInfoListOrg;
    }

    /**
     * Returns the final list itself. Adding to it is the only way to fill in third-login entries,
     * and the list is never replaced.
     */
    public ArrayList<ThirdLogin> getLstThirdLogin() {
        return lstThirdLogin;
    }
}
