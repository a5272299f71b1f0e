/*
 * Wraps the notice rows under the JSON key items; Gson replaces the initial empty list when the
 * key is present.
 */
package com.android.cashww.icard.webservice;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's notices. The list starts empty (never null).
 */
public class NotificationList {
	private List<NotificationListItem> items = new ArrayList<NotificationListItem>();

	public List<NotificationListItem> getItems() {
		return items;
	}
}
