/*
 * Lets the user add a tip to an amount in cents and returns the figures to the calling activity. A
 * spinner marks the typed number as a percentage or a cash amount; TipTextWatcher stores it times
 * 100 in tip, and the getters combine tip and amount into tip value, tip percent and total, all in
 * cents. Each edit or type change recomputes the total label and enables OK only while the total
 * is at most 100.00. OK packs the figures, converted to currency units, into the result Intent.
 */
package com.android.cashww.icard.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.cashww.icard.App;

import java.util.ArrayList;
import java.util.List;

import org.branoren.cashww.cashicard.R;

public class TipActivity extends Activity {
	public static final int GET_TIP = 1123;

	public static final String TIP_TYPE_PERCENT = "PERCENT";
	public static final String TIP_TYPE_DOLLARS = "CASH";

	private App app;

	/**
	 * Amount in cents, taken from the "amount" extra, or 0 when there are no extras.
	 */
	private int amount                  = 0;
	/**
	 * The typed number times 100: 15 percent is stored as 1500, a cash tip of 2.50 as 250 cents.
	 */
	private double tip                  = 0;
	private TextView tvTotalAmount      = null;
	private Button btnTipOk             = null;
	private EditText etTip              = null;
	/**
	 * Only ever set to one of the two constants, which is why the getters can compare it by
	 * reference with ==.
	 */
	private String tipType              = TIP_TYPE_PERCENT;
	private TextView tvAmount           = null;
	private Spinner spinner = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip);

		app = (App)getApplication();

		Bundle b = getIntent().getExtras();
		if (b != null) {
			amount = b.getInt("amount", 0);
		}

		// set window title
		setTitle("Tip");

		// locate layout components
		tvAmount = (TextView)findViewById(R.id.tvAmount);
		etTip = (EditText)findViewById(R.id.etTip);
		btnTipOk = (Button)findViewById(R.id.btnTipOk);
		spinner = (Spinner) findViewById(R.id.spnTipType);
		// initialize the view
		tvAmount.setText(String.format(app.getLoggedInMember().getSymbolcurrency()+"%3d.%02d",
				getAmount()/100,
				getAmount()%100));
		etTip.addTextChangedListener(new TipTextWatcher());
		tvTotalAmount = (TextView)findViewById(R.id.tvTotalAmount);

		List<String> items = new ArrayList<String>();
		items.add("%");
		items.add(app.getLoggedInMember().getSymbolcurrency());

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Item 0 is "%", item 1 the currency symbol; the same stored tip is reread under
				// the new type, so the total is recomputed here.
				if (spinner.getSelectedItem().toString().equals("%")) {
					setTipType(TIP_TYPE_PERCENT);
				} else {
					setTipType(TIP_TYPE_DOLLARS);
				}
				double value = getTotalAmount() / 100.0;
				tvTotalAmount.setText(app.getLoggedInMember().getSymbolcurrency() + " " + round(value));
				updateButtonTipOk();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		// setup the OK button to return the results to the caller
		btnTipOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent result = new Intent();
				Bundle bundle = new Bundle();
				// Percent comes back as the typed figure, e.g. 15.0; the tip value and transaction
				// value are turned from cents into currency units.
				bundle.putDouble("tipPercent", getTipPercent()/100.0);
				bundle.putDouble("tipValue",   round(getTipValue()/100.0));
				bundle.putString("tipType",    tipType);
				bundle.putDouble("transactionValue", getTotalAmount()/100.0);
				result.putExtras(bundle);
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}
	// setter and getter for amount
	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
		// Cents shown as units and hundredths: 1234 gives " 12.34". The total label is not
		// refreshed here; it changes on the next tip edit or type change.
		tvAmount.setText(String.format(app.getLoggedInMember().getSymbolcurrency() +
				"%3d.%02d",
				amount/100,
				amount%100));
	}

	public double getTotalAmount() {
		// Percent example: amount 2000 and tip 1500 add round(2000*1500/10000) = 300, giving 2300
		// cents; in cash mode the tip cents are added as they are.
		return (tipType == TIP_TYPE_DOLLARS) ?
				amount + this.tip :
				amount + Math.round(amount*this.tip/(100.0*100.0));
	}

	public double getTipValue() {
		// Unlike the total, the percent-mode tip value is not rounded here; the OK handler rounds
		// it to two decimals after dividing by 100.
		return (tipType == TIP_TYPE_DOLLARS) ?
				this.tip :
				amount*this.tip/(100.0*100.0);
	}

	public double getTipPercent() {
		// Zero in cash mode; otherwise the percentage times 100.
		return (tipType == TIP_TYPE_DOLLARS) ?
				0 :
				this.tip;
	}

	public double getTip(){
		return tip;
	}

	private void setTipType(String tipType) {
		this.tipType = tipType;
	}

	private void updateButtonTipOk() {
		if (btnTipOk != null) {
			// Disables OK above 10000 cents, so a total of exactly 100.00 is still accepted.
			if (getTotalAmount() > 100.00*100) {
				btnTipOk.setEnabled(false);
			} else {
				btnTipOk.setEnabled(true);
			}
		}
	}

	static public double round(double unrounded) {
		// Rounds to two decimals: 23.456 becomes 2346 hundredths and then 23.46.
		return Math.round(unrounded*100)/100.0;
	}

	public class TipTextWatcher implements TextWatcher {
		public void beforeTextChanged(CharSequence s,
				int start,
				int count,
				int after) {
		}

		public void onTextChanged(CharSequence s,
				int start,
				int before,
				int count) {
		}

		public void afterTextChanged(Editable s) {
			// Reset on every change, so empty text or a lone "." counts as no tip.
			tip = 0;
			if (s.length() > 0) {
				String insertedTip = s.toString();
				if(insertedTip.equalsIgnoreCase(".")){
					tip=0.0;
				}else{
				tip = Double.parseDouble(insertedTip);
				// Scales to the stored form: "12.5" becomes 1250; text that parseDouble rejects
				// throws NumberFormatException.
				tip = tip*100.0;
				}

			}
			double value = getTotalAmount() / 100.0;
			tvTotalAmount.setText(app.getLoggedInMember().getSymbolcurrency() + " " + round(value));
			updateButtonTipOk();
		}
	}
}
