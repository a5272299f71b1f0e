/*
 * Binds each gift card template of one merchant to a row that offers either a fixed value or a
 * typed amount between the template's minimum and maximum, and lets the user buy the card or buy
 * and send it. getView fills the row, then setListeners attaches handlers to the row's buttons
 * through shared fields, so it must run after those fields point at this row. Buy and send both go
 * through getEnteredAmount, which checks the amount and reports failures with an alert. The buy
 * path hands a request to the data provider, while the send path starts SendGiftCardActivity.
 * Preset buttons store their value in the template item and redraw the list.
 */
package com.android.cashww.icard.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.cashww.icard.App;
import com.android.cashww.icard.ICardDataProvider;
import com.android.cashww.icard.SendGiftCardActivity;
import com.android.cashww.icard.helpers.ImageFetcher;
import com.android.cashww.icard.webservice.BuyGiftCardRequest;
import com.android.cashww.icard.webservice.GiftCard;
import com.android.cashww.icard.webservice.GiftCardTemplateItem;
import com.android.cashww.icard.webservice.GiftCardTemplates;
import com.android.cashww.icard.webservice.Merchant;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.branoren.cashww.cashicard.R;

public class GiftCardListAdapter extends BaseAdapter {

	Context context;
	/**
	 * Source of every row; getCount reports 0 when it is null, but the other methods read its
	 * template list by position without a check.
	 */
	private GiftCardTemplates templates;
	private GiftCard selectedGiftcard;
	/**
	 * Shared across rows: written by fixed-value rows in getView, by the preset buttons and by
	 * AmountTextWatcher, while buy and send read their amount through getEnteredAmount instead.
	 */
	private String amountEntered;
	App app;
	private Dialog dialog;
	private ICardDataProvider icardService;
	/**
	 * Receives the outcome of each buy request made from any row.
	 */
	private ICardDataProvider.BuyGiftCardListener listener;
	/**
	 * Sent as the merchant user id of buy requests; the send path takes its merchant id from the
	 * templates instead.
	 */
	private String merchantUserId;
	/**
	 * Supplies the name and logo shown on every row, so all rows show this one merchant.
	 */
	private Merchant merchant;
	private static final String Tag = GiftCardListAdapter.class.getName();
	
	/**
	 * Point at the buttons of the row getView bound most recently; setListeners attaches its
	 * handlers through these fields.
	 */
	private Button amountMin,amountMax,amountMid,sendGiftcard;
	private TextView amountFixed;

	/**
	 * Input of the most recently bound row; its own tag holds the row position it last showed,
	 * while the buy and send buttons carry the input itself as their tag.
	 */
	private EditText amountInput;
	public GiftCardListAdapter(Context context, GiftCardTemplates templates,
			String merchantUserId, Merchant m, App app,
			ICardDataProvider icardService,
			ICardDataProvider.BuyGiftCardListener buyGiftCardListener,
			android.app.Dialog dialog) {
		this.context = context;
		this.templates = templates;
		this.app = app;
		this.icardService = icardService;
		this.listener = buyGiftCardListener;
		this.merchantUserId = merchantUserId;
		this.merchant = m;
		this.dialog = dialog;
		
	}

	@Override
	public int getCount() {
		// The size check is never false, so the count is the template list's size whenever
		// templates is set.
		return (templates != null && templates.getTemplateItem().size() >= 0) ? templates
				.getTemplateItem().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return templates.getTemplateItem().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A reused row keeps its previous contents, so every widget below is set again for this
		// position.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.gift_card_row, parent, false);
		}

		amountMin= (Button) v.findViewById(R.id.amountMin);	
		amountMax= (Button) v.findViewById(R.id.amountMax);	
		amountMid = (Button)v.findViewById(R.id.amountMid);
		
		amountFixed = (TextView)v.findViewById(R.id.fixedAmountTv);
		
		LinearLayout amountLayout= (LinearLayout)v.findViewById(R.id.amountsLL);
		
		// As in getEnteredAmount, a null isMultiValued() takes the typed amount, so the input shows.
		if(templates.getTemplateItem().get(position).isMultiValued()!=null
				&& templates.getTemplateItem().get(position).isMultiValued().equalsIgnoreCase("true")){
				amountLayout.setVisibility(View.GONE);
				amountFixed.setVisibility(View.VISIBLE);
				amountFixed.setText("Value : "+app.getLoggedInMember().getSymbolcurrency()+templates.getTemplateItem().get(position).getAmount());
				// A fixed-value row records its amount in the shared field, which the next bound
				// row may overwrite.
				amountEntered =templates.getTemplateItem().get(position).getAmount();
			}else{
				amountLayout.setVisibility(View.VISIBLE);	
				amountFixed.setVisibility(View.GONE);	
		}
			
		 
		
		Button buyGift = (Button) v.findViewById(R.id.buyGiftCard);
		sendGiftcard = (Button) v.findViewById(R.id.cancelGiftCard);//tr gift
		TextView merchantName = (TextView) v.findViewById(R.id.merchantNameTV);
		TextView templateName = (TextView) v.findViewById(R.id.templateName);
		ImageView mmLogo = (ImageView) v.findViewById(R.id.mmLogo);

		amountInput = (EditText) v.findViewById(R.id.amountInput);//amount gift
		
		// getEnteredAmount reads the input back from whichever button was clicked, so each row's
		// buttons must carry that row's own input.
		buyGift.setTag(amountInput);
		sendGiftcard.setTag(amountInput);

		amountInput.setHint(app.getLoggedInMember().getSymbolcurrency()
				+ templates.getTemplateItem().get(position).getMinValue() + "-"
				+ app.getLoggedInMember().getSymbolcurrency()
				+ templates.getTemplateItem().get(position).getMaxValue());

		
		// Must follow the findViewById calls above, since it attaches handlers to the button
		// fields as they stand at this moment.
		setListeners(position); // set Listeners
		
		// A preset button stores its value and redraws the list, and the value reappears here.
		// Zero or less keeps the text typed in this template's row; a row view reused from another
		// template (the input's tag holds the position it showed) is emptied.
		if (templates.getTemplateItem().get(position).getSelectedValue() > 0) {
			amountInput.setText(""
					+ templates.getTemplateItem().get(position)
							.getSelectedValue());
		} else if (!Integer.valueOf(position).equals(amountInput.getTag())) {
			amountInput.setText("");
		}
		amountInput.setTag(position);

		amountMin.setText(app.getLoggedInMember().getSymbolcurrency()
				+ templates.getTemplateItem().get(position).getMinValue());
		amountMax.setText(app.getLoggedInMember().getSymbolcurrency()
				+ templates.getTemplateItem().get(position).getMaxValue());
		
		
		// Midpoint of the range, for example minimum 10 and maximum 50 give 30; like the other
		// preset labels, its text is parsed back to a number when clicked.
		double midval = (templates.getTemplateItem().get(position).getMinValue()+templates.getTemplateItem().get(position).getMaxValue())/2;
		amountMid.setText(app.getLoggedInMember().getSymbolcurrency()
				+ midval);

		
		
		templateName.setText(templates.getTemplateItem().get(position)
				.getTemplateName());
		try {
			// The business name arrives URL-encoded, so plus signs and %xx escapes are turned back
			// into spaces and characters; UTF-8 is always supported, so the catch only satisfies
			// the checked exception.
			merchantName.setText(URLDecoder.decode(merchant.getBusinessname(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// A new fetcher is made for each bound row and loads the merchant logo into this row's
		// image view.
		final ImageFetcher imagefetcher = new ImageFetcher(context, "merchant");
		imagefetcher.DisplayImage("https://media.example/images/" + merchant.getLogoURL(), mmLogo);

		buyGift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured per row, so the click checks and buys that row's template
				// even after the shared fields have moved on to another row.
				String amount = getEnteredAmount(v, position);
				// an invalid amount has already been reported to the user
				if (amount != null) {
					BuyGiftCardRequest request = getBuyGiftCardRequest(templates,
							position, amount);
					// The result comes back through the listener given to the constructor, not
					// through this method.
					icardService.buyGiftCard(context, request, listener);
				}
			}
		});
		return v;

	}

	private void setListeners(final int position) {
		// On a valid amount, starts SendGiftCardActivity in buy-and-send mode with the template's
		// id, template id, merchant id and amount as extras; any exception, such as a non-numeric
		// fixed amount failing Double.parseDouble, is logged and no activity starts.
		sendGiftcard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// This local shadows the shared amountEntered field, so sending leaves that
					// field unchanged.
					String amountEntered = getEnteredAmount(v, position);
					if (amountEntered != null) {

						Intent i = new Intent(context,
								SendGiftCardActivity.class);
						Log.e("", "amountEntered" + amountEntered);
						i.putExtra(
								"transactionid",
								""
										+ templates.getTemplateItem()
												.get(position).getId());
						Log.e("", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@"
								+ templates.getTemplateItem().get(position)
										.getId());
						i.putExtra("amount", Double.parseDouble(amountEntered));
						// The merchant id here comes from the templates, while buy requests use
						// merchantUserId.
						i.putExtra("mmid", templates.getMerchantUserId());
						i.putExtra("templateid", templates.getTemplateItem()
								.get(position).getTemplateId());
						i.putExtra("isBuyAndSend", true);
						v.getContext().startActivity(i);
					}
				} catch (Exception exception) {
					Log.e(Tag, "Exception occured while sending gc ", exception);
					
				}

			}
			});
		
		 amountMin.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View v) {
			 // Strips the currency symbol from the button's own label and parses the rest, so a
			 // label of the symbol followed by 25 gives 25.0; storing it in the template item lets
			 // getView put it into the input after notifyDataSetChanged redraws the list.
			 amountEntered= ((Button)v).getText().toString().replace(""+app.getLoggedInMember().getSymbolcurrency(), "");

			 templates.getTemplateItem().get(position).setSelectedValue(Double.valueOf(amountEntered));
			 notifyDataSetChanged();
		 }
		 });
		 
		 amountMax.setOnClickListener(new View.OnClickListener() {
				
			 @Override
			 public void onClick(View v) {
				 // Same steps as the minimum button, applied to the maximum label.
				 amountEntered= ((Button)v).getText().toString().replace(""+app.getLoggedInMember().getSymbolcurrency(), "");
				
				 templates.getTemplateItem().get(position).setSelectedValue(Double.valueOf(amountEntered));
				 notifyDataSetChanged();
			 }
			 });
		 
		 amountMid.setOnClickListener(new View.OnClickListener() {
				
			 @Override
			 public void onClick(View v) {
				 
				 // Same steps again, applied to the midpoint label.
				 amountEntered= ((Button)v).getText().toString().replace(""+app.getLoggedInMember().getSymbolcurrency(), "");
				 templates.getTemplateItem().get(position).setSelectedValue(Double.valueOf(amountEntered));
				 notifyDataSetChanged();
				 
			 }
			 });
	}

	/**
	 * Copies the whole text after each edit into the shared amountEntered field; the other two
	 * callbacks do nothing.
	 */
	public class AmountTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

			amountEntered = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	protected BuyGiftCardRequest getBuyGiftCardRequest(
			GiftCardTemplates giftCardTemplates, int position, String amount) {
		// The amount string is passed on exactly as getEnteredAmount returned it, without
		// reformatting.
		BuyGiftCardRequest request = new BuyGiftCardRequest();
		getItemId(position);
		request.setAmount(amount);
		request.setTemplateId(giftCardTemplates.getTemplateItem()
				.get(position).getTemplateId());
		request.setMmUserId(merchantUserId);
		// Identifies the buyer as the logged-in member.
		request.setUserId(app.getLoggedInMember().getMemberId());

		return request;
	}

	private void showInvalidMessageAlert(String title, String message) {
		// A plain alert with one OK button that only dismisses it, shown at once on the adapter's
		// context.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.show();
	}

	/**
	 * Returns the amount for the row at position, or null once the problem has been reported; for
	 * example, with minimum 10 and maximum 50, typed 50 is returned as "50", 50.01 raises the
	 * range alert and empty text raises the invalid-amount alert.
	 */
	private String getEnteredAmount(View v, final int position) {
		String amount = null;
		
		try{
		// The clicked button's tag must be the row's EditText; any other tag fails the cast and
		// yields null after a log entry only, with no alert.
		amount=((EditText)((Button)v).getTag()).getText().toString();
		}catch(Exception exception){
			Log.e(Tag, "Exception occured while parsing amount from text box ", exception);
			return null;
		}
		if (templates.getTemplateItem().get(position).isMultiValued() != null
				&& templates.getTemplateItem().get(position).isMultiValued()
						.equalsIgnoreCase("true")) {
			// Fixed-value templates ignore the typed text and use the template amount; only null,
			// blank or the exact string "0" are rejected.
			amount = templates.getTemplateItem().get(position).getAmount();
			if ((amount == null) || (amount.trim().isEmpty())
					|| (amount.equalsIgnoreCase("0"))) {
				showInvalidMessageAlert(
						context.getString(R.string.invalid_amt_title),
						context.getString(R.string.invalid_amt_message));
				amount = null;
			}
		} else {
			try {
				// Both bounds are inclusive, and the typed text itself is returned rather than the
				// parsed value.
				Double doubleAmount = Double.parseDouble(amount);
				if ((doubleAmount >= templates.getTemplateItem().get(position)
						.getMinValue())
						&& (doubleAmount <= templates.getTemplateItem()
								.get(position).getMaxValue())) {
				} else {
					Log.w(Tag, "amount not in range");
					showInvalidMessageAlert("Amount not in range", "Please enter value between "
							+ templates.getTemplateItem().get(position)
									.getMinValue()
							+ " and "
							+ templates.getTemplateItem().get(position)
									.getMaxValue());
					amount = null;
				}

			} catch (NumberFormatException numberFormatExp) {
				// Empty or non-numeric text ends here with the generic invalid-amount alert.
				Log.w(Tag, "no valid double value");
				showInvalidMessageAlert(
						context.getString(R.string.invalid_amt_title),
						context.getString(R.string.invalid_amt_message));
				amount = null;

			}
		}
		return amount;
	}
}
