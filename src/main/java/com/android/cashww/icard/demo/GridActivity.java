/*
 * Shows a merchant's items in a grid split into category sections. onCreate reads the merchant id
 * and name from the launching intent and starts WebservicecallTask. The task fetches the items off
 * the main thread, sorts them by category name and records where each category begins. It then
 * calls initControls, which wraps ImageAdapter in a SimpleSectionedGridAdapter with those headers.
 * Tapping an item image opens ItemDetails for a new order line, and the order button opens
 * orderclass. The item list and the two header lists are instance state that the task fills and
 * the adapters read.
 */
package com.android.cashww.icard.demo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cashww.icard.App;
import com.android.cashww.icard.ui.SimpleSectionedGridAdapter;
import com.android.cashww.icard.ui.SimpleSectionedGridAdapter.Section;
import com.android.cashww.icard.helpers.ImageFetcher;
import com.android.cashww.icard.webservice.IcardorderItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.branoren.cashww.cashicard.R;

public class GridActivity extends CacheActivity  {

	/**
	 * Supplies the logged-in member whose currency symbol labels every price cell.
	 */
	private App mApp;
	String merchantName, merchantid;
	/**
	 * headerTitles and headerPositions are parallel lists: entry i holds the title and the first
	 * sorted-item index of the i-th category.
	 */
	ArrayList<String> headerTitles = new ArrayList<String>();
	ArrayList<Integer> headerPositions = new ArrayList<Integer>();
	private GridView grid;
	private ImageAdapter mAdapter;
	Button orderbtn;
	private ArrayList<Section> sections = new ArrayList<Section>();
	ArrayList < IcardorderItems > orderaheaditemlist = new ArrayList < IcardorderItems >();
	ArrayList < IcardorderItems > categories = new ArrayList < IcardorderItems > ();
	/**
	 * Static arrays rebuilt on each load, with one slot per fetched item.
	 */
	public static String[] categoryid, category, name, price;
	private ImageFetcher mImageLoader;
	TextView titleTV;
	Button mBackButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_grid);

		Intent myintent = getIntent();
		merchantid = myintent.getStringExtra("merchant_id");
		merchantName = myintent.getStringExtra("merchant_name");
		System.out.println("MERCAHNT IDDDDDDDDDDDDD " + merchantid);

		titleTV = (TextView) findViewById(R.id.mmordernmae);
		titleTV.setText(merchantName + " " + "Items");
		// The task's result is delivered on the main thread, which only runs it after onCreate
		// returns, so orderbtn, mApp and mImageLoader below are set before onPostExecute uses
		// them.
		new WebservicecallTask().execute();

		orderbtn = (Button) findViewById(R.id.orderbtn);

		mBackButton = (Button) findViewById(R.id.grid_bt_back);

		mApp = (App) getApplication();
		mImageLoader = new ImageFetcher(this, "menu");

		orderbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				System.out.println("##############$$$$$$$$$$ "
						+ ItemDetails.orderitems);
				Intent intent = new Intent(getApplicationContext(),
						orderclass.class);
				// The extras go out under the keys "merchantid" and "mercahntname", spelled as
				// here; any reader of them must use the same keys.
				intent.putExtra("merchantid", merchantid);
				intent.putExtra("mercahntname", merchantName);
				startActivity(intent);
			}
		});

		mBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	/**
	 * Runs after the items are sorted and the headers recorded. It builds one Section per recorded
	 * header, in order, pairing headerPositions.get(i) with headerTitles.get(i), so both lists
	 * must have the same size.
	 */
	private void initControls() {

		grid = (GridView) findViewById(R.id.grid);

		mAdapter = new ImageAdapter(this);

		for (int i = 0; i < headerPositions.size(); i++) {
			sections.add(new Section(headerPositions.get(i),
					headerTitles.get(i)));
		}

		SimpleSectionedGridAdapter simpleSectionedGridAdapter = new SimpleSectionedGridAdapter(
				this, mAdapter, R.layout.grid_item_header, R.id.header_layout,
				R.id.header);

		simpleSectionedGridAdapter.setGridView(grid);

		// toArray fills this presized array and returns it.
		Section[] allsections = new Section[sections.size()];
		simpleSectionedGridAdapter.setSections(sections.toArray(allsections));
		grid.setAdapter(simpleSectionedGridAdapter);
	}

	/**
	 * Supplies one cell per entry of orderaheaditemlist in its sorted order, so position is an
	 * index into that list.
	 */
	private class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ImageAdapter(Context c) {

			mInflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {

			return orderaheaditemlist.size();
		}

		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// The grid's recycled cell is reused when it offers one; a new cell is inflated only
			// when it does not.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.grid_item, parent, false);
			}

			// ViewHolder caches these lookups on the cell's tag, so a recycled cell skips
			// findViewById.
			ImageView image = ViewHolder.get(convertView, R.id.image);
			TextView nametxt = ViewHolder.get(convertView, R.id.name);
			TextView pricetxt = ViewHolder.get(convertView, R.id.price);
			TextView currencyid = ViewHolder.get(convertView, R.id.currencyid);

			System.out.println("https://media.example/images/"
					+ orderaheaditemlist.get(position).getCategory_image());

			mImageLoader.DisplayImage("https://media.example/images/"
					+ orderaheaditemlist.get(position).getCategory_image(),
					image);
			nametxt.setText(orderaheaditemlist.get(position).getItem__name());
			pricetxt.setText(orderaheaditemlist.get(position).getItem__price());
			// Requires a logged-in member, because the result of getLoggedInMember is dereferenced
			// directly.
			currencyid.setText(mApp.getLoggedInMember().getSymbolcurrency());

			// A new listener is set each time a cell is bound, so a recycled cell opens the item
			// at its current position, not its earlier one.
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					System.out.println("DDDDDDDD "+position);

					Intent intent = new Intent(getApplicationContext(),
							ItemDetails.class);
					intent.putExtra("name",
							orderaheaditemlist.get(position).getItem__name());
					intent.putExtra("price",
							orderaheaditemlist.get(position).getItem__price());
					intent.putExtra("idcat", orderaheaditemlist
							.get(position).getId());
					intent.putExtra("imageString",
							orderaheaditemlist.get(position).getCategory_image());
					// Opens ItemDetails in add mode with a count of one. Because editornot is
					// "notedit", ItemDetails hides its remove button and appends a new line on
					// submit.
					intent.putExtra("itemcount", "1");
					intent.putExtra("editornot", "notedit");
					intent.putExtra("position", position);

					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches a cell's child views in a SparseArray stored as the cell's tag, keyed by view id. The
	 * first lookup of an id calls findViewById and stores the result, and later lookups reuse it.
	 * The tag must be unset or already such an array, or the cast fails.
	 */
	public static class ViewHolder {
		@SuppressWarnings("unchecked")
		public static <T extends View> T get(View view, int id) {
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				view.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}

	/** Loads the merchant's items and groups them by category. **/
	private class WebservicecallTask extends
			AsyncTask<Object, Void, String> {

		private ProgressDialog dialog = new ProgressDialog(
				GridActivity.this);

		/**
		 * Field initialisers run when onCreate creates the task, after the activity is attached,
		 * so getApplication already returns the App.
		 */
		App application = (App) getApplication();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog.setMessage("Loading ...");
			dialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			// An empty string means success; onPostExecute shows a toast only when the string is
			// non-empty.
			String resp = "";

			try {
				// If the call throws, the user is told and the list keeps its earlier value,
				// which starts empty. The grid then shows no items and no headers.
				orderaheaditemlist = application.getUtils().icardOrderAhead(
						GridActivity.this, merchantid);
			}

			catch (Exception e) {
				resp = "Could not load the items. " + e.getMessage();
			}
			return resp;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			if (dialog.isShowing()) {
				dialog.dismiss();

			}
			if (response.length() > 0) {
				Toast.makeText(GridActivity.this, response, Toast.LENGTH_LONG).show();
			}

				// These arrays are filled before the sort below, so index i follows the order in
				// which the call returned the items.
				categoryid = new String[orderaheaditemlist.size()];
				category = new String[orderaheaditemlist.size()];
				name = new String[orderaheaditemlist.size()];
				price = new String[orderaheaditemlist.size()];

				System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$$ "
						+ orderaheaditemlist.size());

				for (int i = 0; i < orderaheaditemlist.size(); i++) {

					System.out.println("testtttttttttttttttt"
							+ orderaheaditemlist.get(i).getCategory__name());

					name[i] = orderaheaditemlist.get(i).getItem__name();
					price[i] = orderaheaditemlist.get(i).getItem__price();
					category[i] = orderaheaditemlist.get(i).getCategory__name();
					categoryid[i] = orderaheaditemlist.get(i).getId();
				}
				// Sorts by category name with the case-sensitive compareTo so that items of each
				// category become contiguous, which the header pass below relies on.
				Collections.sort(orderaheaditemlist,
						new Comparator<IcardorderItems>() {
							@Override
							public int compare(IcardorderItems s1,
									IcardorderItems s2) {
								return s1.getCategory__name().compareTo(
										s2.getCategory__name());
							}
						});

				for (int i = 0; i < orderaheaditemlist.size(); i++) {
					System.out.println(orderaheaditemlist.get(i)
							.getItem__name()
							+ "########### "
							+ orderaheaditemlist.get(i).getCategory__name());
				}

				// Record a header at the first item of each category
				String currentCategory = "";
				// Example: sorted categories Drinks, Drinks, Food give titles [Drinks, Food] and
				// positions [0, 2]. An empty list adds no header.
				for (int i = 0; i < orderaheaditemlist.size(); i++) {
					if (i == 0) {
						headerTitles.add(orderaheaditemlist.get(i)
								.getCategory__name());
						currentCategory = orderaheaditemlist.get(i)
								.getCategory__name();
						headerPositions.add(i);
						
						
					} else {
					
						// Compared ignoring case, so adjacent names that differ only in case, such
						// as Food then food, share one header.
						if (!currentCategory.equalsIgnoreCase(orderaheaditemlist.get(
								i).getCategory__name())) {
							
							
							headerTitles.add(orderaheaditemlist.get(i)
									.getCategory__name());
							currentCategory = orderaheaditemlist.get(i)
									.getCategory__name();
							headerPositions.add(i);
						} 
					}
				}

				System.out.println(headerTitles.size() + "#############");

				System.out
						.println(orderaheaditemlist.size() + "#############");

				System.out.println(headerPositions.size()
						+ "#############");

				for (int i = 0; i < headerTitles.size(); i++) {

					System.out.println("%%%%%%%%%%%% "
							+ headerTitles.get(i));
					System.out.println("%%%%%%%%%%%% "
							+ String.valueOf((headerPositions.get(i))));
				}
				
			// Called only after the items are sorted and the header lists are complete, so the
			// sections match the grid's item order.
			initControls();
			
		}
	}
}
