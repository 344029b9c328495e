/*
 * A mutable holder for one record with seven text fields, read and written through plain getters
 * and setters. Values are stored and returned unchanged with no validation, and any field never
 * set reads as null.
 */
package com.bellara.paywell.servicedelivery.activity.pw.model;

/**
 * Getters are declared before setters here, but each one still reads or writes just its own field.
 */
public class RetailerList {
    private String retailerId;
    private String retailerName;
    /**
     * The amount is text, so callers parse it before any numeric use.
     */
    private String retailerAmount;
    private String retailerOutletName;
    private String retailerCOName;
    /**
     * The date string is kept as given, with no format check.
     */
    private String retailerLastTrxDate;
    private String retailerCode;

    public String getRetailerId() {
        return retailerId;
    }

    public String getRetailerName() {
        return retailerName;
    }

    public String getRetailerAmount() {
        return retailerAmount;
    }

    public String getRetailerOutletName() {
        return retailerOutletName;
    }

    public String getRetailerCOName() {
        return retailerCOName;
    }

    public String getRetailerLastTrxDate() {
        return retailerLastTrxDate;
    }

    public String getRetailerCode() {
        return retailerCode;
    }

    public void setRetailerId(String retailerId) {
        this.retailerId = retailerId;
    }

    public void setRetailerName(String retailerName) {
        this.retailerName = retailerName;
    }

    public void setRetailerAmount(String retailerAmount) {
        this.retailerAmount = retailerAmount;
    }

    public void setRetailerOutletName(String retailerOutletName) {
        this.retailerOutletName = retailerOutletName;
    }

    public void setRetailerCOName(String retailerCOName) {
        this.retailerCOName = retailerCOName;
    }

    public void setRetailerLastTrxDate(String retailerLastTrxDate) {
        this.retailerLastTrxDate = retailerLastTrxDate;
    }

    public void setRetailerCode(String retailerCode) {
        this.retailerCode = retailerCode;
    }
}
