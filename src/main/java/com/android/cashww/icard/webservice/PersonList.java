/*
 * Page model: itemCount and total stay as text from the JSON, and items holds only this page's
 * rows. setItems swaps the list object, so later changes to the passed list show here.
 */
package com.android.cashww.icard.webservice;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of merchants, members or places. The list starts empty (never null) and is the
 * caller's own mutable list once set.
 */
public class PersonList {
	private String itemCount;
	private String total;
	private List<PersonListItem> items = new ArrayList<PersonListItem>();

	public String getItemCount() {
		return itemCount;
	}
	public String getTotal() {
		return total;
	}
	public List<PersonListItem> getItems() {
		return items;
	}
	public void setItems(List<PersonListItem> items) {
		this.items = items;
	}
}
