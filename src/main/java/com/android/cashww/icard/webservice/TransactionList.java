/*
 * Wraps a set of transaction history: the account balance and item count as strings, plus the list
 * of TransactionListItem entries. The list is kept by reference, and the count is not checked
 * against the list size.
 */
package com.android.cashww.icard.webservice;

import java.util.List;

public class TransactionList {

	private String accountBalance;
	private String itemCount;
	private List<TransactionListItem> items;

	public String getItemCount() {
		return itemCount;
	}

	public void setItemCount(String itemCount) {
		this.itemCount = itemCount;
	}

	public String getAccountBalance() {
		return accountBalance;
	}

	public void setAccountBalance(String accountBalance) {
		this.accountBalance = accountBalance;
	}

	public List<TransactionListItem> getItems() {
		return items;
	}

	public void setItems(List<TransactionListItem> items) {
		this.items = items;
	}
}
