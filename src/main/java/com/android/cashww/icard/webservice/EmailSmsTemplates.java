/*
 * Read-only holder for two template texts filled from JSON; either is null when the answer omits
 * it.
 */
package com.android.cashww.icard.webservice;

/**
 * The invitation texts the app sends by email and by SMS.
 */
public class EmailSmsTemplates {
	private String emailTemplate;
	private String smsTemplate;

	public String getEmailTemplate() {
		return emailTemplate;
	}
	public String getSmsTemplate() {
		return smsTemplate;
	}
}
