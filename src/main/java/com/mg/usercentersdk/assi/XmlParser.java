/*
 * Reads server response XML into the SDK's shared singleton models: AppInfo, UserInfo, the
 * anti-addiction info, VisitorInfo and the platform's anti-addiction flag. ParseInitialize walks
 * the whole initialization response and hands the User, Assets, Privacy and Config sections to the
 * other parsers, which write straight into those same objects. The result parsers compare a result
 * text with an exact, case-sensitive literal, either "success" or "True", and return an
 * AsyncResult carrying an AsyncError on any other value. Parsers that only store data return one
 * with no error.
 */
package com.mg.usercentersdk.assi;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.platform.model.AntiAdditionInfo;
import com.mg.usercentersdk.platform.model.AppInfo;
import com.mg.usercentersdk.platform.model.AssetsInfo;
import com.mg.usercentersdk.platform.model.PayMethodMode;
import com.mg.usercentersdk.platform.model.ThirdLogin;
import com.mg.usercentersdk.platform.model.UserInfo;
import com.mg.usercentersdk.platform.model.VisitorInfo;
import com.mg.usercentersdk.platform.payment.PaymentView;
import com.mg.usercentersdk.util.LogUtil;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.util.mix.EncryptUtil;
import com.mg.usercentersdk.util.mix.StringUtil;
import com.mg.usercentersdk.util.mix.XmlElementSelector;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class XmlParser {
    /**
     * Fills the shared AppInfo from the init response. The token is stored before ParsePrivacy
     * runs, because the privacy URLs are built from appInfo.getToken(). setIsInitialized(true)
     * comes last, so the flag is set only after every earlier step has returned without throwing.
     */
    public static InitAsyncResult ParseInitialize(Element root) {
        String token;
        AppInfo appInfo;
        XmlElementSelector selector = new XmlElementSelector(root);
        Element tokenNode = selector.selectSingleElement("Token");
        token = tokenNode.getAttribute("Id");
        Element appNode = selector.selectSingleElement("App");

        appInfo = MGSdkPlatform.getInstance().getAppInfo();
        appInfo.setToken(token);
        // The Name attribute arrives URL-encoded and is decoded before it is stored; AppId has its
        // surrounding whitespace trimmed.
        appInfo.setName(EncryptUtil.decodeFromUrlEncodeString(appNode.getAttribute("Name")));
        appInfo.setVersion(appNode.getAttribute("Version"));
        appInfo.setId(appNode.getAttribute("AppId").trim());

        // A missing PlayerLevel element or non-numeric text falls into the catch and sets level 0;
        // text "12" gives 12.
        try {
            Element playerLevelNode = selector.selectSingleElement("PlayerLevel");
            appInfo.setPlayerLevel(Integer.parseInt(playerLevelNode.getTextContent()));
        } catch (Exception ex) {
            appInfo.setPlayerLevel(0);
        }
        Element userInfoNode = selector.selectSingleElement("User");

        // Updates UserInfo and the saved account only when the User element carries both a
        // non-blank Id and a non-blank Token.
        ParseUserInfo(userInfoNode);

        Element authenticationNode = selector.selectSingleElement("Authentication");
        appInfo.setAuthenticationUri(authenticationNode.getAttribute("Url"));

        Element paymentNode = selector.selectSingleElement("Payment");
        appInfo.setCurrency(paymentNode.getAttribute("Currency"));
        Element preventOpenWindow = selector.selectSingleElement("PreventOpenWindow");
        appInfo.setPreventOpenWindow(preventOpenWindow.getTextContent());
        // Currency and the store URL both come from attributes of the Payment element.
        appInfo.setStoreUri(paymentNode.getAttribute("Url"));
        Element promotionNode = selector.selectSingleElement("Promotion");
        appInfo.setIntegralWallUri(promotionNode.getAttribute("Url"));

        Element assetsElement = selector.selectSingleElement("Assets");
        // initial=true stores these assets as the original list. A change notification goes out
        // only when that list is non-empty and SingleGame is exactly "true".
        AsyncResult ar = ParsePayResults(assetsElement, true);
        if (ar.getIsCompleted() == true) {
            ArrayList<AssetsInfo> lstAssetsInfo = MGSdkPlatform.getInstance().getAppInfo().getOrgAssetsInfoList();
            if (lstAssetsInfo.size() > 0) {
                boolean singleGame = MGSdkPlatform.getInstance().getAppInfo().getSingleGame().equals("true");
                if (singleGame == true) {
                    PaymentView.AssetsChangeNotify(lstAssetsInfo);
                }
            }
        }

        Element rewardsNode = selector.selectSingleElement("Rewards");
        ParseRewards(rewardsNode);

        Element debugNode = selector.selectSingleElement("Debug");
        appInfo.setDebug(debugNode.getTextContent());

        // The list is cleared first, so a repeated initialization replaces the third-party login
        // entries instead of appending to them.
        appInfo.getLstThirdLogin().clear();
        Element thirdLoginListNode = selector.selectSingleElement("ThirdLoginList");
        // A missing ThirdLoginList leaves the cleared list empty.
        ArrayList<Element> thirdLoginNodes = thirdLoginListNode != null
                ? new XmlElementSelector(thirdLoginListNode).selectElements("ThirdLoginList.ThirdLogin") : null;
        if (thirdLoginNodes != null) {
            Element loginnode = selector.selectSingleElement("ThirdLoginList");
            for (Element child : thirdLoginNodes) {
                // Skips any entry whose Id contains "Microsoft"; the others become ThirdLogin
                // items in document order, with the element text as the name.
                if (child.getAttribute("Id").contains("Microsoft")) {
                    continue;
                }
                ThirdLogin thirdLogin = new ThirdLogin();
                thirdLogin.setId(child.getAttribute("Id"));
                thirdLogin.setIcon(child.getAttribute("Icon"));
                thirdLogin.setUsed(child.getAttribute("Used"));
                thirdLogin.setName(child.getTextContent());
                appInfo.getLstThirdLogin().add(thirdLogin);
            }

        }

        Element googleAdURINode = selector.selectSingleElement("GoogleAdURI");
        appInfo.setGoogleAdURI(googleAdURINode.getTextContent());
        Element displayCustomerCenter = selector.selectSingleElement("DisplayCustomerCenter");
        appInfo.setDisplayCustomerCenter(displayCustomerCenter.getTextContent());

        Element privacyNode = selector.selectSingleElement("Privacy");
        ParsePrivacy(privacyNode);

        Element configNode = selector.selectSingleElement("Config");
        ParseConfig(configNode);

        appInfo.setIsInitialized(true);
        return new InitAsyncResult(null);
    }

    /**
     * Reads Config/AntiAddiction/OpenAndroid and stores it as an int on the platform, so "1"
     * becomes 1. Empty text leaves the earlier value in place, and non-numeric text throws
     * NumberFormatException out of ParseInitialize before the initialized flag is set.
     */
    private static AsyncResult ParseConfig(Element configNode) {
        Element antiAddictionNode = new XmlElementSelector(configNode).selectSingleElement("AntiAddiction");

        String openAndroidText = new XmlElementSelector(antiAddictionNode).selectSingleElement("OpenAndroid")
                .getTextContent();

        if (!StringUtil.isNullOrEmpty(openAndroidText)) {
            MGSdkPlatform.getInstance().AntiAddictionOpenAndroid = Integer.parseInt(openAndroidText);
        }
        return new AsyncResult<>(null);
    }

    /**
     * Requires both the Id and the Token text to be non-blank; otherwise it changes nothing and
     * still returns no error. The bind flags go through Boolean.parseBoolean, so anything other
     * than "true" in any letter case, including a missing attribute, reads as false.
     */
    public static AsyncResult ParseUserInfo(Element root) {
        XmlElementSelector selector = new XmlElementSelector(root);
        Element userIdNode = selector.selectSingleElement("Id");
        String userId = userIdNode.getTextContent();
        Element userTokenNode = selector.selectSingleElement("Token");
        String userToken = userTokenNode.getTextContent();


        if (!StringUtil.isNullOrWhiteSpace(userId) && !StringUtil.isNullOrWhiteSpace(userToken)) {
            boolean bindPhone = Boolean.parseBoolean(root.getAttribute("BindPhone"));
            boolean bindEmail = Boolean.parseBoolean(root.getAttribute("BindEmail"));
            boolean passwordProtected = Boolean.parseBoolean(root.getAttribute("PasswordProtected"));
            String account = null;

            // DOM returns "" for a missing attribute, so fall back to Account when AccountFull is empty
            if (!StringUtil.isNullOrEmpty(root.getAttribute("AccountFull"))) {
                account = root.getAttribute("AccountFull");
            } else {
                account = root.getAttribute("Account");
            }
            UserInfo userInfo = MGSdkPlatform.getInstance().getUserInfo();
            userInfo.setBindPhone(bindPhone);
            userInfo.setBindEmail(bindEmail);
            userInfo.setPasswordProtected(passwordProtected);
            userInfo.setAccount(account);

            userInfo.setId(userId);
            userInfo.setToken(userToken);

            // The user ID goes into UserInfoApplication before saveAccount reads it back, so the
            // saved record carries the new ID together with the stored account, password and login
            // type.
            UserInfoApplication.getInstance().setUserID(userId);
            MGSdkPlatform
                    .getInstance().getStore()
                    .saveAccount(UserInfoApplication.getInstance().getAccountId(),
                            UserInfoApplication.getInstance().getPassword(),
                            UserInfoApplication.getInstance().getmLoginType(),
                            UserInfoApplication.getInstance().getUserID());
        }

        return new AsyncResult<>(null);
    }

    /**
     * Updates the anti-addiction result and age only when errMsg is blank; when there is an error
     * message, the stored values stay as they were. A blank msg means age 0, "18" means 18, and
     * non-numeric text throws.
     */
    public static AsyncResult ParseAntiInfo(Element root) {

        XmlElementSelector selector = new XmlElementSelector(root);
        Element resultNode = selector.selectSingleElement("result");
        String result = resultNode.getTextContent();
        Element errMsgNode = selector.selectSingleElement("errMsg");
        String errMsg = errMsgNode.getTextContent();

        if (StringUtil.isNullOrWhiteSpace(errMsg)) {
            Element msgNode = selector.selectSingleElement("msg");
            String msg = msgNode.getTextContent();
            int age = 0;
            if (!StringUtil.isNullOrWhiteSpace(msg)) {
                age = Integer.parseInt(msg);
            }

            AntiAdditionInfo antiAdditionInfo = MGSdkPlatform.getInstance().getAntiInfo();
            antiAdditionInfo.setAntiResult(result);
            antiAdditionInfo.setAge(age);
        }

        return new AsyncResult<>(null);
    }

    /**
     * Unlike ParseAntiInfo, this writes the result and age whether or not errMsg is set; the age
     * rules are the same.
     */
    public static AsyncResult ParseAntiAddition(Element root) {

        XmlElementSelector selector = new XmlElementSelector(root);
        Element resultNode = selector.selectSingleElement("result");
        String result = resultNode.getTextContent();
        Element errMsgNode = selector.selectSingleElement("errMsg");
        String errMsg = errMsgNode.getTextContent();

        AntiAdditionInfo antiAdditionInfo = MGSdkPlatform.getInstance().getAntiInfo();
        Element msgNode = selector.selectSingleElement("msg");
        String msg = msgNode.getTextContent();
        int age = 0;
        if (!StringUtil.isNullOrWhiteSpace(msg)) {
            age = Integer.parseInt(msg);
        }
        antiAdditionInfo.setAntiResult(result);
        antiAdditionInfo.setAge(age);

        return new AsyncResult<>(null);
    }

    /**
     * Sets the market-initialized flag and swallows any exception raised while doing so, so the
     * returned result never carries an error.
     */
    public static InitAsyncResult ParseMarketInitialize(Element root) {
        try {
            MGSdkPlatform.getInstance().getAppInfo().setIsMarketInitialized(true);
            onMarketInitialized();
        } catch (Exception ex) {
        }
        return new InitAsyncResult(null);
    }

    private static void onMarketInitialized() {
        System.out.println("ParseMarketInitialized");
    }

    /**
     * Only a result of exactly "success" passes; any other value returns msg as the error, with
     * code 0.
     */
    public static AsyncResult ParseMarketInitcid(Element element) {
        XmlElementSelector selector = new XmlElementSelector(element);
        Element resultElement = selector.selectSingleElement("result");
        String result = resultElement.getTextContent();
        Element msgElement = selector.selectSingleElement("msg");
        String msg = msgElement.getTextContent();
        if ("success".equals(result)) {

            return new AsyncResult<>(null);
        }
        return new AsyncResult<>(new AsyncError(msg, 0));
    }

    /**
     * Builds the two privacy URLs by appending the token and app key as query parameters:
     * PolicyUrl "P", token "T" and key "K" give "P?token=T&app_key=K". The values are joined as
     * they stand, and the token must already be set on AppInfo.
     */
    private static AsyncResult ParsePrivacy(Element privacyElement) {

        XmlElementSelector selector = new XmlElementSelector(privacyElement);
        Element userElement = selector.selectSingleElement("UserUrl");
        String userUrl = userElement.getTextContent();
        Element policyElement = selector.selectSingleElement("PolicyUrl");
        String policyUrl = policyElement.getTextContent();
        AppInfo appInfo = MGSdkPlatform.getInstance().getAppInfo();
        DeviceInfo deviceInfo = MGSdkPlatform.getInstance().getDeviceInfo();
        String privacy = policyUrl + "?token=" + appInfo.getToken() + "&app_key=" +appInfo.getAppKey() ;
        String privacynolan =userUrl+ "?token=" + appInfo.getToken() + "&app_key=" +appInfo.getAppKey();
        appInfo.setPrivacyUrl(privacy);
        appInfo.setPrivacynolanUrl(privacynolan);
        return new AsyncResult<>(null);
    }

    /**
     * Uses the same success test as ParseMarketInitcid: exactly "success" passes, and anything
     * else carries msg with code 0.
     */
    public static AsyncResult ParseAllowRegister(Element root) {

        XmlElementSelector selector = new XmlElementSelector(root);
        Element resultNode = selector.selectSingleElement("result");
        String result = resultNode.getTextContent();
        Element msgNode = selector.selectSingleElement("msg");
        String msg = msgNode.getTextContent();

        if ("success".equals(result)) {
            return new AsyncResult<>(null);

        }

        return new AsyncResult<>(new AsyncError(msg, 0));

    }

    /**
     * Stores the account and password text from the response on the shared VisitorInfo.
     */
    public static AsyncResult ParseNewAccount(Element element) {
        XmlElementSelector selector = new XmlElementSelector(element);
        Element accountNode = selector.selectSingleElement("Account");
        Element passwordNode = selector.selectSingleElement("Password");
        String account = accountNode.getTextContent();
        String psd = passwordNode.getTextContent();
        VisitorInfo visitorInfo = MGSdkPlatform.getInstance().getVisitorInfo();
        visitorInfo.setAccount(account);
        visitorInfo.setPsd(psd);
        return new AsyncResult<>(null);
    }

    /**
     * Returns no error on "success". Otherwise the errCode text becomes the error code: empty text
     * gives 0, "1002" gives 1002, and non-numeric text is caught and replaced by a fixed message.
     */
    public static AsyncResult ParseNewResult(Element element) {
        XmlElementSelector selector = new XmlElementSelector(element);
        Element resultNode = selector.selectSingleElement("result");
        Element errCodeNode = selector.selectSingleElement("errCode");
        Element errMsgNode = selector.selectSingleElement("errMsg");
        String result = resultNode.getTextContent();
        String errCode = errCodeNode.getTextContent();
        String errMsg = errMsgNode.getTextContent();

        if ("success".equals(result)) {
            return new AsyncResult<>(null);
        }

        try {
            int errCodeInt = 0;
            if (!StringUtil.isNullOrEmpty(errCode))
                errCodeInt = Integer.parseInt(errCode);

            return new AsyncResult<>(new AsyncError(errMsg, errCodeInt, null));
        } catch (Exception ex) {
            ex.printStackTrace();

            return new AsyncResult<>(new AsyncError("ParseNewResult():errCode 解析异常"));
        }
    }

    /**
     * Passes only on a Result of exactly "True"; "true" or an empty value fails with a fixed
     * message.
     */
    public static AsyncResult ParseGetPhoneVerificationCodeResult(Element element) {
        XmlElementSelector selector = new XmlElementSelector(element);
        Element resultNode = selector.selectSingleElement("Result");
        String result = resultNode.getTextContent();

        if ("True".equals(result)) {
            return new AsyncResult<>(null);

        }

        return new AsyncResult<>(new AsyncError("获取手机验证码失败"));
    }

    /**
     * Reads the goods price, the optional OtherPayment Id and Num, and one PayMethodMode for each
     * Pay element under List.
     */
    public static OneGoodModeAsyncResult ParsePaymethod(Element element) {
        XmlElementSelector selector = new XmlElementSelector(element, false);
        Element priceNode = selector.selectSingleElement("Goods.Price");
        String price = priceNode.getTextContent();

        ArrayList<Element> payElements = selector.selectElements("List.Pay");
        ArrayList<PayMethodMode> payMethodModes = new ArrayList<>();
        String id = "";
        int num = 0;
        try {
            // Id is read before Num is parsed, so a bad Num still keeps the Id while num stays 0;
            // a missing OtherPayment leaves "" and 0.
            Element otherPaymentNode = selector.selectSingleElement("OtherPayment");
            id = otherPaymentNode.getAttribute("Id");
            num = Integer.parseInt(selector.selectSingleElement("OtherPayment").getAttribute("Num"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (Element child : payElements) {
            PayMethodMode payMethodMode = new PayMethodMode();
            // The DOM returns "" for an absent attribute, so every PayMethodMode field set here is
            // non-null.
            payMethodMode.setIcon(child.getAttribute("Icon"));
            payMethodMode.setPaymentType(child.getAttribute("PaymentType"));
            payMethodMode.setPaymentCode(child.getAttribute("PaymentCode"));
            payMethodMode.setPaymentCountry(child.getAttribute("PaymentCountry"));
            payMethodModes.add(payMethodMode);
        }

        return new OneGoodModeAsyncResult(payMethodModes, price, id, num, null);
    }

    /**
     * Builds one AssetsInfo per Asset element, taking Id and Comment from the element itself and
     * the name, tag and count from its first DigitalGoods descendant. A null asset element or a
     * null list of Asset nodes stores nothing, and every path that completes returns no error.
     */
    public static AsyncResult ParsePayResults(Element asset, boolean initial) {
        ArrayList<AssetsInfo> assetsInfoList = new ArrayList<>();
        if (asset != null) {
            XmlElementSelector selector = new XmlElementSelector(asset);

            ArrayList<Element> assetNodes = selector.selectElements("Assets.Asset");

            if (assetNodes != null) {

                for (Element child : assetNodes) {
                    AssetsInfo assetInfo;
                    LogUtil.d(LogUtil.TAG, "Id="+child.getAttribute("Id"));
                    LogUtil.d(LogUtil.TAG, "Comment="+child.getAttribute("Comment"));
                    assetInfo = new AssetsInfo();
                    assetInfo.setId(child.getAttribute("Id"));
                    assetInfo.setComment(child.getAttribute("Comment"));
                    AssetsInfo.DigitalGoods digitalGoods = assetInfo.getDigitalGoods();
                    // getElementsByTagName searches all descendants and item(0) takes the first
                    // match, so each Asset is expected to contain a DigitalGoods element.
                    Element digitalGoodsNode = (Element) child.getElementsByTagName("DigitalGoods").item(0);
                    digitalGoods.setName(digitalGoodsNode.getAttribute("Name"));
                    digitalGoods.setTag(digitalGoodsNode.getAttribute("Tag"));
                    digitalGoods.setCount(digitalGoodsNode.getAttribute("Count"));
                    assetsInfoList.add(assetInfo);
                }
                // initial selects the list to replace: the original list at initialization, the
                // current list otherwise.
                if (initial) {
                    MGSdkPlatform.getInstance().getAppInfo().setAssetsInfoListOrg(assetsInfoList);
                } else {
                    MGSdkPlatform.getInstance().getAppInfo().setAssetsInfoList(assetsInfoList);
                }

            }
        }

        return new AsyncResult<>(null);
    }

    /**
     * Passes only on a Result of exactly "True"; anything else fails with a fixed message.
     */
    public static AsyncResult ParseRequestAssetUseResult(Element element) {
        XmlElementSelector selector = new XmlElementSelector(element);
        Element resultNode = selector.selectSingleElement("Result");
        String result = resultNode.getTextContent();

        if ("True".equals(result)) {
            return new AsyncResult<>(null);

        }

        return new AsyncResult<>(new AsyncError("履行商品交易失败"));
    }

    private static Object ParseAssets(Element assetsRoot) {

        return null;
    }

    private static Object ParseRewards(Element rewardsRoot) {

        return null;
    }

}
