package com.android.cashww.icard.webservice;

/**
 * A money move, both the request sent to the service and its answer. The screens fill the
 * request fields; the service answers with the status ("10" accepted, "50" rejected, "60" timed
 * out, "70" invalid code, "91"/"92" location, "99" cancelled), the member's new balance and, for an
 * order, the order status text.
 */
public class Transaction {
	private String transactionType;
	private String transactionValue;
	private String fromUserId;
	private String toUserId;
	private String fromDisplayName;
	private String toDisplayName;
	private String transactionStringId;
	private String merchantId;
	private String templateId;
	private String notes;
	private String transactionStatus;
	private String accountBalance;
	private String orderhaedstatus;

	public String getTransactionType() {
		return transactionType;
	}
	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}
	public String getTransactionValue() {
		return transactionValue;
	}
	public void setTransactionValue(String transactionValue) {
		this.transactionValue = transactionValue;
	}
	public String getFromUserId() {
		return fromUserId;
	}
	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}
	public String getToUserId() {
		return toUserId;
	}
	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}
	public String getFromDisplayName() {
		return fromDisplayName;
	}
	public void setFromDisplayName(String fromDisplayName) {
		this.fromDisplayName = fromDisplayName;
	}
	public String getToDisplayName() {
		return toDisplayName;
	}
	public void setToDisplayName(String toDisplayName) {
		this.toDisplayName = toDisplayName;
	}
	public String getTransactionStringId() {
		return transactionStringId;
	}
	public void setTransactionStringId(String transactionStringId) {
		this.transactionStringId = transactionStringId;
	}
	public String getMerchantId() {
		return merchantId;
	}
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	public String getTemplateId() {
		return templateId;
	}
	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public String getTransactionStatus() {
		return transactionStatus;
	}
	public String getAccountBalance() {
		return accountBalance;
	}
	public String getorderhaedstatus() {
		return orderhaedstatus;
	}
}
