/*
 * Shows a payment screen for one digital good and reports the outcome. Construction inflates the
 * layout, collects up to 12 tagged channel buttons and requests the good's pay channels. The XML
 * reply fills the buttons, with an extra "other" method placed among the channels. A button click
 * builds a store URL and opens it in the PaymentView_Channel view, which this view attaches to its
 * own parent. close() hides the view, optionally reloads paid products for single games, polls
 * order status through the static query_times budget and MgWebview.MG_ORDER_KEY, then finishes the
 * activity.
 */
package com.mg.usercentersdk.platform.payment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.assi.AsyncResult;
import com.mg.usercentersdk.assi.DeviceInfo;
import com.mg.usercentersdk.assi.OneGoodModeAsyncResult;
import com.mg.usercentersdk.assi.XmlParser;
import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.assi.http.HttpArg;
import com.mg.usercentersdk.assi.http.HttpRequest;
import com.mg.usercentersdk.assi.http.HttpRequestData;
import com.mg.usercentersdk.assi.webview.MgWebview;
import com.mg.usercentersdk.library.R;
import com.mg.usercentersdk.platform.model.AssetsInfo;
import com.mg.usercentersdk.platform.model.PayMethodMode;
import com.mg.usercentersdk.platform.model.PaymentGoodsInfo;
import com.mg.usercentersdk.util.EventHandler;
import com.mg.usercentersdk.util.LogUtil;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.util.android.AndroidUtil;
import com.mg.usercentersdk.util.android.IPredicate;
import com.mg.usercentersdk.util.mix.StringUtil;
import com.mg.usercentersdk.widget.WrapperActivity;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Lifecycle calls from the host are forwarded to the PaymentView_Channel view, which initView
 * creates, so none of them may run before construction finishes.
 */
public class PaymentView extends FrameLayout implements WrapperActivity.BackKeyListener {
    //region Members

    public static PaymentView instance;

    /**
     * Retries left for the order status query. It is static, so every instance shares it. Each
     * final outcome resets it to 3, and the status callback lowers it by one per retry.
     */
    private static int query_times = 3;

    String TAG = LogUtil.TAG + "///PaymentView";
    /**
     * Filled once by initView with at most 12 image buttons tagged "paychannelBtn", in the order
     * findChildren returns them.
     */
    ArrayList<ImageButton> buttons;
    OneGoodModeAsyncResult good;  //（点击购买时获取得商品信息）
    PayMethodMode otherPayMethod;  //（其他支付方式）
    GridLayout paychannels;
    PaymentView_Channel paymentView_Channel;
    TextView txtPayNum;
    String txtPayNumPrefix;

    /**
     * Set in the constructor after initView, then stored in every button's tag so that a click
     * knows which good it pays for.
     */
    public PaymentGoodsInfo goodsinfo;
    //endregion

    //get url请求回来的Handler(请求支付渠道)
    HttpRequest.RequestDataCallBack requestDataCallBack = new HttpRequest.RequestDataCallBack() {
        // Hides the loading dialog that show() opened. It parses the channel list only for
        // REQUEST_TYPE_GET_PAY_CHANNEL, keeps the parsed good in the good field and builds the
        // "other" method that joins the channel buttons.
        @Override
        public void onRequestResult(int callBackType, int state, Element element, AsyncError error) {
            AsyncResult result = null;
            WrapperActivity.getInstance().hideLoadingDialog();
            if (state == HttpRequest.REQUEST_SUCCESS) {
                Message message = Message.obtain();
                message.arg1 = callBackType;

                switch (callBackType) {
                    //请求游戏商品的支付方式
                    case HttpRequest.REQUEST_TYPE_GET_PAY_CHANNEL:
                        result = XmlParser.ParsePaymethod(element);
                        if (result.getIsCompleted()) {
                            good = (OneGoodModeAsyncResult) result;

                            //设置其他支付方式
                            otherPayMethod = new PayMethodMode();

                            //依照语言环境，选择支付方式图标
                            DeviceInfo deviceInfo = MGSdkPlatform.getInstance().getDeviceInfo();
                            // A missing or empty other-payment URL falls back to a built-in icon.
                            // Languages containing "zh" get the domestic icon and all others get
                            // the foreign one.
                            if (good.getOtherPaymentUrl() == null || good.getOtherPaymentUrl().isEmpty()) {
                                //支持中文，则用国内的其他支付方式图标，否则国外的安全支付图标
                                otherPayMethod.setIcon(deviceInfo.Language.contains("zh")
                                        ? "https://pic.payments.example/images/server/payment/sdk_payments.png"
                                        : "https://pic.payments.example/images/server/payment/sdk_paymentwall.png");
                            } else {
                                otherPayMethod.setIcon(good.getOtherPaymentUrl());
                            }

                            System.out.println("good.getPayMethods().size():" + good.getPayMethods().size());

                            // The buttons and the price text are changed inside runOnUiThread, so
                            // these view changes run on the UI thread whichever thread delivers
                            // the callback.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //设置支付按钮
                                    int otherIndex = 0;
                                    // getOtherPaymentNum is treated as a 1-based position, so 3
                                    // gives index 2. A value of 0 selects index 6, the seventh
                                    // button.
                                    if (good.getOtherPaymentNum() != 0) {
                                        otherIndex = good.getOtherPaymentNum() - 1;
                                    } else {
                                        otherIndex = 6;
                                    }
                                    // With fewer channels than that, it follows the last channel.
                                    otherIndex = Math.min(otherIndex, good.getPayMethods().size());

                                    //设置支付数字
                                    txtPayNum.setText(txtPayNumPrefix + good.getPrice());

                                    for (int i = 0; i < buttons.size(); i++) {
                                        ImageButton btn = buttons.get(i);

                                        // The channels and the other method fill one slot more
                                        // than there are channels. With 4 channels and otherIndex
                                        // 2, buttons 0 and 1 get channels 0 and 1, button 2 gets
                                        // the other method and buttons 3 and 4 get channels 2 and
                                        // 3. The buttons past them are hidden.
                                        if (good.getPayMethods().size() >= i) {
                                            btn.setVisibility(View.VISIBLE);
                                            if (otherIndex == i) {
                                                btn.setImageURI(Uri.parse(otherPayMethod.getIcon()));
                                                // The tag is always {PaymentGoodsInfo,
                                                // PayMethodMode} in that order, because
                                                // onPaychannelBtnClick reads it back by position.
                                                btn.setTag(new Object[]{goodsinfo, otherPayMethod});
                                            } else {
                                                // Slots after the other method are shifted back by
                                                // one. With otherIndex 2, button 4 shows channel 3.
                                                int channel = i < otherIndex ? i : i - 1;
                                                btn.setImageURI(Uri.parse(good.getPayMethods().get(channel).getIcon()));
                                                btn.setTag(new Object[]{goodsinfo, good.getPayMethods().get(channel)});
                                            }

                                            // Each refresh sets a fresh listener, which replaces
                                            // any earlier one on the same button.
                                            btn.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    onPaychannelBtnClick(btn);
                                                }
                                            });
                                        } else {
                                            btn.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                        }

                        break;

                    default:
                        break;
                }
            }

            // A non-success state skips the result check and wraps the transport error. A parsed
            // but incomplete result keeps its own error text. Either text is stored in
            // UserInfoApplication and then shown as a toast.
            if ((state != HttpRequest.REQUEST_SUCCESS) || (!result.getIsCompleted())) {
                if (result == null) {
                    result = new AsyncResult(error);
                }
                Log.d(LogUtil.TAG, "onRequestResult: " + result.getErrorInfo());
                UserInfoApplication.getInstance().setmCallBackMessage(result.getErrorInfo());
                Toast.makeText(mActivity, UserInfoApplication.getInstance().getmCallBackMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * mActivity must be assigned before initView, because initView builds PaymentView_Channel with
     * it. goodsinfo is set after initView so that showImpl can start the channel request at once.
     */
    public PaymentView(Activity activity, PaymentGoodsInfo goods) {
        super(activity);
        mActivity = activity;
        addView(View.inflate(activity, R.layout.payment_view_layout, null));
        instance = this;
        initView();
        goodsinfo=goods;
        showImpl();
    }

    /**
     * The request starts only when goods were given to the constructor.
     */
    protected void showImpl() {
        if (goodsinfo != null)
            show(goodsinfo);
    }

    /**
     * A null or empty goods key returns silently, and then no loading dialog is shown. Otherwise
     * the dialog stays up until requestDataCallBack hides it.
     */
    public void show(final PaymentGoodsInfo goods) {
        if (StringUtil.isNullOrEmpty(goods.getDigitalGoodsKey())) {
            return;
        }

        WrapperActivity.getInstance().showLoadingDialog();
        HttpRequest.getInstance().doRequestGetPayChannel(goods.getDigitalGoodsKey(), requestDataCallBack);
    }

    //(client) [点击具体的支付通道 of (client)goods]
    private void onPaychannelBtnClick(final ImageButton btn) {
        // Reads back the pair stored by the channel callback: the good first, then the chosen
        // method.
        Object[] tag = (Object[]) btn.getTag();
        final PaymentGoodsInfo goods = (PaymentGoodsInfo) tag[0];  //(client)goods(数字商品)
        PayMethodMode payMethod = (PayMethodMode) tag[1];  //支付渠道

        // Kept in public fields, so they always reflect the most recently clicked method.
        payType = payMethod.getPaymentType();
        code = payMethod.getPaymentCode();
        country = payMethod.getPaymentCountry();

        //追加商品信息
        String url = appendGoodInfoToUrl(
                MGSdkPlatform.getInstance().getAppInfo().getStoreUri(),
                goods, payMethod);

        // The app key travels as a separate parameter to PaymentView_Channel.show, not inside the
        // URL.
        Hashtable<String, String> param = new Hashtable<String, String>();
        param.put("appkey", MGSdkPlatform.getInstance().getAppInfo().getAppKey());

        LogUtil.i(PaymentView.class.getName(), "paymentChannelButtonClick:url=" + url);
        // Payment type "S" does nothing here. Any other type opens the URL in the channel view.
        if (!"S".equals(payType)) {
            // The channel view is added to this view's parent only once, since adding a view that
            // already has a parent throws. With no parent, show is still called on the detached
            // view.
            if (paymentView_Channel.getParent() == null) {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null)
                parent.addView(paymentView_Channel);
            }
            paymentView_Channel.show(url, param);
        }
    }
    /**
     * 在URL中追加商品信息
     */
    static String appendGoodInfoToUrl(String url, PaymentGoodsInfo goods, PayMethodMode payMethod) {
        // Builds the URL through HttpRequestData. comment and callback are added only when
        // non-empty. goodskey and goodsnum are added only when the key is not blank and the count
        // is above 0, so a count of 0 drops both. token and the three payment fields are always
        // added. Any exception is logged and makes the method return null.
        try {
            HttpRequestData data = new HttpRequestData(url);
            // 传递各种参数
            if (!StringUtil.isNullOrEmpty(goods.getComment())) {
                data.getHttpArgs().add(new HttpArg("comment", goods.getComment()));
            }

            if (!StringUtil.isNullOrEmpty(goods.getCallbackId())) {
                data.getHttpArgs().add(new HttpArg("callback", goods.getCallbackId()));
            }

            data.getHttpArgs().add(new HttpArg("token", MGSdkPlatform.getInstance().getAppInfo().getToken()));

            if (!StringUtil.isNullOrWhiteSpace(goods.getDigitalGoodsKey()) && goods.getDigitalGoodsCount() > 0) {
                data.getHttpArgs().add(new HttpArg("goodskey", goods.getDigitalGoodsKey()));
                data.getHttpArgs().add(new HttpArg("goodsnum", String.valueOf(goods.getDigitalGoodsCount())));
            }
            data.getHttpArgs().add(new HttpArg("paymentType", payMethod.getPaymentType()));
            data.getHttpArgs().add(new HttpArg("paymentCode", payMethod.getPaymentCode()));
            data.getHttpArgs().add(new HttpArg("paymentCountry", payMethod.getPaymentCountry()));

            return data.CreateUri().toString();

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(PaymentView.class.getName(), e.getMessage(), true);
        }
        return null;
    }

    /**
     * Filled by onPaychannelBtnClick from the chosen PayMethodMode.
     */
    public String payType = "";
    public String code = "";
    public String country = "";

    /**
     * Executed with this view as sender by close() and by onHide().
     */
    public EventHandler onCloseHandler = new EventHandler<>();

    private Activity mActivity;
    private ImageButton closeButton;


    /**
     * Receives only assets not seen before, from requestDataCallBackAssets. Nothing happens when
     * no assets listener is registered.
     */
    public static void AssetsChangeNotify(ArrayList<AssetsInfo> assetsInfoList) {
        LogUtil.i(PaymentView.class.getName(), "资产变更 回调;assetsInfoListOrg===" + assetsInfoList.size());
        if (UserInfoApplication.getInstance().getAssetsListener() != null) {
            UserInfoApplication.getInstance().getAssetsListener().onSuccess(assetsInfoList);
        }
    }


    //region Life cycle
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the result; this view takes no action on it.
        LogUtil.d(TAG, "===handleActivityResult(" + requestCode + "," + resultCode + "," + data);
    }

    public void onStart() {
        paymentView_Channel.onStart();
    }

    public void onResume() {
        paymentView_Channel.onResume();

    }

    public void onPause() {
        paymentView_Channel.onPause();

    }

    public void onStop() {
        paymentView_Channel.onStop();

    }

    public void onRestart() {
        paymentView_Channel.onRestart();
    }

    public void onDestroy() {
        paymentView_Channel.onDestroy();
    }

    @Override
    public boolean onBackKey() {
        return true;
    }
    //endregion
    //左上角点击事件
    public boolean onTopMenuLeftClick(View v) {
        return true;
    }

    /**
     * Only hides the view. Unlike close(), it fires no close handler, sends no order query and
     * does not finish the activity.
     */
    public boolean onTopMenuRightClick(View v) {
        setVisibility(View.GONE);
        return true;
    }

    public void onShow() {
    }

    /**
     * Fires the close handler and detaches the channel view, but does not hide this view or query
     * the order.
     */
    public void onHide() {
        onCloseHandler.execute(this, null);
        if (paymentView_Channel.getParent() != null) {
            ((ViewGroup) paymentView_Channel.getParent()).removeView(paymentView_Channel);
        }
    }

    protected void initView() {
        // findViewById works here because the constructor has already added the inflated layout as
        // a child.
        txtPayNum = (TextView) findViewById(R.id.txtPayNum);
        txtPayNumPrefix = AndroidUtil.getString(R.string.payment_view_need_to_pay);

        paychannels = (GridLayout) findViewById(R.id.paychannels);
        paymentView_Channel = new PaymentView_Channel(mActivity);

        paymentView_Channel.setVisibility(View.GONE);
        //所有支付按钮
        buttons = AndroidUtil.findChildren(paychannels, new IPredicate<View>() {
            // The counter lives in this predicate instance, so the thirteenth matching button and
            // any after it are rejected.
            int index = 0;

            @Override
            public boolean test(View v) {
                try {
                    if (v instanceof ImageButton
                            && "paychannelBtn".equals(v.getTag())) {
                        //限制最多12个paychannelBtn
                        return ++index <= 12;
                    }
                } catch (Exception e) {
                }
                return false;
            }
        }, true);


        for (int i = 0; i < buttons.size(); i++) {
        }

        // Sizes the payment view to wrap its content.
        AndroidUtil.setLayoutParams(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        setClipChildren(false);  //不裁剪绘制区的空间

        // The close button is found by its tag rather than by id. Its click runs close().
        closeButton = (ImageButton) findViewWithTag("mg_sdk_btn_close");
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
    }

    //异步获取资产变更的HandleGetSuccessProductList
    HttpRequest.RequestDataCallBack requestDataCallBackAssets = new HttpRequest.RequestDataCallBack() {

        // Compares the current asset list with the earlier snapshot by id. For example, a snapshot
        // {a, b} and a current list {b, c} give new assets {c}, and the snapshot becomes {b, c}.
        @Override
        public void onRequestResult(int callBackType, int state, Element element, AsyncError error) {
            AsyncResult result = null;
            WrapperActivity.getInstance().hideLoadingDialog();
            if (state == HttpRequest.REQUEST_SUCCESS) {
                Message message = Message.obtain();
                message.arg1 = callBackType;

                switch (callBackType) {
                    case HttpRequest.REQUEST_TYPE_GET_PAY_SUCCESS_PRODUCT_LIST:
                        result = XmlParser.ParsePayResults(element, false);
                        if (result.getIsCompleted()) {
                            ArrayList<AssetsInfo> assetsInfo = MGSdkPlatform.getInstance().getAppInfo().getAssetsInfoList();
                            ArrayList<AssetsInfo> orgAssetsInfo = MGSdkPlatform.getInstance().getAppInfo().getOrgAssetsInfoList();
                            ArrayList<AssetsInfo> newAssetsInfo = new ArrayList<AssetsInfo>();

                            for (int i = 0; i < assetsInfo.size(); i++) {
                                String id = assetsInfo.get(i).getId();
                                boolean isSame = false;
                                for (int j = 0; j < orgAssetsInfo.size(); j++) {
                                    if (id.equals(orgAssetsInfo.get(j).getId())) {
                                        isSame = true;
                                        break;
                                    }
                                }
                                if (!isSame) {
                                    newAssetsInfo.add(assetsInfo.get(i));
                                }
                            }

                            // Refills the list returned by getOrgAssetsInfoList in place rather
                            // than assigning a new list, so the next comparison starts from the
                            // current assets.
                            orgAssetsInfo.clear();
                            for (AssetsInfo asset : assetsInfo) {
                                orgAssetsInfo.add(asset);
                            }

                            // The listener is called only when at least one asset id is new.
                            if (newAssetsInfo.size() > 0) {
                                Log.d(LogUtil.TAG, "assetInfo.size: " + newAssetsInfo.size());
                                AssetsChangeNotify(newAssetsInfo);
                            }
                        }
                        break;
                }
            }
            if ((state != HttpRequest.REQUEST_SUCCESS) || (!result.getIsCompleted())) {
                if (result == null) {
                    result = new AsyncResult(error);
                }
                Log.d(LogUtil.TAG, "onRequestResult: " + result.getErrorInfo());
                UserInfoApplication.getInstance().setmCallBackMessage(result.getErrorInfo());
                Toast.makeText(mActivity, UserInfoApplication.getInstance().getmCallBackMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Handles the order status reply. Code "1" reports success, codes "2" and "-1" report an
     * unfinished payment, and code "3" means pending and triggers a retry. Every final outcome
     * clears MG_ORDER_KEY and resets query_times to 3. A transport failure reports a timeout.
     */
    HttpRequest.RequestJsonDataCallBack requestDataCallBackQueryOrderStatus = new HttpRequest.RequestJsonDataCallBack() {
        @Override
        public void onRequestResult(int callBackType, int state, JSONObject json, AsyncError error) {
            WrapperActivity.getInstance().hideLoadingDialog();
            if (state == HttpRequest.REQUEST_SUCCESS) {
                if (callBackType == HttpRequest.REQUEST_TYPE_GET_PAY_IS_SUCCESS_STATUS) {
                    try {
                        // A reply without "code" throws JSONException and only prints the trace.
                        // Codes not listed in the switch do nothing.
                        String code = json.get("code").toString();
                        switch (code) {
                            case "1":
                                MgWebview.MG_ORDER_KEY = "";
                                query_times = 3;
                                paymentView_Channel.OnScriptNotify(true, "success,玩家完成支付，选择关闭支付窗口");
                                break;
                            case "2":
                                MgWebview.MG_ORDER_KEY = "";
                                query_times = 3;
                                paymentView_Channel.OnScriptNotify(false, "fail,玩家还未完成支付，选择关闭支付窗口");
                                break;
                            case "3":
                                try {
                                    // Starting from 3, a pending reply retries at 3, 2 and 1. At 0
                                    // it gives up, so close() can send at most four requests in
                                    // all.
                                    if (query_times == 0) {
                                        MgWebview.MG_ORDER_KEY = "";
                                        query_times = 3;
                                        paymentView_Channel.OnScriptNotify(false, "fail,查询超时");
                                    } else {
                                        // Sleeps for 2 seconds on the thread that delivers this
                                        // callback, then asks again with the same order key.
                                        Thread.sleep(2000);
                                        HttpRequest.getInstance().doRequestGetPayIsSuccess(
                                                requestDataCallBackQueryOrderStatus, MgWebview.MG_ORDER_KEY);
                                        query_times--;
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "-1":
                                MgWebview.MG_ORDER_KEY = "";
                                query_times = 3;
                                paymentView_Channel.OnScriptNotify(false, "fail,玩家还未完成支付，选择关闭支付窗口");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                MgWebview.MG_ORDER_KEY = "";
                query_times = 3;
                paymentView_Channel.OnScriptNotify(false, "fail,查询超时");
            }
        }
    };

    /**
     * Runs in a fixed order: hide, notify close listeners, request paid products when
     * getSingleGame equals "true", send the order status query with the current MG_ORDER_KEY,
     * detach the channel view, then finish the activity.
     */
    public void close() {
        setVisibility(View.GONE);
        // 通知关闭
        onCloseHandler.execute(this, null);
        //单机游戏，查询支付成功的商品
        if (MGSdkPlatform.getInstance().getAppInfo().getSingleGame().equals("true")) {
            HttpRequest.getInstance().doRequestGetPaySuccessProductList(this.requestDataCallBackAssets);
        }
        HttpRequest.getInstance().doRequestGetPayIsSuccess(requestDataCallBackQueryOrderStatus, MgWebview.MG_ORDER_KEY);

        if (paymentView_Channel.getParent() != null) {
            ((ViewGroup) paymentView_Channel.getParent()).removeView(paymentView_Channel);
        }

        // Ends the host activity, while the requests sent above may still be answered later.
        mActivity.finish();

    }

}
