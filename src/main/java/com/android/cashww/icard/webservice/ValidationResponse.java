/*
 * Holds a single boolean result read through isStatus; status is false until something sets it.
 */
package com.android.cashww.icard.webservice;

/**
 * The answer to a phone or email check.
 */
public class ValidationResponse {
	private boolean status;

	public boolean isStatus() {
		return status;
	}
}
