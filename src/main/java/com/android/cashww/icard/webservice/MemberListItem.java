package com.android.cashww.icard.webservice;

/**
 * One row of a MemberList. No field of it is read.
 */
public class MemberListItem {
}
