/*
 * Bundles the three values for sending a gift card: the sender's user id, the recipient's user id
 * and a transaction string id. Each is a string set and read through plain accessors with no
 * checks.
 */
package com.android.cashww.icard.webservice;

public class SendGiftCardRequest {
    private String sendUserId;
    private String recepientUserId;
    private String transactionStringId;

    public String getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getRecepientUserId() {
        return recepientUserId;
    }

    public void setRecepientUserId(String recepientUserId) {
        this.recepientUserId = recepientUserId;
    }

    public String getTransactionStringId() {
        return transactionStringId;
    }

    public void setTransactionStringId(String transactionStringId) {
        this.transactionStringId = transactionStringId;
    }
}
