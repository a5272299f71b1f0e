/*
 * Keeps one process-wide status string, written through a static setter and never read in this
 * class.
 */
package com.android.cashww.icard;

/**
 * Status of the last bump: ICardDataProvider sets it to "true" once a bump call has finished.
 */
public class BumpingCall {

    private static String status;

    public static void setStatus(String status) {
        BumpingCall.status = status;
    }
}
