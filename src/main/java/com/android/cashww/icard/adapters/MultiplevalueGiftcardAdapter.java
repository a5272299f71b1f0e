/*
 * Lists the values of one gift card in the platform's two-line row layout, with the name on the
 * first line and the amount on the second.
 */
package com.android.cashww.icard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.cashww.icard.webservice.MultipleValueGiftcard;

import java.util.List;

/**
 * The values of a multi-value gift card: one row per value, its name over its amount.
 */
public class MultiplevalueGiftcardAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list itself is kept, not a copy, so changes to it show once the list is
	 * refreshed; it must not be null, because getCount calls size on it.
	 */
	private List<MultipleValueGiftcard> values;

	public MultiplevalueGiftcardAdapter(Context context, List<MultipleValueGiftcard> values) {
		this.context = context;
		this.values = values;
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public Object getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions within the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Inflates only when nothing can be recycled; both text lines are set on every bind, so a
		// reused row shows no stale values.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		MultipleValueGiftcard value = values.get(position);
		((TextView) v.findViewById(android.R.id.text1)).setText(value.getDisplay__name());
		((TextView) v.findViewById(android.R.id.text2)).setText(value.getDisplay__amount());
		return v;
	}
}
