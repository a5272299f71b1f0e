/*
 * Read-only pending transaction built from the service's JSON, with one setter for the logo. Every
 * value, amount and date included, stays text and must be parsed before numeric or date use. The
 * logo field is transient and of an android type, so Gson neither writes nor reads it; setLogo is
 * the only way it gets a value.
 */
package com.android.cashww.icard.webservice;

import android.graphics.drawable.Drawable;

/**
 * A transaction waiting for the member's answer. transactionId is the id sent back to accept or
 * reject it; transactionToStatus "7" means it is accepted without asking. The logo is fetched
 * separately and is not part of the JSON.
 */
public class PendingTransaction {
	private String transactionId;
	private String transactionStringId;
	private String transactionType;
	private String transactionValue;
	private String transactionToStatus;
	private String transactionDate;
	private String toDisplayName;
	private String fromDisplayName;
	private String toUserLogo;
	private String publicNickname;
	/**
	 * Both flags are text, not booleans, so callers compare them as strings.
	 */
	private String isSayNameActive;
	private String hasTipNotification;
	private transient Drawable logo;

	public String getTransactionId() {
		return transactionId;
	}
	public String getTransactionStringId() {
		return transactionStringId;
	}
	public String getTransactionType() {
		return transactionType;
	}
	public String getTransactionValue() {
		return transactionValue;
	}
	public String getTransactionToStatus() {
		return transactionToStatus;
	}
	public String getTransactionDate() {
		return transactionDate;
	}
	public String getToDisplayName() {
		return toDisplayName;
	}
	public String getFromDisplayName() {
		return fromDisplayName;
	}
	public String getToUserLogo() {
		return toUserLogo;
	}
	public String getPublicNickname() {
		return publicNickname;
	}
	public String getIsSayNameActive() {
		return isSayNameActive;
	}
	public String getHasTipNotification() {
		return hasTipNotification;
	}
	/**
	 * Stores a drawable obtained apart from the JSON; a null argument is simply stored.
	 */
	public void setLogo(Drawable logo) {
		this.logo = logo;
	}
}
