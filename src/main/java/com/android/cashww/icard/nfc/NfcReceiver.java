/*
 * Activity that takes an NFC intent, pulls text from the first record of the first NDEF message,
 * and rebroadcasts it for the rest of the app. onCreate passes the launch intent to resolveIntent,
 * which decodes a well-known Text record or a MIME record payload into a String. If that text has
 * the form "<display_id>#<register_no>", the two parts go out as extras on an internal broadcast;
 * otherwise a toast explains the expected format. The activity finishes right away in every case.
 */
package com.android.cashww.icard.nfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class NfcReceiver extends Activity{
	/**
	 * Action and MIME type set on the outgoing broadcast, so a receiver has to filter on both to
	 * get the tag data.
	 */
	public static String INTERNAL_INTENT_TYPE = "content://com.cashww.android.cash.tags";
	public static String INTERNAL_ACTION_NFC_TAG_RECEIVED = "CASH_NDEF_TAG_RECEIVED";
	public static String INTERNAL_ACTION_USER_ID_RECEIVED = "CASH_USER_ID_RECEIVED";
	public static String INTERNAL_ACTION_MERCHANT_ID_RECEIVED = "CASH_MERCHANT_ID_RECEIVED";

	public static final byte[] ENGLISH_PLAIN_TEXT_MERCHANTID = new byte[] { (byte) 0xD1, (byte) 0x01, (byte) 0x0B , 0x54, 0x02, 0x65, 0x6E, 
		0x39, 0x39, 0x38, 0x38, 0x37, 0x37, 0x36, 0x36 };

	public static final byte[] ENGLISH_PLAIN_TEXT_USERID = new byte[] { (byte) 0xD1, (byte) 0x01, (byte) 0x13 , 0x54, 0x02, 0x65, 0x6E, 
		0x55, 0x49, 0x44, 0x3D, 0x30, 0x31, 0x32, 0x33, 0x34, 0x2D, 0x35, 0x36, 0x37, 0x2D, 0x38, 0x39 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Null means nothing usable was decoded, and the activity just finishes.
		String ndefLoad = resolveIntent(getIntent());
		if(ndefLoad!=null){
			try{
				Intent myIntent = new Intent(
						INTERNAL_ACTION_NFC_TAG_RECEIVED);
				myIntent.setType(INTERNAL_INTENT_TYPE);

				if(ndefLoad.contains("#")){
					// String.split drops trailing empty parts, so "M1#7" gives two parts but "M1#"
					// gives one and "a#b#c" gives three; only exactly two parts are broadcast.
					String[] parts = ndefLoad.split("#");
					if(parts.length==2){
						myIntent.putExtra("merchant_display_id",parts[0]);
						myIntent.putExtra("register_number",parts[1]);
						sendBroadcast(myIntent);
					}
					else{
						Toast.makeText(getApplicationContext(),
								"Please send data in the format <display_id>#<register_no>", Toast.LENGTH_LONG)
								.show();					
					}
				}
				else{
					Toast.makeText(getApplicationContext(),
							"Please send data in the format <display_id>#<register_no>", Toast.LENGTH_LONG)
							.show();
				}	
			}
			catch(Exception e){
				Toast.makeText(getApplicationContext(),
						"Not Cash tag format", Toast.LENGTH_LONG)
						.show();
			}
		}
		// Reached on every path, so the activity never stays on screen.
		finish();
	}

	/**
	 * Returns the decoded text of the first record, or null when the intent is not an NDEF
	 * discovery, has no records, or cannot be decoded.
	 */
	private String resolveIntent(Intent intent) {
		String action = intent.getAction();
		NdefMessage[] msgs = null;

		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			Log.v("NFC", "ACTION_NDEF_DISCOVERED");
			Parcelable[] rawMsgs = intent
					.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			if (rawMsgs != null) {
				msgs = new NdefMessage[rawMsgs.length];
				// Every path through the loop body returns, so only the first message is ever
				// examined.
				for (int i = 0; i < rawMsgs.length; i++) {
					msgs[i] = (NdefMessage) rawMsgs[i];
					NdefRecord[] rec = msgs[i].getRecords();
					if (rec == null || rec.length == 0) {
						return null;
					}
					if (NdefRecord.TNF_WELL_KNOWN == rec[0].getTnf()) {
						Log.v("resolveIntent", "TNF_WELL_KNOWN");
						try {
							byte[] payload = rec[0].getPayload();
							if (payload == null || payload.length == 0) {
								return null;
							}
							// The Text record status byte uses bit 7 for the encoding and its low
							// six bits for the language code length. For example, a status byte of
							// 0x02 means UTF-8 with a two-byte language code, so the text starts
							// at offset 3.
							String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8"
									: "UTF-16";
							int languageCodeLength = payload[0] & 0077;
							// Guards the String constructors below against an offset past the
							// payload end; when the length exactly fills the payload, the result
							// is an empty string.
							if (languageCodeLength + 1 > payload.length) {
								return null;
							}

							String languageCode = new String(payload, 1,
									languageCodeLength, "US-ASCII");
							return new String(payload,
									languageCodeLength + 1, payload.length
									- languageCodeLength - 1, textEncoding);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else if (NdefRecord.TNF_MIME_MEDIA == rec[0].getTnf()) {
						Log.v("resolveIntent", "TNF_MIME_MEDIA");
						for (int j = 0; j < rawMsgs.length; j++) {
							msgs[j] = (NdefMessage) rawMsgs[j];
						}
						NdefMessage msg = msgs[0];
						try {
							// MIME payloads are taken whole as UTF-8, with no status byte or
							// language prefix.
							return new String(msg.getRecords()[0].getPayload(),"UTF-8");
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}
					return null;
				}
			} else {
				// Unknown tag type
				Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				String[] techList = tag.getTechList();
				MifareClassic mfc = MifareClassic.get(tag);
				IsoDep iso = IsoDep.get(tag);
				try {
					iso.connect();
					iso.getHistoricalBytes();
					iso.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
				byte[] empty = new byte[0];
				NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN,
						empty, empty, empty);
				NdefMessage msg = new NdefMessage(new NdefRecord[] { record });
				msgs = new NdefMessage[] { msg };
			}
		}
		else {
			// Any action other than NDEF_DISCOVERED falls through to a null result after this
			// toast.
			Log.v("NFC Reciever", "Unknown tag");
			Toast.makeText(getApplicationContext(),
					"Unknown tag", Toast.LENGTH_LONG)
					.show();
		}
		return null;
	}

	/**
	 * Runs the same parsing for an intent delivered to an existing instance; the returned text is
	 * discarded, so no broadcast follows from this path.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Log.v("NFC", "onNewIntent");
		resolveIntent(intent);
		super.onNewIntent(intent);
	}
}
