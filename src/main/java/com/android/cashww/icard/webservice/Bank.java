/*
 * Holds one bank record: names, account number, link, contact details, headquarters details and
 * several balance values. Every field is a String, and each getter and setter reads or writes its
 * field directly, with no checks or conversion. A field never set returns null.
 */
package com.android.cashww.icard.webservice;

public class Bank {
	
	private String bankName;
	private String accountNumber;
	private String bankurl;
	private String bankSpecificName;
	private String bankAddress;
	private String bankPhone1;
	private String bankPhone2;
	private String headQuarterName;
	private String headQuarterPhone;
	private String headQuarterAddress;
	
	/**
	 * Balance values are stored as text, so parsing and formatting are left to callers. Each of
	 * the four balance-related fields is stored separately; setting one does not change another.
	 */
	private String bankAccountBalance;
	
	private String subbalance;
	
	private String fraction;
	
	private String myAccountBalance;
	
	/**
	 * Setters accept null and empty strings unchanged, and getters return whatever was last set.
	 */
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	
	public String getAccountNumber() {
		return accountNumber;
	}
	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}
	/**
	 * The link is held as plain text and is not checked as a URL.
	 */
	public String getBankurl() {
		return bankurl;
	}
	public void setBankurl(String bankurl) {
		this.bankurl = bankurl;
	}
	public String getBankSpecificName() {
		return bankSpecificName;
	}
	public void setBankSpecificName(String bankSpecificName) {
		this.bankSpecificName = bankSpecificName;
	}
	public String getBankAddress() {
		return bankAddress;
	}
	public void setBankAddress(String bankAddress) {
		this.bankAddress = bankAddress;
	}
	public String getBankPhone1() {
		return bankPhone1;
	}
	public void setBankPhone1(String bankPhone1) {
		this.bankPhone1 = bankPhone1;
	}
	public String getBankPhone2() {
		return bankPhone2;
	}
	public void setBankPhone2(String bankPhone2) {
		this.bankPhone2 = bankPhone2;
	}
	
	public String getHeadQuarterName() {
		return headQuarterName;
	}
	public void setHeadQuarterName(String headQuarterName) {
		this.headQuarterName = headQuarterName;
	}
	public String getHeadQuarterPhone() {
		return headQuarterPhone;
	}
	public void setHeadQuarterPhone(String headQuarterPhone) {
		this.headQuarterPhone = headQuarterPhone;
	}
	public String getHeadQuarterAddress() {
		return headQuarterAddress;
	}
	public void setHeadQuarterAddress(String headQuarterAddress) {
		this.headQuarterAddress = headQuarterAddress;
	}
	public String getBankAccountBalance() {
		return bankAccountBalance;
	}
	public void setBankAccountBalance(String bankAccountBalance) {
		this.bankAccountBalance = bankAccountBalance;
	}
	public String getSubbalance() {
		return subbalance;
	}
	public void setSubbalance(String subbalance) {
		this.subbalance = subbalance;
	}
	public String getFraction() {
		return fraction;
	}
	public void setFraction(String fraction) {
		this.fraction = fraction;
	}
	public String getMyAccountBalance() {
		return myAccountBalance;
	}
	public void setMyAccountBalance(String myAccountBalance) {
		this.myAccountBalance = myAccountBalance;
	}
	
	

	

}
