/*
 * Shows merchants as map markers and, when one is tapped, opens a dialog whose button leads to
 * joining or paying. Markers come from addItem, while the setters hold per-overlay state
 * (reference, userId, merchantId, atmerchant) that should be set before a tap. onTap reads that
 * state to choose the button, and the button's listener reads it again when clicked. The Pay path
 * also writes the merchant id into the shared App object before starting the payment screen.
 */
package com.android.cashww.icard.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.android.cashww.icard.App;
import com.android.cashww.icard.JoinNowActivity;
import com.android.cashww.icard.PayTabActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class FindMoreMerchantsItemizedOverlay extends ItemizedOverlay<OverlayItem> 
{
	/**
	 * Holds the markers in order; the index ItemizedOverlay passes to createItem and onTap is a
	 * position in this list.
	 */
	private ArrayList<OverlayItem> overlayItemList = new ArrayList<OverlayItem>();	
	private Context context;
	/**
	 * merchantName and merchantAddress are overwritten on every tap, so the listeners below always
	 * see the last tapped marker.
	 */
	private String merchantName, merchantAddress, reference, merchantId, userId, atmerchant;
	private App app;
	
	public FindMoreMerchantsItemizedOverlay(Drawable defaultMarker, Context context,App app) 
	{
		super(defaultMarker);
		this.context = context;
		this.app=app;
		// ItemizedOverlay needs populate() after its data changes; calling it here with an empty
		// list makes size() report 0 before any marker is added.
		populate();
	}
	
	protected OverlayItem createItem(int i) 
	{
		return (overlayItemList.get(i));
	}	
		
	public int size() 
	{
		return (overlayItemList.size());
	}	
	
	public void draw(Canvas canvas, MapView mapView, boolean shadow) 
	{			
		super.draw(canvas, mapView, shadow);  
	}	
	
	public void addItem(GeoPoint point, String title, String snippet) 
	{			
		OverlayItem newItem = new OverlayItem(point, title, snippet);			
		overlayItemList.add(newItem);			
		// Re-populating after each add makes the overlay read the new size and fetch every marker
		// again through createItem.
		populate();
	}	
	
	protected boolean onTap(int index) 
	{		
		OverlayItem item = overlayItemList.get(index);
		merchantName = item.getTitle();
		// The snippet is treated as the address line of the dialog.
		merchantAddress = item.getSnippet();
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		// Title and snippet are stored URL-encoded and decoded only for display; the raw,
		// still-encoded name is what goes into the intent extra.
		try {
			dialog.setTitle(URLDecoder.decode(merchantName, "UTF-8"));
			dialog.setMessage(URLDecoder.decode(merchantAddress, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
			// Branch order matters: a non-null reference wins even when atmerchant is set, so
			// reference="R1" with atmerchant="x" still gives "Join Now" with the reference extra;
			// Pay appears only when reference is null and atmerchant is non-null.
			if (reference!=null) {
				dialog.setPositiveButton("Join Now", new DialogInterface.OnClickListener() 
				{		
					public void onClick(DialogInterface dialog, int which) 
					{								
						Intent intent = new Intent(context, JoinNowActivity.class);
						intent.putExtra("merchant_name", merchantName);
						intent.putExtra("reference", getReference());
						context.startActivity(intent);
					}
				});
			} 
		else if(getAtmerchant()==null) { 
				dialog.setPositiveButton("Join Now", new DialogInterface.OnClickListener() 
				{		
					public void onClick(DialogInterface dialog, int which) 
					{								
						Intent intent = new Intent(context, JoinNowActivity.class);
						intent.putExtra("merchant_name", merchantName);
						intent.putExtra("userId", getUserId());
						context.startActivity(intent);
					}
				});
			}
		else {
				dialog.setPositiveButton("Pay", new DialogInterface.OnClickListener() 
				{		
					public void onClick(DialogInterface dialog, int which) 
					{								
						Intent intent = new Intent(context,com.android.cashww.icard.PayTabActivity.class);
						// The merchant id goes into the App object, not the intent, and the
						// registration number there is cleared before the payment screen starts.
						app.setMerchantDisplayId(getMerchantId());
						app.setRegNo(null);
						intent.putExtra("activity", "MoreMerchantsActivity");
						// atmerchant is read from the field at click time, so a later
						// setAtmerchant call changes what is sent.
						intent.putExtra("atmerchant", atmerchant);
						context.startActivity(intent);
					}
				});
			}
		
        dialog.show();
		
		// Returning true tells the overlay the tap was handled.
		return true;

	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getAtmerchant() {
		return atmerchant;
	}

	public void setAtmerchant(String atmerchant) {
		this.atmerchant = atmerchant;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
