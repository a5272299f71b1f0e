/*
 * Holds one cashier id string with a plain getter and setter.
 */
package com.android.cashww.icard.webservice;

public class Cashier {
	
	private String cashierId;
	
	public String getCashierId() {
		return cashierId;
	}
	
	public void setCashierId(String cashierId) {
		this.cashierId = cashierId;
	}
}
