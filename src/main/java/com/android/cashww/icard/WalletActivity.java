package com.android.cashww.icard;

import android.app.Activity;

/**
 * Placeholder so that PayTabActivity compiles on this branch, whose maps open it; issue 6 writes the tab.
 */
public class WalletActivity extends Activity {
}
