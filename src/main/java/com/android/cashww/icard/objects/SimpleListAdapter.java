/*
 * List adapter over a caller-supplied list of SimpleItem, which it holds by reference rather than
 * copying. For each row, getView inflates the item's own layout or the default one, shows a
 * URL-decoded description, and splits a "<time> -- <id>" name into a reformatted time and an id.
 * Rendering the last row asks the optional listener to fetch more items, starting at the current
 * count. addAll and the sort methods change the shared list and then refresh the view.
 */
package com.android.cashww.icard.objects;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.cashww.icard.helpers.Utils;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.branoren.cashww.cashicard.R;

public class SimpleListAdapter extends BaseAdapter {

	private ArrayList<SimpleItem> items;
	private Context context;
	private int mLayoutResourceId;
	
	//---used for loading more items---
	private AddMoreSimpleListItemsListener addMore = null;
	/**
	 * A value of 1 switches both row texts to the small text style.
	 */
	private int screenResolution;
	public SimpleListAdapter(Context ctx, int layoutResourceId, ArrayList<SimpleItem> dealsList, AddMoreSimpleListItemsListener addMore) {
		items = dealsList;
		context = ctx;
		mLayoutResourceId = layoutResourceId;
		this.addMore = addMore;
		screenResolution = Utils.getScreenResolution((Activity)ctx);
	}

	/**
	 * Called from getView when the last row is drawn; resultOffset is the number of items already
	 * held.
	 */
	public interface AddMoreSimpleListItemsListener{
		public void loadMoreItems(int resultOffset);
	}
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View myConvertView = convertView;
		SimpleItem item = items.get(position);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Both branches inflate a fresh view, so convertView is never reused; the item's own
		// layout wins over the adapter default when it is set.
		if (myConvertView == null) 
			if(item.getDisplayLayout()==null)
				myConvertView = inflater.inflate(mLayoutResourceId, null);
			else
				myConvertView = inflater.inflate(item.getDisplayLayout(), null);
		else if(item.getDisplayLayout()==null)
			myConvertView = inflater.inflate(mLayoutResourceId, null);
		else
			myConvertView = inflater.inflate(item.getDisplayLayout(), null);

		TextView desc = (TextView) myConvertView.findViewById(R.id.description);
		try{
			// Escapes such as "a%20b" become "a b"; if decoding fails, the error is only logged
			// and the description is not set here.
			desc.setText(URLDecoder.decode(item.getDescription(),"UTF-8"));
		}catch(Exception ex){
			ex.printStackTrace();
		}

		TextView title = (TextView) myConvertView.findViewById(R.id.name);
		try{

			Utils utils = new Utils();
			// The name must contain " -- " with surrounding spaces to yield two parts. Otherwise
			// reading index 1 throws, and the catch below leaves the title unset.
			if(item.getName().contains("--")){
				String[] nameContents = item.getName().split(" -- ");
				String transactionDate = nameContents[0];
				String transactionStringId = nameContents[1];

				if(transactionDate!=null)
					if(!transactionDate.equals("")){
						Date convertedTime = utils.getTime(transactionDate);

						SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
						String formattedTime = sdf.format(convertedTime);
						title.setText(formattedTime +" -- "+ transactionStringId);
						}
					else
						title.setText(transactionStringId);
				
			}
			else{
				// For names without "--", the description is parsed as a time, and the formatted
				// time replaces the decoded description text.
				title.setText(item.getName());
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
				String formattedTime = sdf.format(utils.getTime(item.getDescription()));
				desc.setText(formattedTime);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		// Only items coloured grey are made non-clickable; other colours leave the view's default.
		if(item.getDisplayColor()!=null)
			if(item.getDisplayColor()==R.color.grey){
				myConvertView.setClickable(false);
			}

		if(screenResolution==1)
		{
			title.setTextAppearance(context,R.style.TextSmall);
			desc.setTextAppearance(context,R.style.TextSmall);
		}

		// With 20 items, drawing position 19 calls loadMoreItems(20). The call repeats each time
		// that last row is redrawn until the list grows.
		if(items.size()==position+1)
			if(addMore!=null)
				addMore.loadMoreItems(items.size());
		return myConvertView;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Appends to the same list the caller passed in, then redraws.
	 */
	public void addAll(ArrayList<SimpleItem> newItems) {
		items.addAll(newItems);
		notifyDataSetChanged();//--update list
	}

	/**
	 * Sorts in place by name, ascending; every item needs a non-null name or compareTo throws.
	 */
	public void orderByName() {
		Collections.sort(items, new Comparator<SimpleItem>(){
			public int compare(SimpleItem o1, SimpleItem o2) {

				String s1 = o1.getName();
				String s2 = o2.getName();
				return s1.compareTo(s2);
			}
		});
		notifyDataSetChanged();
	}
	
	/**
	 * Sorts in place by value, ascending; a null value throws.
	 */
	public void orderByValue() {
		Collections.sort(items, new Comparator<SimpleItem>(){
			public int compare(SimpleItem o1, SimpleItem o2) {

				Float s1 = o1.getValue();
				Float s2 = o2.getValue();
				return s1.compareTo(s2);
			}
		});
		notifyDataSetChanged();
	}

	/**
	 * Sends no change notification, so the list view updates only on the next notify, such as from
	 * addAll.
	 */
	public void clear(){
		items.clear();
	}


}
