/*
 * Holds a user name and a hint question string through plain accessors with no checks; both start
 * null.
 */
package com.android.cashww.icard.webservice;

public class HintQuestion {
    private String userName;
    private String hintQ;

    public String getHintQ() {
        return hintQ;
    }
    public void setHintQ(String hintQ) {
        this.hintQ = hintQ;
    }
    public String getUserName() {
        return userName;        
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
}
