/*
 * Builds the link-card form, and on the button sends the signed-in member's id with the six
 * trimmed field texts to icardService.linkNewCard. The listener closes the screen on success and
 * passes session expiry to sessionExpired.
 */
package com.android.cashww.icard;

import android.view.View;
import android.widget.EditText;

import org.branoren.cashww.cashicard.R;

/**
 * The form that links a new card to the member. A linked card closes the form; a refused one
 * stays, with the service's reason shown.
 */
public class LinkNewCardActivity extends ICardServiceActivity {

	@Override
	public void setViewsNExtras() {
		setContentView(R.layout.link_new_card);
		findViewById(R.id.link_card_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				icardService.linkNewCard(LinkNewCardActivity.this,
						icardService.getLoggedInMember().getMemberUId(), text(R.id.link_card_number),
						text(R.id.link_card_ccv), text(R.id.link_card_type), text(R.id.link_card_issuer),
						text(R.id.link_card_expiry), text(R.id.link_card_zip),
						new ICardDataProvider.AddCardListener() {
							@Override
							public void onLinkCardSuccess() {
								finish();
							}

							@Override
							public void sessionHasExpired() {
								sessionExpired();
							}
						});
			}
		});
	}

	/**
	 * Reads one field as trimmed text. The id must name an EditText in link_new_card, or the cast
	 * throws.
	 */
	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}
}
