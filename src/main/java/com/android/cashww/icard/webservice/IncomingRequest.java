package com.android.cashww.icard.webservice;

/**
 * A money request received by the member. No field of it is read.
 */
public class IncomingRequest {
}
