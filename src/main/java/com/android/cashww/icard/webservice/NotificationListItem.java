/*
 * Read-only notice filled from JSON; all three fields are text and null when the answer omits
 * them.
 */
package com.android.cashww.icard.webservice;

/**
 * One notice: its id (used to delete it), its text and its type.
 */
public class NotificationListItem {
	private String id;
	private String message;
	private String type;

	public String getId() {
		return id;
	}
	public String getMessage() {
		return message;
	}
	public String getType() {
		return type;
	}
}
