package com.android.cashww.icard.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.cashww.icard.ContactPickEditScreenBalance;
import com.android.cashww.icard.objects.ContactObject;

import java.util.ArrayList;

import org.branoren.cashww.cashicard.R;

/**
 * One row per contact; tapping a row opens ContactPickEditScreenBalance for that contact.
 */
public class ContactListAdapter extends ArrayAdapter<ContactObject> {
	private Context mContext;
	int layoutResourceId;
	ArrayList<ContactObject> data = null;

	public ContactListAdapter(Context mContext, int layoutResourceId,
			ArrayList<ContactObject> data) {

		super(mContext, layoutResourceId, data);

		this.layoutResourceId = layoutResourceId;

		this.mContext = mContext;
		this.data = data;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// Updating UI here
		if (convertView == null) {
			// mContext must be an Activity, or this cast throws ClassCastException.
			LayoutInflater inflater = ((Activity) mContext)
					.getLayoutInflater();
			convertView = inflater.inflate(layoutResourceId, parent, false);

		}

		// The listener is replaced on every bind, so a recycled row opens the contact at its
		// current position. ContactPickEditScreenBalance reads the "com.package.ObjectA" extra.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//on Click call a new Intent and pass position to it
				Intent i = new Intent(mContext, ContactPickEditScreenBalance.class);
				i.putExtra("position", position);
				ContactObject objectItem = data.get(position);
				i.putExtra("com.package.ObjectA", objectItem);
				mContext.startActivity(i);
			}

		});

		ContactObject objectItem = data.get(position);

		TextView textViewName =  (TextView) convertView
				.findViewById(R.id.name);
		// A null last name shows the first name alone; an empty one still adds a trailing space.
		if(objectItem.getLastName() != null)
			textViewName.setText(objectItem.getFirstName() + " " + objectItem.getLastName());
		else
			textViewName.setText(objectItem.getFirstName());
		
		TextView textViewNumber =  (TextView) convertView
				.findViewById(R.id.number);
		textViewNumber.setText(objectItem.getPhone());
		

		return convertView;

	}

}
