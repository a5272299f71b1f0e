/*
 * Shows the member's pending money requests in two lists, incoming and outgoing, each swapped for
 * a placeholder text when empty. The service answers getPendingRequests through the shared
 * listener, which builds one text row per request and keeps the request list for click handling.
 * Tapping an outgoing row asks to confirm a cancel; tapping an incoming one opens a dialog to
 * accept or decline. Each of those three calls reports back through updateListener, whose balance
 * update refetches both lists so the screen reflects the change.
 */
package com.android.cashww.icard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cashww.icard.helpers.ImageFetcher;
import com.android.cashww.icard.objects.SimpleItem;
import com.android.cashww.icard.objects.SimpleListAdapter;
import com.android.cashww.icard.webservice.PendingTransaction;

import java.util.ArrayList;

import org.branoren.cashww.cashicard.R;

public class PendingRequestsActivity extends ICardServiceActivity {

	private ListView incomingList;
	private ListView outgoingList;
	private TextView noIncomingRequest;
	private TextView noOutgoingRequest;
	/**
	 * Created once in setListeners and reused for every fetch; startFetchingData and onResume both
	 * pass it.
	 */
	private ICardDataProvider.PendingRequestsListener listener;
	private ICardDataProvider.UpdateBalanceListener updateListener;
	private ImageFetcher imageFetcher;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewsNExtras();
		setListeners();
	}
	@Override
	public void setViewsNExtras() {
		
		setContentView(R.layout.pending_requests);
		incomingList = (ListView)findViewById(R.id.incomingRequestsList);
		outgoingList = (ListView)findViewById(R.id.outgoingRequestsList);
		noIncomingRequest = (TextView)findViewById(R.id.noIncomingRequest);
		noOutgoingRequest = (TextView)findViewById(R.id.noOutgoingRequest);
		imageFetcher = new ImageFetcher(this,"merchant");
	}
	private void setListeners()
	{
		updateListener = new ICardDataProvider.UpdateBalanceListener()
		{
			@Override
			public void updateBalance(String balance) {
				// The balance value is ignored; any balance update after a cancel, accept or
				// reject simply triggers a fresh fetch of both lists.
				startFetchingData();
			}
			
			@Override
			public void sessionHasExpired() {
				
			}
		};
		listener = new ICardDataProvider.PendingRequestsListener()
		{
			@Override
			public void outgoingRequests(final ArrayList<PendingTransaction> requests) {
				
				// A non-empty list hides the placeholder and shows the list; an empty one does the
				// reverse, so one of the pair is visible.
				if(requests.size() != 0)
				{
					noOutgoingRequest.setVisibility(View.INVISIBLE);
					outgoingList.setVisibility(View.VISIBLE);
					ArrayList<SimpleItem> simpleItemList = new ArrayList<SimpleItem>();
					for(PendingTransaction req : requests)
					{
						// Each row's title is the prefix, display name, currency symbol of the
						// logged-in member and value; the subtitle is the transaction date, or an
						// empty string when it is null. For example a value of 20 with symbol $
						// gives a title ending in " for$20".
						simpleItemList.add(new SimpleItem(0,"to "+req.getFromDisplayName() + " for" + mApp.getLoggedInMember().getSymbolcurrency()+ req.getTransactionValue(),req.getTransactionDate() != null ? req.getTransactionDate() : ""));
					}
					
					SimpleListAdapter outgoingAdapter = new SimpleListAdapter(PendingRequestsActivity.this, R.layout.simple_list_item, simpleItemList, null);
					outgoingList.setAdapter(outgoingAdapter);
					
					outgoingList.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {						
							// The click position indexes the same requests list the adapter was
							// built from, so row n maps to request n; the list is captured as a
							// final parameter for this.
							final PendingTransaction item = requests.get(position);
							confirmCancel(PendingRequestsActivity.this,getString(R.string.cancel_confirm),item);
						}
					});					
				}
				else
				{
					noOutgoingRequest.setVisibility(View.VISIBLE);
					outgoingList.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void incomingRequests(final ArrayList<PendingTransaction> requests) {
				if(requests.size() != 0)
				{
					noIncomingRequest.setVisibility(View.INVISIBLE);
					incomingList.setVisibility(View.VISIBLE);
					ArrayList<SimpleItem> simpleItemList = new ArrayList<SimpleItem>();
					
					View v = View.inflate(PendingRequestsActivity.this,R.layout.validate_dialog, null);
					
					for(PendingTransaction req : requests)
					{
						ImageView userIV =(ImageView)v.findViewById(R.id.transaction_ic);
						imageFetcher.DisplayImage("https://www.media-host.example/media-cash/" + req.getToUserLogo(), userIV);
						
						simpleItemList.add(new SimpleItem(0,"from "+req.getToDisplayName() + " for" + mApp.getLoggedInMember().getSymbolcurrency()+ req.getTransactionValue(),req.getTransactionDate() != null ? req.getTransactionDate() : ""));
					}
					
					SimpleListAdapter incomingAdapter = new SimpleListAdapter(PendingRequestsActivity.this, R.layout.simple_list_item, simpleItemList, null);
					incomingList.setAdapter(incomingAdapter);
					
					incomingList.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {						
							final PendingTransaction item = requests.get(position);
							onItemClicked(item);
						}
					});					
				}
				else
				{
					noIncomingRequest.setVisibility(View.VISIBLE);
					incomingList.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void sessionHasExpired() {
				sessionExpired();
				
			}
		};
	}
	
	/**
	 * Only OK sends the cancel, by transaction id, with updateListener refreshing the lists
	 * afterwards; the second button just dismisses.
	 */
	public void confirmCancel(Context context,String message,final PendingTransaction item)
	{
		AlertDialog d = new AlertDialog.Builder(context).create();
        d.setTitle(null);
        d.setMessage(message);
        d.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	icardService.cancelTransaction(PendingRequestsActivity.this, item.getTransactionId(),updateListener);
            }
        });
        d.setButton2("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            		dialog.dismiss();
            }
        });
        d.show();
    }
	@Override
	public void startFetchingData() {
		// Used by updateListener after a change; onResume issues the same request itself when
		// icardService is not null.
		icardService.getPendingRequests(PendingRequestsActivity.this, listener);
	}
	@Override
	protected void onResume() {
		// Locks portrait before the super call and, when icardService is set, requests the lists
		// on every resume.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onResume();
		if (icardService != null) {
			icardService.getPendingRequests(PendingRequestsActivity.this, listener);
			
		}
	}
	
	/**
	 * Builds a title-less dialog from validate_dialog showing the counterpart name, logo, string
	 * transaction id and value with currency symbol.
	 */
	private void onItemClicked(final PendingTransaction item) {

		final Dialog dialog = new Dialog(PendingRequestsActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.validate_dialog);
		dialog.setCancelable(true);
		
		((TextView) dialog.findViewById(R.id.merchant_name)).setText(item.getToDisplayName());
		
		ImageView userIV =(ImageView)dialog.findViewById(R.id.transaction_ic);
		imageFetcher.DisplayImage("https://www.media-host.example/media-cash/" + item.getToUserLogo(), userIV);
		
		
		((TextView) dialog.findViewById(R.id.transaction_id)).setText(item.getTransactionStringId());
		((TextView) dialog.findViewById(R.id.transaction_value)).setText(mApp.getLoggedInMember().getSymbolcurrency() + item.getTransactionValue());
		
		((Button) dialog.findViewById(R.id.button_accept)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, then accept or reject is sent only if
				// icardService is not null; either result arrives via updateListener, which
				// refetches the lists.
				dialog.dismiss();
				if(icardService != null)
				{	
					icardService.acceptTransaction(PendingRequestsActivity.this, item.getTransactionId(),updateListener);
				}
			}
		});
		
		((Button) dialog.findViewById(R.id.button_decline)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(icardService != null)
				{
					icardService.rejectTransaction(PendingRequestsActivity.this, item.getTransactionId(),updateListener);
				}
			}
		});
		
		dialog.show();
	}
}
