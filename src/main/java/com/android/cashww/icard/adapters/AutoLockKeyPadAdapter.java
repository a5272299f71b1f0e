/*
 * Supplies a fixed twelve-key pad to an adapter view. Each position gets one key view whose text
 * cell takes a background drawable chosen by position and a label from the lock_keys string array
 * at the same index. Items carry no data object or id, so callers work only with positions.
 */
package com.android.cashww.icard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.branoren.cashww.cashicard.R;

public class AutoLockKeyPadAdapter extends BaseAdapter {
	private Context mContext;
    /**
     * Matches the switch cases 0 to 11 in getView and the indexes read from lock_keys, so that
     * array needs at least twelve entries.
     */
    private static final int KEY_COUNT = 12;

    public AutoLockKeyPadAdapter(Context c){
        mContext = c;
    }

    public int getCount() {
        return KEY_COUNT;
    }

    /**
     * No item object exists; click handling must rely on the position alone.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // inflate a key view and set its button background and word by position
    public View getView(int position, View convertView, ViewGroup parent) {
    	View viewItem = convertView;
    	
    	// A recycled key view is reused as it is. A fresh one is inflated with parent for its
    	// layout params but is not attached.
    	if(viewItem == null){
    		LayoutInflater inflater = (LayoutInflater) mContext
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewItem = inflater.inflate(R.layout.icard_key, parent, false);
    	}
    	TextView keyTV = (TextView) viewItem.findViewById(R.id.keyText);
        // Positions 0–8 take button1–button9, 9 the plain button drawable, 10 button0 and 11
        // clear_button. Every position from 0 to 11 has a case, so a recycled view always has its
        // background reset.
        switch (position){
        	case 0:
        		keyTV.setBackgroundResource(R.drawable.button1);	
        		break;
        	case 1:
        		keyTV.setBackgroundResource(R.drawable.button2);	
        		break;
        	case 2:
        		keyTV.setBackgroundResource(R.drawable.button3);	
        		break;
        	case 3:
        		keyTV.setBackgroundResource(R.drawable.button4);	
        		break;
        	case 4:
        		keyTV.setBackgroundResource(R.drawable.button5);	
        		break;
        	case 5:
        		keyTV.setBackgroundResource(R.drawable.button6);	
        		break;
        	case 6:
        		keyTV.setBackgroundResource(R.drawable.button7);	
        		break;
        	case 7:
        		keyTV.setBackgroundResource(R.drawable.button8);	
        		break;
        	case 8:
        		keyTV.setBackgroundResource(R.drawable.button9);	
        		break;
        	case 9:
        		keyTV.setBackgroundResource(R.drawable.button);	
        		break;
        	case 10:
        		keyTV.setBackgroundResource(R.drawable.button0);	
        		break;
        	case 11:
        		keyTV.setBackgroundResource(R.drawable.clear_button);	
        		break;
        }
        // The array is loaded again on each bind; position 4, for example, shows lock_keys[4] over
        // the button5 background.
        keyTV.setText(mContext.getResources().getStringArray(R.array.lock_keys)[position]);
        
        return viewItem;
    }
}
