/*
 * Describes one payment method offered for a good: icon, payment type, payment code and country,
 * each a plain string with a getter and a setter.
 */
package com.mg.usercentersdk.platform.model;

public class PayMethodMode {
    /**
     * All four fields stay null until their setters are called.
     */
    private String icon;
    private String paymentType;
    private String paymentCode;
    private String paymentCountry;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public String getPaymentCountry() {
        return paymentCountry;
    }

    public void setPaymentCountry(String paymentCountry) {
        this.paymentCountry = paymentCountry;
    }
}
