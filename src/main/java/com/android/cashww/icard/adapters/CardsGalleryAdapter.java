/*
 * Feeds a gallery of the member's cards, one Card per position. getItem gives the card's resized
 * bitmap, cached under a weak reference, and getView picks a layout and fills it by card type. A
 * balance card shows the logged-in member's balance and the merchant logo. A gift card shows its
 * own value and template image. An add-new-card entry opens LinkNewCardActivity when the member is
 * allowed to, and any other card shows its last four digits. With no logged-in member, only the
 * card image is set.
 */
package com.android.cashww.icard.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.cashww.icard.App;
import com.android.cashww.icard.LinkNewCardActivity;
import com.android.cashww.icard.helpers.Helper;
import com.android.cashww.icard.helpers.ImageFetcher;
import com.android.cashww.icard.webservice.Card;
import com.android.cashww.icard.webservice.Merchant;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.branoren.cashww.cashicard.R;

public class CardsGalleryAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Card> mCards;
    private App mApp;
    private LayoutInflater inflater;
    private Merchant merchant;
    int mGalleryItemBackground;
    int itemWidth;
    int itemHeight;
    
    /**
     * Resized card bitmaps keyed by position. The weak references let the bitmaps be collected,
     * after which getItem resizes them again. Entries follow positions, not cards.
     */
    private final Map<Integer, WeakReference<Bitmap>> bitmapMap = new HashMap<Integer, WeakReference<Bitmap>>();
    
    
    /**
     * The view argument is not kept. The merchant is read only by the balance-card and gift-card
     * branches of getView.
     */
    public CardsGalleryAdapter(Context c, View view, ArrayList<Card> cards, App app, Merchant merchant) {
    	mContext = c;
    	mCards = cards;
    	mApp = app;
    	inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	this.merchant = merchant;
    }

    public int getCount() {
        return mCards.size();
    }

    /**
     * Returns a Bitmap, not a Card. It uses the cached one while it is still reachable; otherwise
     * it passes the card's image through Helper.resizeCardBitmap and caches the result again.
     */
    public Object getItem(int position) {
    	WeakReference<Bitmap> weakBitmapReference = bitmapMap.get(position);
        if (null != weakBitmapReference) {
            Bitmap bitmap = weakBitmapReference.get();
            if (null != bitmap) {
                return bitmap;
            }
        }
        
    	Bitmap b = null;
    	Card card = mCards.get(position);
    	if(card.getImage() != null){
    		b = card.getImage();
    	}
		b = Helper.resizeCardBitmap(b, mContext);
		bitmapMap.put(position, new WeakReference<Bitmap>(b));
        return b;
    }

    /**
     * Ids are plain positions, so they change whenever mCards is reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	View viewItem = convertView;
    	// The layout is chosen only at inflation, from the card at this position. A recycled view
    	// keeps the layout it was first inflated with.
    	if(viewItem == null && position < mCards.size()){
    		Card card = mCards.get(position);
    		if(card.getType().equals(mContext.getString(R.string.gift_card))){
    			viewItem = inflater.inflate(R.layout.cards_gallery_gift_card_item, parent, false);
    		}else{
    			viewItem = inflater.inflate(R.layout.cards_gallery_item, parent, false);
    		}
    	}
        
        if(position < mCards.size()){
        	RelativeLayout merchantDetailsRL = (RelativeLayout)viewItem.findViewById(R.id.merchantDetailsRL);
        	ImageView imageView = (ImageView) viewItem.findViewById(R.id.universal_item_image);
        	// A view reused from the add-new-card entry drops its link-new-card tap; that entry sets
        	// it again below.
        	imageView.setOnClickListener(null);
        	imageView.setClickable(false);
        	// An OutOfMemoryError while resizing is printed and swallowed, and the ImageView keeps
        	// whatever image it showed before.
        	try{
                Bitmap b = (Bitmap)getItem(position);
                imageView.setImageBitmap(b);
        	}catch(OutOfMemoryError e){
        		e.printStackTrace();
        	}
        	
        	Card card = mCards.get(position);
        	//Parse the type of each card and apply a different logic based on that
        	String cardType = card.getType();
        	
        	final TextView cardEndingTV = (TextView) viewItem.findViewById(R.id.cardEndingTV);
        	final TextView cardEndingTVStar = (TextView) viewItem.findViewById(R.id.cardEndingTVStar);
        	
        	// Types are compared with string resources in this order: balanceCard, then gift_card,
        	// then add_new_card inside the last branch.
        	if(mApp.getLoggedInMember() != null && cardType.equals(mContext.getResources().getString(R.string.balanceCard))){
        		final TextView textViewBalance = (TextView) viewItem.findViewById(R.id.textViewBalance);
        		textViewBalance.setText("Gift Card: " + mApp.getLoggedInMember().getSymbolcurrency() + " "
                        + mApp.getLoggedInMember().getBalance());
                merchantDetailsRL.setVisibility(View.VISIBLE);
                cardEndingTV.setVisibility(View.INVISIBLE);
        		cardEndingTVStar.setVisibility(View.INVISIBLE);
                
                final ImageView merchantLogoIV = (ImageView) viewItem.findViewById(R.id.merchantLogoIV);
                // A new fetcher tagged "merchant" is made on each bind. The logo is then also set
                // from the merchant's drawable, or from the no_merchant placeholder when there is
                // none.
                ImageFetcher imf = new ImageFetcher(mContext, "merchant");
                imf.DisplayImage("https://www.cardhost.example/media-cash/" + merchant.getLogoURL(), merchantLogoIV);
                if(merchant.getLogoDrawable() != null){
                	merchantLogoIV.setImageDrawable(merchant.getLogoDrawable());
                }else{
                	merchantLogoIV.setImageResource(R.drawable.no_merchant);
                }
                
        	}else if(mApp.getLoggedInMember() != null && cardType.equals(mContext.getResources().getString(R.string.gift_card))){
        		// Gift-card images wrap their content. When the card has a template URL, the
        		// fetcher loads it into the same ImageView that just received the resized bitmap.
        		imageView.setLayoutParams( new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        		
        		final TextView balanceTV = (TextView) viewItem.findViewById(R.id.balance_text);
        		balanceTV.setText("Value: " + mApp.getLoggedInMember().getSymbolcurrency() + " "
                        + card.getCardBalance());
        		final ImageView merchantLogoIV = (ImageView) viewItem.findViewById(R.id.merchantLogoIV);
                final ImageFetcher imf = new ImageFetcher(mContext, "merchant");
                imf.DisplayImage(card.getPath(), merchantLogoIV);
                
                if(card.getTemplateUrl() != null){
                	imf.DisplayImage(card.getTemplateUrl(), imageView);
                }
                
                if(merchant.getLogoDrawable() != null){
                	merchantLogoIV.setImageDrawable(merchant.getLogoDrawable());
                }else{
                	merchantLogoIV.setImageResource(R.drawable.no_merchant);
                }
                
                cardEndingTV.setVisibility(View.INVISIBLE);
        		cardEndingTVStar.setVisibility(View.INVISIBLE);
        	}else{
        		//This section runs only if the user has been logged in
        		if(mApp.getLoggedInMember() != null){
       				imageView.setLayoutParams( new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
       				merchantDetailsRL.setVisibility(View.GONE);
               		// The add-new-card entry hides both digit fields. Its tap reads the member's
               		// addNewCard value at click time, so only "true", in any letter case, starts
               		// LinkNewCardActivity.
               		if(cardType.equals(mContext.getResources().getString(R.string.add_new_card))){
               			imageView.setOnClickListener(new OnClickListener() {
    	        			  @Override
    	        			  public void onClick(View v) {
    	        				  	if(mApp.getLoggedInMember().getAddNewCard().equalsIgnoreCase("true")){
    	        				  		Intent intent = new Intent(mContext, LinkNewCardActivity.class);
    	        				  		mContext.startActivity(intent);
    	        				  	}
    	        			  }

							
    	        		});
               			
               			cardEndingTV.setVisibility(View.INVISIBLE);
    	        		cardEndingTVStar.setVisibility(View.INVISIBLE);
    	        		
               		}else{
	                	imageView.setLayoutParams( new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	        			// Other cards show their last four digits, with cardEndingTVStar made
	        			// visible beside them.
	        			cardEndingTV.setText(card.getLast4digits());
	        			cardEndingTV.setVisibility(View.VISIBLE);
	        			cardEndingTVStar.setVisibility(View.VISIBLE);
                	}
	        	}
        	}
        }
        // For a position at or past mCards.size(), convertView is returned unchanged.
        return viewItem;
    }
}
