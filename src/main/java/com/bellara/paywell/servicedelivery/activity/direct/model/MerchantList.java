/*
 * A mutable bean with eight String fields, each with a getter and a setter. Nothing is checked or
 * converted, so an unset field reads as null.
 */
package com.bellara.paywell.servicedelivery.activity.direct.model;

/**
 * Plain holder for one merchant row. Every value is kept as the raw String from the server.
 */
public class MerchantList {
    private String merchantId;
    private String merchantUsername;
    private String merchantCode;
    private String merchantOutletName;
    /**
     * The amount stays as text. A caller that compares or sums amounts must parse it, and a
     * non-numeric value fails at that point, not here.
     */
    private String merchantAmount;
    /**
     * The phone number is text too, so leading zeros and a plus sign are kept as given.
     */
    private String merchantPhnNo;
    /**
     * Co id and co name are set separately; setting one never changes the other, so the caller
     * keeps the pair consistent.
     */
    private String merchantCoId;
    private String merchantCoName;

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantUsername() {
        return merchantUsername;
    }

    public void setMerchantUsername(String merchantUsername) {
        this.merchantUsername = merchantUsername;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public String getMerchantOutletName() {
        return merchantOutletName;
    }

    public void setMerchantOutletName(String merchantOutletName) {
        this.merchantOutletName = merchantOutletName;
    }

    public String getMerchantAmount() {
        return merchantAmount;
    }

    public void setMerchantAmount(String merchantAmount) {
        this.merchantAmount = merchantAmount;
    }

    public String getMerchantPhnNo() {
        return merchantPhnNo;
    }

    public void setMerchantPhnNo(String merchantPhnNo) {
        this.merchantPhnNo = merchantPhnNo;
    }

    public String getMerchantCoId() {
        return merchantCoId;
    }

    public void setMerchantCoId(String merchantCoId) {
        this.merchantCoId = merchantCoId;
    }

    public String getMerchantCoName() {
        return merchantCoName;
    }

    public void setMerchantCoName(String merchantCoName) {
        this.merchantCoName = merchantCoName;
    }
}
