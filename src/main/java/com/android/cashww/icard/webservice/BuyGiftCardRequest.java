/*
 * Holds the four text values of a gift card purchase. Each getter returns exactly what its setter
 * last stored, or null until set. The amount stays text and is never parsed here.
 */
package com.android.cashww.icard.webservice;

/**
 * What the gift card list screen hands to buyGiftCard: merchant user id, template, buyer, amount.
 */
public class BuyGiftCardRequest {
	private String mmUserId;
	private String templateId;
	private String userId;
	private String amount;

	public String getMmUserId() {
		return mmUserId;
	}
	public void setMmUserId(String mmUserId) {
		this.mmUserId = mmUserId;
	}
	public String getTemplateId() {
		return templateId;
	}
	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
}
