/*
 * A mutable holder for one record with ten text fields, each read and written through its own
 * getter and setter. Nothing is parsed or checked, so amounts, balances and dates come back
 * exactly as the caller stored them. Any field never set reads as null.
 */
package com.bellara.paywell.servicedelivery.activity.pw.model;

/**
 * No constructor is declared, so the implicit no-argument one leaves every field null until a
 * setter runs.
 */
public class COList {
    private String coId;
    private String coUsername;
    private String coName;
    /**
     * Amount, balance, allocation and sales are kept as strings, so any arithmetic or sorting
     * means parsing them first.
     */
    private String coAmount;
    private String coMerchantNo;
    private String coMerchantBalance;
    private String coAllocation;
    private String coSales;
    private String coOutletNumber;
    /**
     * The date is stored as given; no format is enforced here, so comparing two dates as strings
     * only works if every producer uses the same layout.
     */
    private String coLastTrxDate;

    public String getCOId() {
        return coId;
    }

    public void setCOId(String coId) {
        this.coId = coId;
    }

    public String getCOUsername() {
        return coUsername;
    }

    public void setCoUsername(String coUsername) {
        this.coUsername = coUsername;
    }

    public String getCOName() {
        return coName;
    }

    public void setCOName(String coName) {
        this.coName = coName;
    }

    public String getCOAmount() {
        return coAmount;
    }

    public void setCOAmount(String coAmount) {
        this.coAmount = coAmount;
    }

    public String getCoMerchantNo() {
        return coMerchantNo;
    }

    public void setCoMerchantNo(String coMerchantNo) {
        this.coMerchantNo = coMerchantNo;
    }

    public String getCoMerchantBalance() {
        return coMerchantBalance;
    }

    public void setCoMerchantBalance(String coMerchantBalance) {
        this.coMerchantBalance = coMerchantBalance;
    }

    public String getCoAllocation() {
        return coAllocation;
    }

    public void setCoAllocation(String coAllocation) {
        this.coAllocation = coAllocation;
    }

    public String getCoSales() {
        return coSales;
    }

    public void setCoSales(String coSales) {
        this.coSales = coSales;
    }

    public String getCoOutletNumber() {
        return coOutletNumber;
    }

    public void setCoOutletNumber(String coOutletNumber) {
        this.coOutletNumber = coOutletNumber;
    }

    public String getCoLastTrxDate() {
        return coLastTrxDate;
    }

    public void setCoLastTrxDate(String coLastTrxDate) {
        this.coLastTrxDate = coLastTrxDate;
    }
}
