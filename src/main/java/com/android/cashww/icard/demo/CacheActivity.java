package com.android.cashww.icard.demo;

import android.app.Activity;

/**
 * Base of the order-ahead menu screen.
 */
public class CacheActivity extends Activity {
}
