/*
 * Holds only the status text of the answer; null when the JSON lacks it.
 */
package com.android.cashww.icard.webservice;

/**
 * The answer to a join-now request; status is "Failed" when it did not start.
 */
public class MapTransaction {
	private String status;

	public String getStatus() {
		return status;
	}
}
