/*
 * Stand-in for the commercial barcode library com.onbarcode.barcode.android, which is not served. This
 * project's own code, holding only the members the app calls (views/AndroidBarcodeView); the drawing is
 * done with zxing.
 */
package com.onbarcode.barcode.android;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Map;

/** A QR code of square modules X pixels wide. Data too long for the version throws a WriterException. */
public class QRCode extends Barcode {

    /** The levels count up in zxing's order: L, M, Q, H. */
    public static final int ECL_L = 0;

    private int version;

    public void setVersion(int version) {
        this.version = version;
    }

    /** Only 0 (no FNC1) is known, so the application indicator is not used. */
    public void setFnc1Mode(int fnc1Mode) {
    }

    public void setApplicationIndicator(int applicationIndicator) {
    }

    @Override
    BitMatrix encode(Map<EncodeHintType, Object> hints) throws Exception {
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.values()[ecl]);
        if (version > 0) {
            hints.put(EncodeHintType.QR_VERSION, version);
        }
        return new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, 0, 0, hints);
    }

    @Override
    float cellHeight() {
        return x;
    }
}
