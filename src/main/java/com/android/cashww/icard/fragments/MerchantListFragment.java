/*
 * Shows a list of merchants through a MerchantsAdapter. newInstance stores the merchants both on
 * the instance and as JSON in the fragment arguments, which onCreate parses again when the field
 * is empty. The app and the listeners live in static fields shared by every instance.
 * onActivityCreated builds the adapter once the activity exists and chooses its constructor by
 * which listener is set.
 */
package com.android.cashww.icard.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.android.cashww.icard.App;
import com.android.cashww.icard.adapters.MerchantsAdapter;
import com.android.cashww.icard.webservice.PersonList;
import com.google.gson.Gson;

public class MerchantListFragment extends ListFragment {
	
	private PersonList merchants;
	private MerchantsAdapter adapter;
	/**
	 * These are static, so each newInstance call replaces them for all existing instances, and a
	 * recreated fragment uses the values from the latest call.
	 */
	private static App app;
	private static MerchantsAdapter.AddMoreGoogleMerchantsListener googleMerchantsListener;
	private static MerchantsAdapter.AddMorePromotedMerchantsListener promotedMerchantsListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment the system recreates gets its merchants back from its arguments.
		if (merchants == null && getArguments() != null) {
			merchants = new Gson().fromJson(getArguments().getString("merchants"), PersonList.class);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText("No Results");
		// The Google listener takes precedence: if both listeners are set, the promoted one is not
		// passed to the adapter.
		if(googleMerchantsListener != null)
		{
			adapter = new MerchantsAdapter(getActivity(), this.merchants, MerchantListFragment.app,googleMerchantsListener);
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		else if(promotedMerchantsListener != null)
		{
			adapter = new MerchantsAdapter(getActivity(), this.merchants, MerchantListFragment.app,promotedMerchantsListener);
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		else
		{
			// With neither listener set, the three-argument constructor is used.
			adapter = new MerchantsAdapter(getActivity(), this.merchants, MerchantListFragment.app);
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Merchants are set on the new instance and kept in its arguments, while app and listeners go
	 * into static fields, replacing the values from earlier calls.
	 */
	public static MerchantListFragment newInstance(PersonList merchants, App app,
            MerchantsAdapter.AddMoreGoogleMerchantsListener googleMerchantsListener, MerchantsAdapter.AddMorePromotedMerchantsListener promotedMerchantsListener)
	{
		MerchantListFragment f = new MerchantListFragment();
		f.setMerchants(merchants);
		Bundle args = new Bundle();
		// Gson turns the list into a string so it fits in the Bundle, and onCreate turns it back
		// with PersonList.class.
		args.putString("merchants", new Gson().toJson(merchants));
		f.setArguments(args);
		MerchantListFragment.app = app;
		MerchantListFragment.googleMerchantsListener = googleMerchantsListener;
		MerchantListFragment.promotedMerchantsListener = promotedMerchantsListener;
		return f;
	}
	
	public void setMerchants(PersonList merchants)
	{
		this.merchants = merchants;
	}
	
	@Override
	public void onListItemClick(android.widget.ListView l, View v, int position, long id)
	{
	}
}
