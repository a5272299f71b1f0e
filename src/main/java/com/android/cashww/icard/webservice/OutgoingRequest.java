package com.android.cashww.icard.webservice;

/**
 * A money request sent by the member. No field of it is read.
 */
public class OutgoingRequest {
}
