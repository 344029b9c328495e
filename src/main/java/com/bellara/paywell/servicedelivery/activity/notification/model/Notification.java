/*
 * A mutable bean with six String fields and getter and setter pairs. There is no checking or
 * conversion, so any field that was never set reads as null.
 */
package com.bellara.paywell.servicedelivery.activity.notification.model;

/**
 * Plain holder for one notification row. Every value is kept as the raw String from the server.
 */
public class Notification {
    private String notificationId;
    /**
     * The status is plain text, so any meaning given to it comes from string comparison by whoever
     * reads it.
     */
    private String notificationStatus;
    private String notificationTitle;
    private String notificationMsg;
    /**
     * The date is kept as text. Ordering by this field orders by characters unless a caller parses
     * the dates first.
     */
    private String notificationDate;
    /**
     * The image value is stored as given, and may be null when the row had none.
     */
    private String notificationImage;

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationStatus() {
        return notificationStatus;
    }

    public void setNotificationStatus(String notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getNotificationMsg() {
        return notificationMsg;
    }

    public void setNotificationMsg(String notificationMsg) {
        this.notificationMsg = notificationMsg;
    }

    public String getNotificationDate() {
        return notificationDate;
    }

    public void setNotificationDate(String notificationDate) {
        this.notificationDate = notificationDate;
    }

    public String getNotificationImage() {
        return notificationImage;
    }

    public void setNotificationImage(String notificationImage) {
        this.notificationImage = notificationImage;
    }
}
