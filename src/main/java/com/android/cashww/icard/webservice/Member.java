/*
 * Holds a member's profile as mutable fields: ids, business name, session, balance and currency,
 * identification images, XMPP settings, driver-licence data, contact details and a barcode
 * drawable. Every field has a plain getter and setter with no validation or copying. Until they
 * are set, strings are null, xmppPort is 0 and keepAppAlive is false.
 */
package com.android.cashww.icard.webservice;

import android.graphics.drawable.Drawable;

public class Member {
	/**
	 * Exposed as getMemberUId and setMemberUId. ICardObserver passes getMemberUId's value when it
	 * asks for a balance.
	 */
	private String uid;
	private String memberId;
	private String businessName;
	private String sessionId;
	/**
	 * Kept as a string; ICardObserver's updateListener overwrites it with the provider's reply
	 * after accepting a transaction.
	 */
	private String balance;
	private String codecurrency;
	private String symbolcurrency;
	private String websocket;
	private String identification_front;
	private String identification_back;
	private String addNewCard;
	private String xmppServer;
	private String xmppService;
	/**
	 * Defaults to 0 when never set, unlike the 5222 fallback that ICardObserver uses when its
	 * intent lacks a port.
	 */
	private int xmppPort;
	private String xmppPassword;
	private boolean keepAppAlive;
	
	/**
	 * Stored by reference, so the setter's caller and later readers share the same Drawable.
	 */
	private Drawable barcode;
	
	public boolean isKeepAppAlive() {
		return keepAppAlive;
	}
	public void setKeepAppAlive(boolean keepAppAlive) {
		this.keepAppAlive = keepAppAlive;
	}
	public String getXmppServer() {
		return xmppServer;
	}
	public void setXmppServer(String xmppServer) {
		this.xmppServer = xmppServer;
	}
	public String getXmppService() {
		return xmppService;
	}
	public void setXmppService(String xmppService) {
		this.xmppService = xmppService;
	}
	public int getXmppPort() {
		return xmppPort;
	}
	public void setXmppPort(int xmppPort) {
		this.xmppPort = xmppPort;
	}
	public String getXmppPassword() {
		return xmppPassword;
	}
	public void setXmppPassword(String xmppPassword) {
		this.xmppPassword = xmppPassword;
	}
	public String getMemberUId() {
		return uid;
	}
	public void setMemberUId(String uid) {
		this.uid = uid;
	}
	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public String getBusinessName() {
		return businessName;
	}
	public void setBusinessName(String businessName) {
		this.businessName = businessName;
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
	public String getWebsocket() {
		return websocket;
	}
	public void setWebsocket(String websocket) {
		this.websocket = websocket;
	}
	public String getIdentification_front() {
		return identification_front;
	}
	public void setIdentification_front(String identification_front) {
		this.identification_front = identification_front;
	}
	public String getIdentification_back() {
		return identification_back;
	}
	public void setIdentification_back(String identification_back) {
		this.identification_back = identification_back;
	}
	public void setBarcode(Drawable img) {
		barcode=img;
	}
	public Drawable getBarcode(){
		return barcode;
	}
	
	// Member driver licence data.
	private String dlNr;
	/**
	 * Exposed through getDLExpiration and setDLExpiration rather than accessors named after the
	 * field.
	 */
	private String dlExp;
	
	public String getDLNr() {
		return dlNr;
	}
	public void setDLNr(String dlNr) {
		this.dlNr = dlNr;
	}
	public String getDLExpiration() {
		return dlExp;
	}
	public void setDLExpiration(String dlExpiration) {
		this.dlExp = dlExpiration;
	}
	private String phone;
	private String email;
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getCodecurrency() {
		return codecurrency;
	}
	public void setCodecurrency(String codecurrency) {
		this.codecurrency = codecurrency;
	}
	public String getSymbolcurrency() {
		return symbolcurrency;
	}
	public void setSymbolcurrency(String symbolcurrency) {
		this.symbolcurrency = symbolcurrency;
	}
	public String getAddNewCard() {
		return addNewCard;
	}
	public void setAddNewCard(String addNewCard) {
		this.addNewCard = addNewCard;
	}
}
