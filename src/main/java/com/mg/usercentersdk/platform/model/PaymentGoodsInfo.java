/*
 * Holds what one payment needs: the digital goods key, a comment, a callback id and a count.
 */
package com.mg.usercentersdk.platform.model;

/**
 * 一次支付的商品信息
 */
public class PaymentGoodsInfo {
    private String digitalGoodsKey;
    private String comment;
    private String callbackId;
    // pay() 不设置数量，默认购买一件
    private int digitalGoodsCount = 1;

    public String getDigitalGoodsKey() {
        return digitalGoodsKey;
    }

    public void setDigitalGoodsKey(String digitalGoodsKey) {
        this.digitalGoodsKey = digitalGoodsKey;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    /**
     * There is no setter for the count, so every instance reports 1.
     */
    public int getDigitalGoodsCount() {
        return digitalGoodsCount;
    }
}
