/*
 * Carries the payment data for one good beside the AsyncResult error state: its pay methods, its
 * price, and the icon URL and slot position of the "other payment" entry. All fields are set once
 * in the constructor and only read afterwards.
 */
package com.mg.usercentersdk.assi;

import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.platform.model.PayMethodMode;

import java.util.ArrayList;

/**
 * 一个商品的支付数据: 支付方式、价格, 以及"其他支付方式"的图标地址和它排在第几位 (从 1 起, 0 为第 7 位)。
 */
public class OneGoodModeAsyncResult extends AsyncResult<ArrayList<PayMethodMode>> {

    private ArrayList<PayMethodMode> payMethods;
    private String price;
    private String otherPaymentUrl;
    private int otherPaymentNum;

    public OneGoodModeAsyncResult(ArrayList<PayMethodMode> payMethods, String price, String otherPaymentUrl,
                                  int otherPaymentNum, AsyncError error) {
        // The data fields are stored even when error is non-null, so a failed result may still
        // carry values.
        super(error);
        this.payMethods = payMethods;
        this.price = price;
        this.otherPaymentUrl = otherPaymentUrl;
        this.otherPaymentNum = otherPaymentNum;
    }

    public ArrayList<PayMethodMode> getPayMethods() {
        return payMethods;
    }

    public String getPrice() {
        return price;
    }

    public String getOtherPaymentUrl() {
        return otherPaymentUrl;
    }

    public int getOtherPaymentNum() {
        return otherPaymentNum;
    }
}
