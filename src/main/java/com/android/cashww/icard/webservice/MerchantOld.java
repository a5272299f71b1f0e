/*
 * Carries a merchant's business name, public nickname, id, session id, balance, cashier data and
 * websocket value as strings. Each has a plain getter and setter with no validation, so every
 * field is null until it is set.
 */
package com.android.cashww.icard.webservice;

public class MerchantOld {
	private String cashiers;
	private String businessName;
	private String merchantId;
	private String publicNickname;
	private String sessionId;
	/**
	 * The balance is text, not a number, so formatting and parsing stay with the caller.
	 */
	private String balance;
	/**
	 * Stored exactly as given; nothing here connects to it or checks it.
	 */
	private String websocket;


    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getPublicNickname() {
		return publicNickname;
	}

	public void setPublicNickname(String publicNickname) {
		this.publicNickname = publicNickname;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getCashiers() {
		return cashiers;
	}

	public void setCashiers(String cashiers) {
		this.cashiers = cashiers;
	}

	public String getWebsocket() {
		return websocket;
	}

	public void setWebsocket(String websocket) {
		this.websocket = websocket;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	
}
