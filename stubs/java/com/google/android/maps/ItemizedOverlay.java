/*
 * Stand-in for the Google Maps v1 add-on (not served to this build): an overlay of markers. As the real one,
 * it reads its items from the subclass (size(), createItem(i)) when the subclass calls populate(), and a tap
 * on item i reaches onTap(i). It draws nothing.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> {

    public ItemizedOverlay(Drawable defaultMarker) {
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    protected final void populate() {
        for (int i = 0; i < size(); i++) {
            // Results are dropped; the real overlay keeps them to draw and hit-test.
            createItem(i);
        }
    }

    protected boolean onTap(int index) {
        return false;
    }
}
