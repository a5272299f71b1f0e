/*
 * Supplies the views for a fixed twelve-cell keypad grid, inflating icard_key for a cell unless a
 * recycled view is passed in. The screen class read once from Utils in the constructor chooses
 * among three drawable sets: 4 picks the _10inch images, 3 the _7inch images and any other value
 * the plain ones. Items carry no data, so a key is identified only by its position.
 */
package com.android.cashww.icard.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.cashww.icard.helpers.Utils;

import org.branoren.cashww.cashicard.R;

/**
 * A fixed 12-key pad. Positions 0-8 are keys 1-9, 9 is the clear/close key, 10 is 0 and 11 is the
 * more key. Each key shows its background drawable and its word (R.array.pay_keys).
 */
public class KeyPadAdapter extends BaseAdapter {
	/**
	 * Fixes the grid at twelve cells; R.array.pay_keys must hold at least this many labels, or
	 * getView fails at the first missing index.
	 */
	private static final int KEY_COUNT = 12;
	private Context mContext;
	/**
	 * Read once, so the drawable set stays as chosen when the adapter was created.
	 */
	private int screenResolution;

	public KeyPadAdapter(Context c,Activity a) {
		mContext = c;
		this.screenResolution = Utils.getScreenResolution(a);
	}

	@Override
	public int getCount() {
		return KEY_COUNT;
	}

	@Override
	public Object getItem(int position) {
		// No item object exists and every id is 0, so a click handler has to go by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell still shows another key's background and label; both are always replaced
		// below, since every position from 0 to 11 has a case.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.icard_key, parent, false);
		}
		TextView keyText = (TextView) v.findViewById(R.id.keyText);
		// Each case makes the same three-way choice, so adding a screen class means adding a
		// branch to all twelve cases.
		switch(position){
		case 0:
			if(screenResolution==4){
				keyText.setBackgroundResource(R.drawable.button_1_10inch);
			}else if(screenResolution ==3){
				keyText.setBackgroundResource(R.drawable.button_1_7inch);
			}else{
				keyText.setBackgroundResource(R.drawable.button1);
			}
			break;
		case 1:
			if(screenResolution==4){
				keyText.setBackgroundResource(R.drawable.button_2_10inch);
			}else if(screenResolution ==3){
				keyText.setBackgroundResource(R.drawable.button_2_7inch);
			}else{
				keyText.setBackgroundResource(R.drawable.button2);
			}
			break;
		case 2:
			if(screenResolution==4){
				keyText.setBackgroundResource(R.drawable.button_3_10inch);
			}else if(screenResolution ==3){
				keyText.setBackgroundResource(R.drawable.button_3_7inch);
			}else{
				keyText.setBackgroundResource(R.drawable.button3);
			}
			break;
		case 3:
			if(screenResolution==4){
				keyText.setBackgroundResource(R.drawable.button_4_10inch);
			}else if(screenResolution ==3){
				keyText.setBackgroundResource(R.drawable.button_4_7inch);
			}else{
				keyText.setBackgroundResource(R.drawable.button4);
			}
			break;
		case 4:
			if(screenResolution==4){
				keyText.setBackgroundResource(R.drawable.button_5_10inch);
			}else if(screenResolution ==3){
				keyText.setBackgroundResource(R.drawable.button_5_7inch);
			}else{
				keyText.setBackgroundResource(R.drawable.button5);
			}
			break;
		case 5:
			if(screenResolution==4){
				keyText.setBackgroundResource(R.drawable.button_6_10inch);
			}else if(screenResolution ==3){
				keyText.setBackgroundResource(R.drawable.button_6_7inch);
			}else{
				keyText.setBackgroundResource(R.drawable.button6);
			}
			break;
		case 6:
			if(screenResolution==4){
				keyText.setBackgroundResource(R.drawable.button_7_10inch);
			}else if(screenResolution ==3){
				keyText.setBackgroundResource(R.drawable.button_7_7inch);
			}else{
				keyText.setBackgroundResource(R.drawable.button7);
			}
			break;
		case 7:
			if(screenResolution==4){
				keyText.setBackgroundResource(R.drawable.button_8_10inch);
			}else if(screenResolution ==3){
				keyText.setBackgroundResource(R.drawable.button_8_7inch);
			}else{
				keyText.setBackgroundResource(R.drawable.button8);
			}
			break;
		case 8:
			if(screenResolution==4){
				keyText.setBackgroundResource(R.drawable.button_9_10inch);
			}else if(screenResolution ==3){
				keyText.setBackgroundResource(R.drawable.button_9_7inch);
			}else{
				keyText.setBackgroundResource(R.drawable.button9);
			}
			break;
		// Position 9 uses the close image in the two larger sets but the clear image in the
		// default set.
		case 9:
			if(screenResolution==4){
				keyText.setBackgroundResource(R.drawable.close_button_10inch);
			}else if(screenResolution ==3){
				keyText.setBackgroundResource(R.drawable.close_button_7inch);
			}else{
				keyText.setBackgroundResource(R.drawable.clear_button);
			}
			break;
		case 10:
			if(screenResolution==4){
				keyText.setBackgroundResource(R.drawable.button_0_10inch);
			}else if(screenResolution ==3){
				keyText.setBackgroundResource(R.drawable.button_0_7inch);
			}else{
				keyText.setBackgroundResource(R.drawable.button0);
			}
			break;
		case 11:// more images
			if(screenResolution==4){
				keyText.setBackgroundResource(R.drawable.more_button_10inch);
			}else if(screenResolution ==3){
				keyText.setBackgroundResource(R.drawable.more_button_7inch);
			}else{
				keyText.setBackgroundResource(R.drawable.more_button);
			}
			break;
		}
		// The label comes from the string array at the same index, so position 10 takes the
		// eleventh entry, shown on the 0 key image.
		keyText.setText(mContext.getResources().getStringArray(R.array.pay_keys)[position]);
		return v;
	}
}
