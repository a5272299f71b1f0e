/*
 * One member search result: the item count as a string, the search criteria and favourites as
 * given, and the list of MemberListItem entries, with plain accessors.
 */
package com.android.cashww.icard.webservice;

import java.util.List;

public class MemberList {
	private String itemCount;
	private String searchCriteria;
	private String favourites;
	/**
	 * Stored as passed in, not copied, and null until setItems is called.
	 */
	private List<MemberListItem> items;
	
	public String getItemCount() {
		return itemCount;
	}
	public void setItemCount(String itemCount) {
		this.itemCount = itemCount;
	}
	public String getSearchCriteria() {
		return searchCriteria;
	}
	public void setSearchCriteria(String searchCriteria) {
		this.searchCriteria = searchCriteria;
	}
	public String getFavourites() {
		return favourites;
	}
	public void setFavourites(String favourites) {
		this.favourites = favourites;
	}
	public List<MemberListItem> getItems() {
		return items;
	}
	public void setItems(List<MemberListItem> items) {
		this.items = items;
	}
}
