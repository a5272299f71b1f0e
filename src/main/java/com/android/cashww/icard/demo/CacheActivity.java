package com.android.cashww.icard.demo;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the order-ahead menu screen.
 */
public class CacheActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
