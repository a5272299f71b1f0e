/*
 * Adds two text fields to TransactionListItem. Only templateId can be set here; the order status
 * arrives only from JSON.
 */
package com.android.cashww.icard.webservice;

/**
 * A money move, both the request sent to the service and its answer: a TransactionListItem, plus
 * the gift-card template of a gift-card move and, for an order, the order status text. The screens
 * fill the request fields; the service answers with the status ("10" accepted, "50" rejected, "60"
 * timed out, "70" invalid code, "91"/"92" location, "99" cancelled) and the member's new balance.
 */
public class Transaction extends TransactionListItem {
	private String templateId;
	private String orderhaedstatus;

	public Transaction() {
		// The cast makes the call resolve to the parent constructor taking a String, so the null
		// argument can't be ambiguous between overloads.
		super((String) null);
	}

	public String getTemplateId() {
		return templateId;
	}
	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}
	public String getorderhaedstatus() {
		return orderhaedstatus;
	}
}
