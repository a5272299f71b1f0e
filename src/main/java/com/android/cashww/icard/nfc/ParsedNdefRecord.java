/*
 * Contract for an NDEF record exposing its content as URI and text.
 */
package com.android.cashww.icard.nfc;

import android.net.Uri;

public interface ParsedNdefRecord {

    public Uri getUri();
    public String getText();
}
