/*
 * Stand-in for the commercial barcode library com.onbarcode.barcode.android, which is not served. This
 * project's own code, holding only the members the app calls (views/AndroidBarcodeView); the drawing is
 * done with zxing.
 */
package com.onbarcode.barcode.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * What PDF417 and QRCode share: the data, module size and margins in pixels (uom 0), colours, and the
 * drawing of the encoded modules from the top left of the bounds.
 */
abstract class Barcode {

    String data;
    int ecl;
    float x = 1f;
    float leftMargin;
    float rightMargin;
    float topMargin;
    float bottomMargin;
    AndroidColor foreColor = AndroidColor.black;
    AndroidColor backColor = AndroidColor.white;

    public void setData(String data) {
        this.data = data;
    }

    public void setEcl(int ecl) {
        this.ecl = ecl;
    }

    /** Only the automatic mode (0) is known. */
    public void setDataMode(int dataMode) {
    }

    /** "~" escapes are not processed. */
    public void setProcessTilde(boolean processTilde) {
    }

    /** Only pixels (0) are known, so the resolution does not matter. */
    public void setUom(int uom) {
    }

    public void setResolution(int resolution) {
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setLeftMargin(float leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setRightMargin(float rightMargin) {
        this.rightMargin = rightMargin;
    }

    public void setTopMargin(float topMargin) {
        this.topMargin = topMargin;
    }

    public void setBottomMargin(float bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public void setForeColor(AndroidColor foreColor) {
        this.foreColor = foreColor;
    }

    public void setBackColor(AndroidColor backColor) {
        this.backColor = backColor;
    }

    /** The modules at their natural size, no quiet zone. */
    abstract BitMatrix encode(Map<EncodeHintType, Object> hints) throws Exception;

    /** The height of one matrix cell in pixels. */
    abstract float cellHeight();

    /** Draws the code with its top left at bounds' left and top; the margins are filled with the back colour. */
    public void drawBarcode(Canvas canvas, RectF bounds) throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.MARGIN, 0);
        BitMatrix matrix = encode(hints);
        float h = cellHeight();
        float left = bounds.left + leftMargin;
        float top = bounds.top + topMargin;
        Paint paint = new Paint();
        paint.setColor(backColor.argb);
        canvas.drawRect(bounds.left, bounds.top, left + matrix.getWidth() * x + rightMargin,
                top + matrix.getHeight() * h + bottomMargin, paint);
        paint.setColor(foreColor.argb);
        for (int row = 0; row < matrix.getHeight(); row++) {
            for (int col = 0; col < matrix.getWidth(); col++) {
                if (matrix.get(col, row)) {
                    canvas.drawRect(left + col * x, top + row * h, left + (col + 1) * x, top + (row + 1) * h, paint);
                }
            }
        }
    }
}
