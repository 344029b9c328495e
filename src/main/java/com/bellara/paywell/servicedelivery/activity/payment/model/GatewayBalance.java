/*
 * Holds one gateway balance record as four strings: amount, status code, status message and an add
 * date-time, each with a plain getter and setter.
 */
package com.bellara.paywell.servicedelivery.activity.payment.model;

public class GatewayBalance {
    /**
     * Nothing is parsed or checked here. Setters store the given string as is, null included, so
     * the amount stays text.
     */
    private String gatewayAmount;
    private String gatewayStatusCode;
    private String gatewayStatusMessage;
    private String gatewayAddDatetime;

    public String getGatewayAmount() {
        return gatewayAmount;
    }

    public void setGatewayAmount(String gatewayAmount) {
        this.gatewayAmount = gatewayAmount;
    }

    public String getGatewayStatusCode() {
        return gatewayStatusCode;
    }

    public void setGatewayStatusCode(String gatewayStatusCode) {
        this.gatewayStatusCode = gatewayStatusCode;
    }

    public String getGatewayStatusMessage() {
        return gatewayStatusMessage;
    }

    public void setGatewayStatusMessage(String gatewayStatusMessage) {
        this.gatewayStatusMessage = gatewayStatusMessage;
    }

    public String getGatewayAddDatetime() {
        return gatewayAddDatetime;
    }

    public void setGatewayAddDatetime(String gatewayAddDatetime) {
        this.gatewayAddDatetime = gatewayAddDatetime;
    }
}
