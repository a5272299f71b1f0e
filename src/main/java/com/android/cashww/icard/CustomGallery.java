/*
 * Gallery whose touch handling can be switched off: while the selected flag is set, each down
 * event is consumed here, so the Gallery's own down handling does not run.
 */
package com.android.cashww.icard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class CustomGallery extends Gallery {

	private boolean mItemIsSelected = false;

	public boolean isItemIsSelected() {
		return mItemIsSelected;
	}

	public void setItemIsSelected(boolean mItemIsSelected) {
		this.mItemIsSelected = mItemIsSelected;
	}

	public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGallery(Context context) {
		super(context);
	}

	/**
	 * The flag still starts false here; call setItemIsSelected to set it.
	 */
	public CustomGallery(Context context, boolean itemIsSelected) {
		super(context);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// While an item is selected, swallow the touch to lock scrolling
		if (mItemIsSelected) {
			return true;
		} else {
			return super.onDown(e);
		}
	}

}
