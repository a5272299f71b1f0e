/*
 * Pages transactions from icardService PAGE rows at a time into a SimpleListAdapter, whose
 * load-more callback asks for the next offset. The transactions list mirrors the adapter's rows,
 * so a tap finds its item by position. loading and allLoaded allow one request at a time and stop
 * paging after nothingToLoad.
 */
package com.android.cashww.icard;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.cashww.icard.objects.SimpleItem;
import com.android.cashww.icard.objects.SimpleListAdapter;
import com.android.cashww.icard.webservice.TransactionList;
import com.android.cashww.icard.webservice.TransactionListItem;

import java.util.ArrayList;

import org.branoren.cashww.cashicard.R;

/**
 * The History tab: the member's transactions, newest first, a page at a time; the next page is
 * asked for when the last row shows. A row with a photo opens it in Photos.
 */
public class WalletActivity extends ICardServiceActivity {

	/**
	 * Rows asked for in each request.
	 */
	private static final int PAGE = 10;

	private ListView list;
	private SimpleListAdapter adapter;
	/** In the adapter's order, one per row. */
	private ArrayList<TransactionListItem> transactions = new ArrayList<TransactionListItem>();
	private boolean loading = false;
	private boolean allLoaded = false;

	@Override
	public void setViewsNExtras() {
		setContentView(R.layout.wallet);
		list = (ListView) findViewById(R.id.wallet_list);
		list.setEmptyView(findViewById(R.id.wallet_empty));
		adapter = new SimpleListAdapter(this, R.layout.simple_list_item, new ArrayList<SimpleItem>(),
				new SimpleListAdapter.AddMoreSimpleListItemsListener() {
					@Override
					public void loadMoreItems(int resultOffset) {
						loadTransactions(resultOffset);
					}
				});
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes transactions directly; this holds because both lists grow
				// together in the page callback.
				String url = transactions.get(position).getPhotoUrlToShow();
				if (url != null) {
					Intent intent = new Intent(WalletActivity.this, Photos.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void startFetchingData() {
		// Continues from the rows already held, so a repeat call asks for the next page rather
		// than the first.
		loadTransactions(transactions.size());
	}

	private void loadTransactions(int offset) {
		// A load-more that fires while a page is in flight is dropped, and after nothingToLoad
		// every call is dropped.
		if (loading || allLoaded) {
			return;
		}
		loading = true;
		icardService.getTransactions(this, PAGE, offset, new ICardDataProvider.TransactionsListener() {
			@Override
			public void transactions(TransactionList page) {
				// Each answer except session expiry clears loading, which lets the next load-more
				// through.
				loading = false;
				String symbol = mApp.getLoggedInMember().getSymbolcurrency();
				ArrayList<SimpleItem> rows = new ArrayList<SimpleItem>();
				for (TransactionListItem t : page.getItems()) {
					// An isOut of exactly "true" shows the receiver; any other value, null
					// included, shows the sender.
					String what = "true".equals(t.getIsOut())
							? getString(R.string.wallet_to, t.getToDisplayName(), symbol, t.getTransactionValue())
							: getString(R.string.wallet_from, t.getFromDisplayName(), symbol, t.getTransactionValue());
					// Row ids continue from the rows already held: with 10 held, the new page's
					// rows get ids 10 to 19.
					rows.add(new SimpleItem(transactions.size() + rows.size(),
							t.getTransactionFinishDate() + " -- " + t.getTransactionStringId(), what));
				}
				// Added together with the adapter's rows so positions stay aligned.
				transactions.addAll(page.getItems());
				adapter.addAll(rows);
			}

			@Override
			public void nothingToLoad() {
				loading = false;
				allLoaded = true;
			}

			@Override
			public void onCancel() {
				loading = false;
			}

			@Override
			public void onError() {
				loading = false;
			}

			@Override
			public void sessionHasExpired() {
				sessionExpired();
			}
		});
	}
}
