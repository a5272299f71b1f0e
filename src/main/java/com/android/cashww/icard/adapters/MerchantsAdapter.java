/*
 * Shows a list of merchants as rows of business name and address, copying the merchants out of the
 * PersonList once, at construction. Binding a row sets up two taps: the row itself starts
 * MapFormBing with the merchant's latitude and longitude, and the order button starts GridActivity
 * with the merchant's id and name. Binding the last row asks whichever load-more listener was
 * given for the next page, passing the current row count as the offset.
 */
package com.android.cashww.icard.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.cashww.icard.App;
import com.android.cashww.icard.MapFormBing;
import com.android.cashww.icard.demo.GridActivity;
import com.android.cashww.icard.webservice.PersonList;
import com.android.cashww.icard.webservice.PersonListItem;

import java.util.ArrayList;
import java.util.List;

import org.branoren.cashww.cashicard.R;

/**
 * One row per merchant: name and address. Tapping a row opens MapFormBing on the merchant's position;
 * its Order ahead button opens the merchant's menu.
 * The rows are a copy of the list given, so the maps may change theirs freely.
 */
public class MerchantsAdapter extends BaseAdapter {

	/**
	 * Asked for more Google places when the last row shows.
	 */
	public interface AddMoreGoogleMerchantsListener {
		/**
		 * resultOffset is the number of rows already shown, so the next page starts there.
		 */
		public void loadMoreGoogleMerchants(int resultOffset);
	}

	/**
	 * Asked for more promoted merchants when the last row shows.
	 */
	public interface AddMorePromotedMerchantsListener {
		public void loadMorePromotedMerchants(int resultOffset);
	}

	private Context context;
	/**
	 * Never null; stays empty when no list or no items are given, so getCount then returns 0.
	 */
	private List<PersonListItem> items = new ArrayList<PersonListItem>();
	/**
	 * At most one of the two listeners is set, by whichever constructor is used; the
	 * three-argument constructor leaves both null.
	 */
	private AddMoreGoogleMerchantsListener googleListener = null;
	private AddMorePromotedMerchantsListener promotedListener = null;

	public MerchantsAdapter(Context context, PersonList merchants, App app) {
		this.context = context;
		// A null PersonList or a null item list leaves the adapter empty instead of failing.
		if (merchants != null && merchants.getItems() != null) {
			items.addAll(merchants.getItems());
		}
	}

	public MerchantsAdapter(Context context, PersonList merchants, App app, AddMoreGoogleMerchantsListener listener) {
		this(context, merchants, app);
		this.googleListener = listener;
	}

	public MerchantsAdapter(Context context, PersonList merchants, App app, AddMorePromotedMerchantsListener listener) {
		this(context, merchants, app);
		this.promotedListener = listener;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Ids are row positions, not merchant ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when there is no recycled row to reuse; a reused row gets all its text
			// and listeners set again below.
			convertView = LayoutInflater.from(context).inflate(R.layout.merchant_row, parent, false);
		}
		final PersonListItem merchant = items.get(position);

		TextView name = (TextView) convertView.findViewById(R.id.merchant_row_name);
		name.setText(merchant.getBusinessName());
		TextView address = (TextView) convertView.findViewById(R.id.merchant_row_address);
		// Joins the two address lines with one space: both present gives "A B", only one gives
		// that line alone, neither gives an empty text.
		String text = "";
		if (merchant.getAddress1() != null) {
			text = merchant.getAddress1();
		}
		if (merchant.getAddress2() != null) {
			text = text.length() > 0 ? text + " " + merchant.getAddress2() : merchant.getAddress2();
		}
		address.setText(text);

		// Replaced on every bind, so a recycled row opens the merchant it shows now.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MapFormBing.class);
				intent.putExtra("latitude", merchant.getLatitude());
				intent.putExtra("longitude", merchant.getLongitude());
				context.startActivity(intent);
			}
		});

		// Also replaced on every bind; the merchant id is passed as text, so id 42 becomes "42".
		convertView.findViewById(R.id.merchant_row_order).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GridActivity.class);
				intent.putExtra("merchant_id", String.valueOf(merchant.getId()));
				intent.putExtra("merchant_name", merchant.getBusinessName());
				context.startActivity(intent);
			}
		});

		// Fires when the last row is bound: with 20 rows, position 19 asks for more from offset
		// 20. It fires again whenever that row is bound again, such as on scrolling back to it.
		if (items.size() == position + 1) {
			if (googleListener != null) {
				googleListener.loadMoreGoogleMerchants(items.size());
			}
			if (promotedListener != null) {
				promotedListener.loadMorePromotedMerchants(items.size());
			}
		}
		return convertView;
	}
}
