/*
 * Shows a help string chosen at run time by building its resource name and looking up its id. When
 * no string matches, the text view keeps its layout text.
 */
package com.android.cashww.icard;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.branoren.cashww.cashicard.R;

/**
 * Shows the help text named by the "info_name" extra: the string info_<name>.
 */
public class Info extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		int text = getResources().getIdentifier("info_" + getIntent().getStringExtra("info_name"), "string",
				getPackageName());
		// getIdentifier returns 0 when nothing matches; a missing extra, for example, asks for
		// "info_null".
		if (text != 0) {
			((TextView) findViewById(R.id.info_text)).setText(text);
		}
	}
}
