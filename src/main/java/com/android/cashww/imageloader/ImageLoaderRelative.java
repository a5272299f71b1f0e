/*
 * Sets one fixed background drawable resource on a given RelativeLayout, loading it through the
 * resources of the context passed at construction.
 */
package com.android.cashww.imageloader;

import android.content.Context;
import android.widget.RelativeLayout;

import org.branoren.cashww.cashicard.R;

/**
 * Puts the app's background image behind a screen's root layout.
 */
public class ImageLoaderRelative {
	private Context context;

	public ImageLoaderRelative(Context context) {
		this.context = context;
	}

	public void DisplayImage(RelativeLayout layout) {
		layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background));
	}
}
