/*
 * Edits one order line in a popup and records it in five static lists that stay index-aligned,
 * with one entry per line. In add mode, submit appends the line to every list. In edit mode
 * ("edit"), submit overwrites the count and line total at the given position, and the remove
 * button deletes that position from each list. The quantity starts from the "itemcount" extra and
 * changes only through the plus and minus buttons. Other screens read the static lists directly,
 * as GridActivity does with orderitems.
 */
package com.android.cashww.icard.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cashww.icard.helpers.ImageFetcher;

import java.util.ArrayList;

import org.branoren.cashww.cashicard.R;

public class ItemDetails extends Activity {

	Button plus, minus;
	EditText countField;
	/**
	 * Current quantity. It starts from the "itemcount" extra, and minus never takes it below 1.
	 */
	int quantity = 1;
	/**
	 * Shared by every instance and screen: entry i of count, orderitems, itemid, price and
	 * pricewithcount describes the same order line.
	 */
	public static ArrayList<String> count = new ArrayList<String>();
	public static ArrayList<String> orderitems = new ArrayList<String>();
	public static ArrayList<String> itemid = new ArrayList<String>();
	public static ArrayList<String> price = new ArrayList<String>();
	public static ArrayList<String> pricewithcount = new ArrayList<String>();
	String iditem, itemName, unitPrice, editornot, itemcount;
	private ImageView mImageView;
	private ImageFetcher mImageLoader;
	TextView itemnametxt;
	int positionitem;
	Button submit, remove;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.popup);

		// Gives the popup window full width and a height that wraps its content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		Intent myintent = getIntent();

		iditem = myintent.getStringExtra("idcat");
		unitPrice = myintent.getStringExtra("price");
		itemName = myintent.getStringExtra("name");
		positionitem = myintent.getIntExtra("position", 0);
		editornot = myintent.getStringExtra("editornot");
		itemcount = myintent.getStringExtra("itemcount");
		String imageString = myintent.getStringExtra("imageString");

		// itemcount must hold an integer string, or valueOf throws NumberFormatException;
		// GridActivity passes "1".
		quantity = Integer.valueOf(itemcount);

		submit = (Button) findViewById(R.id.submit);
		remove = (Button) findViewById(R.id.remove);

		// editornot must be non-null; any value other than "edit" means add mode.
		if (editornot.equals("edit")) {
			remove.setVisibility(View.VISIBLE);

		} else {
			remove.setVisibility(View.GONE);
		}

		mImageLoader = new ImageFetcher(this, "menu");
		mImageView = (ImageView) findViewById(R.id.popup_iv);
		mImageLoader.DisplayImage("https://media.example/images/"
				+ imageString, mImageView);

		minus = (Button) findViewById(R.id.countminus);

		plus = (Button) findViewById(R.id.countplus);
		countField = (EditText) findViewById(R.id.itemcount);
		countField.setText(itemcount);

		itemnametxt = (TextView) findViewById(R.id.itemnametxt);
		itemnametxt.setText(itemName);

		// The count field takes no typed input. It changes only through the buttons, so it always
		// holds the integer in quantity.
		countField.setKeyListener(null);

		minus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Keeps a floor of 1: from 2 the quantity goes to 1, and from 1 it stays.
				if (quantity >= 2) {
					quantity--;
					countField.setText(String.valueOf(quantity));
				}
			}
		});

		plus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				quantity++;
				countField.setText(String.valueOf(quantity));

			}
		});

		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (editornot.equals("edit")) {

					System.out.println("%%%%%%%%%%%%%%%%%%%% "
							+ positionitem);

					// positionitem must be a valid index into the shared lists, or set throws
					// IndexOutOfBoundsException.
					count.set(positionitem, String.valueOf(quantity));

					// The line total is the stored unit price at this position times the shown
					// count. For example, "2.50" and 3 give 7.5, which is stored as "7.5".
					double lineTotal = Double.parseDouble(price
							.get(positionitem))
							* Integer.parseInt(countField.getText().toString());

					pricewithcount.set(positionitem, String.valueOf(lineTotal));

					finish();

				} else {

					// The four appends below and the pricewithcount append all take the next free
					// index, so the new line sits at the same index in every list.
					count.add(countField.getText().toString());
					itemid.add(iditem);
					price.add(unitPrice);
					orderitems.add(itemName);

					// Throws NumberFormatException if the unit price is not a number; the count
					// always parses, since only the buttons change it.
					double lineTotal = Double.parseDouble(unitPrice)
							* Integer.parseInt(countField.getText().toString());

					pricewithcount.add(String.valueOf(lineTotal));

					finish();
				}
			}
		});

		remove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Removal goes by position: each list drops this line's entry, so the five stay
				// aligned.
				count.remove(positionitem);
				itemid.remove(positionitem);
				price.remove(positionitem);
				orderitems.remove(positionitem);
				pricewithcount.remove(positionitem);

				finish();
			}
		});

	}

}
