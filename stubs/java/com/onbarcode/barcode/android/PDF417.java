/*
 * Stand-in for the commercial barcode library com.onbarcode.barcode.android, which is not served. This
 * project's own code, holding only the members the app calls (views/AndroidBarcodeView); the drawing is
 * done with zxing.
 */
package com.onbarcode.barcode.android;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.pdf417.encoder.Dimensions;

import java.util.Map;

/** A PDF417 code of the given rows and data columns; modules X pixels wide and X / xToYRatio high. */
public class PDF417 extends Barcode {

    /** zxing's PDF417Writer draws every row four cells high. */
    private static final int CELLS_PER_ROW = 4;

    private int rowCount;
    private int columnCount;
    private boolean truncated;
    private float xToYRatio = 1f / 3f;

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setTruncated(boolean truncated) {
        this.truncated = truncated;
    }

    public void setXtoYRatio(float xToYRatio) {
        this.xToYRatio = xToYRatio;
    }

    @Override
    BitMatrix encode(Map<EncodeHintType, Object> hints) throws Exception {
        hints.put(EncodeHintType.ERROR_CORRECTION, ecl);
        hints.put(EncodeHintType.PDF417_COMPACT, truncated);
        if (rowCount > 0 && columnCount > 0) {
            hints.put(EncodeHintType.PDF417_DIMENSIONS, new Dimensions(columnCount, columnCount, rowCount, rowCount));
        }
        return new PDF417Writer().encode(data, BarcodeFormat.PDF_417, 0, 0, hints);
    }

    @Override
    float cellHeight() {
        return x / xToYRatio / CELLS_PER_ROW;
    }
}
