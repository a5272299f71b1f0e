/*
 * One class serves three roles: a category entry (id, name, selected flag), a currency entry
 * (code, name, symbol), and a settings holder. The holder's two lists contain further Settings
 * objects that act as those entries. Each value is kept as given through its accessor pair, and
 * only the radius unit has a default.
 */
package com.android.cashww.icard.webservice;

import java.util.ArrayList;

public class Settings {
	private String catid;
	private String catname;
	/**
	 * This is a boxed Boolean, so it is null until set, and unboxing that null into a boolean
	 * throws a NullPointerException.
	 */
	private Boolean isselected;
	/**
	 * Holds Settings instances acting as categories; the list is stored by reference, so later
	 * changes made by the caller show through.
	 */
	private ArrayList<Settings> _mCategoryArrayList;
	
	private String curcode;
	private String curname;
	private String cursymbol;
	private ArrayList<Settings> _mCurrencyArrayList;

	/**
	 * Starts as "KM" for new instances; setmRadiousunit can replace it with any string, including
	 * null.
	 */
	private String mRadiousunit = "KM";

	private String defaultCurrency;

	private String keepAppAlive;
	
	private String mmRadius;

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getCatname() {
		return catname;
	}

	public void setCatname(String catname) {
		this.catname = catname;
	}

	public Boolean getIsselected() {
		return isselected;
	}

	public void setIsselected(Boolean isselected) {
		this.isselected = isselected;
	}

	public ArrayList<Settings> get_mCategoryArrayList() {
		return _mCategoryArrayList;
	}

	public void set_mCategoryArrayList(ArrayList<Settings> _mCategoryArrayList) {
		this._mCategoryArrayList = _mCategoryArrayList;
	}
	public String getcurcode() {
		return curcode;
	}

	public void setcurcode(String curcode) {
		this.curcode = curcode;
	}

	public String getcurname() {
		return curname;
	}

	public void setcurname(String curname) {
		this.curname = curname;
	}

	public String getcursymbol() {
		return cursymbol;
	}

	public void setcursymbol(String cursymbol) {
		this.cursymbol = cursymbol;
	}
	public ArrayList<Settings> get_mCurrencyArrayList() {
		return _mCurrencyArrayList;
	}

	public void set_mCurrencyArrayList(ArrayList<Settings> _mCurrencyArrayList) {
		this._mCurrencyArrayList = _mCurrencyArrayList;
	}
	public String getmRadiousunit() {
		return mRadiousunit;
	}

	public void setmRadiousunit(String mRadiousunit) {
		this.mRadiousunit = mRadiousunit;
	}

	public String getDefaultCurrency() {
		return defaultCurrency;
	}

	public void setDefaultCurrency(String defaultCurrency) {
		this.defaultCurrency = defaultCurrency;
	}

    public String getKeepAppAlive() {
        return keepAppAlive;
    }

    public void setKeepAppAlive(String keepAppAlive) {
        this.keepAppAlive = keepAppAlive;
    }


	public String getMmRadius() {
		return mmRadius;
	}

	public void setMmRadius(String mmRadius) {
		this.mmRadius = mmRadius;
	}
}
