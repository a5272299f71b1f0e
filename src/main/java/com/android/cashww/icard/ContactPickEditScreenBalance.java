/*
 * Edits an existing contact passed in the intent extras and saves it both to the device address
 * book and to the remote service. onCreate fills the four fields from the contact and wires the
 * two buttons. Save runs validateFields, which copies the text back into the contact, starts a
 * background AsyncTask that runs saveContactToDevice, calls syncContact with a list holding the
 * contact, and finishes with the phone number in the result. saveContactToDevice finds the
 * contact's raw contacts and, for each one, updates or inserts a home email row, a home phone row
 * and a structured name row through the contacts provider. Cancel finishes with RESULT_OK and an
 * empty "TADA" extra.
 */
package com.android.cashww.icard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.cashww.icard.objects.ContactObject;

import java.util.ArrayList;

import org.branoren.cashww.cashicard.R;

//
// The activity displayed when the user is adding or editing a contact
//
public class ContactPickEditScreenBalance extends ICardServiceActivity implements View.OnClickListener {
	private Button cancelButton;
	private Button saveButton;
	/**
	 * List handed to syncContact; each valid save appends the edited contact to it before the
	 * call.
	 */
	ArrayList<ContactObject> completeContactObjects;
	private ContactObject contact;
	private EditText firstName;
	private EditText lastName;
	private EditText email;
	private EditText number;
	/**
	 * Callbacks handed to syncContact in validateFields.
	 */
	private ICardDataProvider.SyncContactListener syncContactListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contact_edit);

		completeContactObjects = new ArrayList<ContactObject>();

		// Retrieve the contact that was passed in
		contact = getIntent().getExtras().getParcelable("com.package.ObjectA");

		// Get all of the views
		firstName = (EditText) findViewById(R.id.firstname);
		lastName = (EditText) findViewById(R.id.lastname);
		number = (EditText) findViewById(R.id.number);
		email = (EditText) findViewById(R.id.email);
		cancelButton = (Button) findViewById(R.id.cancelBtn);
		saveButton = (Button) findViewById(R.id.saveBtn);
		
		// Session expiry is handed to the base class's sessionExpired, success closes this screen,
		// and errors are ignored.
		syncContactListener = new ICardDataProvider.SyncContactListener() {
			
			@Override
			public void sessionHasExpired() {
				sessionExpired();
				
			}
			
			@Override
			public void syncContactSuccess() {
				ContactPickEditScreenBalance.this.finish();
				
				
			}
			
			@Override
			public void onError() {
				
				
			}
		};

		// Prepopulate the fields that already have values
		if (contact.getFirstName() != null)
			firstName.setText(contact.getFirstName());

		if (contact.getLastName() != null)
			lastName.setText(contact.getLastName());

		if (contact.getPhone() != null)
			number.setText(contact.getPhone());

		if (contact.getEmail() != null)
			email.setText(contact.getEmail());

		// Set the onClickListeners
		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	// Handle the buttonclicks
	public void onClick(View v) {
		// Cancel also reports RESULT_OK, so a caller tells cancel from save by the TADA extra:
		// empty here, the phone number after a save.
		if (v == cancelButton) {
			getIntent().putExtra("TADA", "");
			setResult(Activity.RESULT_OK, getIntent());
			finish();
		} else if (v == saveButton) {

			// Check to make sure all fields have been entered
			validateFields();
			
		}
	}
	/**
	 * Fields are checked in the order first name, last name, phone, email, and only the first
	 * empty one is reported. With first name and email both blank, the dialog says "Enter the
	 * first name". Only length is tested, so a field holding just spaces passes.
	 */
	private void validateFields() {
		String errorMsg = null;
		String fNm = firstName.getText().toString();
		String lNm = lastName.getText().toString();
		String em = email.getText().toString();
		String ph = number.getText().toString();

		if (fNm.length() == 0) {
			errorMsg = "Enter the first name";
		} else if (lNm.length() == 0) {
			errorMsg = "Enter the last name";
		} else if (ph.length() == 0) {
			errorMsg = "Enter the phone number";
		} else if (em.length() == 0) {
			errorMsg = "Enter the email";
		}

		// The contact is changed in place before the background write starts. Neither the device
		// write nor the sync is awaited before finish, so both run after the screen has closed.
		if (errorMsg == null) {
			contact.setFirstName(fNm);
			contact.setLastName(lNm);
			contact.setEmail(em);
			contact.setPhone(ph);
			saveContactInBackground(contact);
			completeContactObjects.add(contact);
			icardService.syncContact(ContactPickEditScreenBalance.this, "", completeContactObjects, syncContactListener);
			getIntent().putExtra("TADA", ph);
			ContactPickEditScreenBalance.this.setResult(Activity.RESULT_OK,
					getIntent());
			finish();

		} else {

			// The OK button's handler is empty; the dialog closes on tap and the screen stays open
			// so the user can fill in the field.
			Dialog dlg = new AlertDialog.Builder(this).setTitle("")
					.setMessage(errorMsg)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();
			dlg.show();

		}

	}

	/**
	 * Scratch state for saveContactToDevice, written on the background thread: mRawContactId holds
	 * the raw contact being processed and mDataId the id of the last data row found.
	 */
	private String mRawContactId;
	private String mDataId;

	/**
	 * Runs the provider writes off the main thread; the Boolean result reaches onPostExecute,
	 * which does nothing with it.
	 */
	private void saveContactInBackground(ContactObject mContactObject) {
		AsyncTask<ContactObject, Void, Boolean> task = new AsyncTask<ContactObject, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(ContactObject... params) {
				return saveContactToDevice(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean exists) {
			}
		};

		task.execute(mContactObject);
	}

	// Writes the contact's email, phone number and name into each of its raw contacts
	private Boolean saveContactToDevice(ContactObject mContactObject) {
		// The name step overwrites this for each raw contact, so the method returns true only if
		// the last raw contact already had a structured name row. With no raw contacts, or with an
		// exception reaching the outer catch, it returns false.
		Boolean returnValue = false;

		Log.v("Contact", "Got Contact Cursor");

		try {
			// Then retrieve the RawContact IDs for this contact
			String mContactId = contact.getId();

			// Finds every raw contact whose CONTACT_ID equals the id of the contact field.
			// validateFields passes that same object as mContactObject, whose values are written
			// below.
			Cursor mRawContactCursor = getContentResolver().query(
					RawContacts.CONTENT_URI,
					null,
					ContactsContract.RawContacts.CONTACT_ID + " = ?",
					new String[] { mContactId }, null);

			Log.v("RawContact", "Got RawContact Cursor");

			try {
				ArrayList<String> mRawContactIds = new ArrayList<String>();

				String rawId;
				while (mRawContactCursor.moveToNext()) {
					// Phone._ID is the shared "_id" column name, so on this raw-contacts cursor it
					// reads each raw contact's own row id.
					rawId = getCursorString(mRawContactCursor, Phone._ID);
					Log.v("RawContact", "" + "ID: " + rawId);
					mRawContactIds.add(rawId);
				}

				// Let's check each RawContact for data items (phone numbers,
				// postal
				// addresses, etc.) that meet the requirement
				for (String mRC : mRawContactIds) {
					// Each raw contact gets three independent steps in order: email, phone and
					// name. Every write is its own batch with its own catch, so a failed step is
					// logged and the next one still runs.
					mRawContactId = mRC;	

					// Now query for Data items of mimetype =
					// Email.CONTENT_ITEM_TYPE and Email.TYPE = Email.TYPE_HOME
					Cursor mDataCursor = getContentResolver().query(
							Data.CONTENT_URI,
							null,
							Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE
									+ " = ? AND " + Email.TYPE + " = ?",
							new String[] { mRawContactId,
									Email.CONTENT_ITEM_TYPE,
									String.valueOf(Email.TYPE_HOME) }, null);

					// When one or more home email rows exist, only the first row's id is taken and
					// updated; otherwise a new home email row is inserted. The cursor is closed
					// before either write.
					if (mDataCursor.getCount() > 0) {
						mDataCursor.moveToFirst();
						mDataId = getCursorString(mDataCursor, Data._ID);
						/* Now set the email in the data item */
						Log.v("Data","Found data item with MIMETYPE and EMAIL.TYPE");
						mDataCursor.close();
						
						try {

							ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

							ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
									.withSelection(Data.RAW_CONTACT_ID + " = ?",
											new String[] { mRawContactId })
									.withSelection(Data._ID + " = ?",
											new String[] { mDataId })
									.withValue(Data.MIMETYPE,Email.CONTENT_ITEM_TYPE)
									.withValue(Email.DATA, mContactObject.getEmail())
									.withValue(Email.TYPE, Email.TYPE_HOME)
									.build());

							getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
							
						} catch (Exception e) {
							
							Log.w("UpdateContact", "Email not saved: " + e);
						}
					
					} else {
						mDataCursor.close();
						try{

						ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
						ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
														.withValue(ContactsContract.Data.RAW_CONTACT_ID, mRawContactId)
														.withValue(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
														.withValue(Email.DATA, mContactObject.getEmail())
														.withValue(Email.TYPE, Email.TYPE_HOME)
														.withValue(Email.DISPLAY_NAME, "Email")
														.build());

						getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		
					    }catch(Exception e){
					    	
					    	Log.w("UpdateContact", "Email not saved: " + e);
					    }
					}
					
					
					// This matches home phone rows.
					Cursor mPhoneCursor = getContentResolver().query(
							Data.CONTENT_URI,
							null,
							Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE
									+ " = ? AND " + Phone.TYPE + " = ?",
							new String[] { mRawContactId,
									Phone.CONTENT_ITEM_TYPE,
									String.valueOf(Phone.TYPE_HOME) }, null);

					
					// Home phone rows follow the same pattern: update the first match by its _ID,
					// or insert a new home phone row with the edited number.
					if (mPhoneCursor.getCount() > 0) {
						mPhoneCursor.moveToFirst();
						mDataId = getCursorString(mPhoneCursor, Data._ID);
						/* Now set the phone number in the data item */
						Log.v("Data","Found data item with MIMETYPE and EMAIL.TYPE");
						mPhoneCursor.close();
						
						try {
							
							ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
						
							ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
										.withSelection(Data.RAW_CONTACT_ID + " = ?",
												new String[] { mRawContactId })
										.withSelection(Data._ID + " = ?",
												new String[] { mDataId })
										.withValue(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE)
										.withValue(Phone.NUMBER, mContactObject.getPhone())
										.withValue(Phone.TYPE, Phone.TYPE_HOME)
										.build());

							getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
							
						} catch (Exception e) {
							
							System.out.println("220"+e);
						}
					
					} else {
						mPhoneCursor.close();
						try{

						ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
						ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
														.withValue(ContactsContract.Data.RAW_CONTACT_ID, mRawContactId)
														.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
														.withValue(Phone.NUMBER, mContactObject.getPhone())
														.withValue(Phone.TYPE, Phone.TYPE_HOME)
														.build());

						getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		
					    }catch(Exception e){
					    	
					    	System.out.println("268"+e);
					    }
						
					}
					
					
					// Structured-name rows are matched by raw contact and mimetype only, with no
					// type filter.
					Cursor mNameCursor = getContentResolver().query(
										Data.CONTENT_URI,
										null,
										Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
										new String[] { String.valueOf(mRawContactId),
												StructuredName.CONTENT_ITEM_TYPE }, null);
					
					System.out.println("mNameCursor.getCount()   "+mNameCursor.getCount());

					// When a name row exists, both name parts are updated in one batch and the
					// step counts as a success for the return value.
					if (mNameCursor.getCount() > 0) {
								mNameCursor.moveToFirst();
								mDataId = getCursorString(mNameCursor, Data._ID);
								/* Now set the name in the data item */
								Log.v("Data","Found data item with MIMETYPE and FAMILY_NAME");
								mNameCursor.close();
								try{

								ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
								
								// This selection matches every structured-name row of the raw
								// contact. Family name and given name are sent as two operations
								// in one batch; the provider builds the display name from them.
								ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
											.withSelection(Data.RAW_CONTACT_ID + " = ? AND "+ Data.MIMETYPE + " = ?",
													new String[] { String.valueOf(mRawContactId),
															StructuredName.CONTENT_ITEM_TYPE })
											.withValue(StructuredName.FAMILY_NAME, mContactObject.getLastName())
											.build());
								
								ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
										.withSelection(Data.RAW_CONTACT_ID + "=? AND "+ Data.MIMETYPE + " = ?",
												new String[] { String.valueOf(mRawContactId),
														StructuredName.CONTENT_ITEM_TYPE })
										.withValue(StructuredName.GIVEN_NAME, mContactObject.getFirstName())
										.build());

								getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
				
							    }catch(Exception e){
							    	
							    	System.out.println("220"+e);
							    }
								
								returnValue = true;
							
							} else {
								// When there is no name row yet, the insert creates it with the
								// family name. A batch applies its operations in order, so the
								// following update finds that new row and sets the given name.
								// This path leaves the return value false.
								mNameCursor.close();
								try{

								ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
								ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
																.withValue(ContactsContract.Data.RAW_CONTACT_ID, String.valueOf(mRawContactId))
																.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
																.withValue(StructuredName.FAMILY_NAME, mContactObject.getLastName())
																.build());
									
								ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
										.withSelection(Data.RAW_CONTACT_ID + "=? AND "+ Data.MIMETYPE + " = ?",
												new String[] { String.valueOf(mRawContactId),
														StructuredName.CONTENT_ITEM_TYPE })
										.withValue(StructuredName.GIVEN_NAME, mContactObject.getFirstName())
										.build());

								getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
				
							    }catch(Exception e){
							    	
							    	System.out.println("268"+e);
							    }
								
								returnValue = false;
							}
					 
				}

			} finally {
				// Closed whether the loop finishes or throws; the per-step data cursors are closed
				// earlier, right after their count and id are read.
				mRawContactCursor.close();
				
			}
			
		} catch (Exception e) {
			// Failures outside the inner catches, such as a provider query error or no cursor, are
			// logged with their stack and end the write; the screen has already closed.
			Log.w("UpdateContact", String.valueOf(e));
			for (StackTraceElement ste : e.getStackTrace())
				Log.w("UpdateContact", "\t" + ste.toString());
			return false;
		}
		return returnValue;
	}

	/**
	 * Looks a column up by name and returns null when the cursor has no such column, instead of
	 * failing.
	 */
	private static String getCursorString(Cursor cursor, String columnName) {
		int index = cursor.getColumnIndex(columnName);
		return (index != -1) ? cursor.getString(index) : null;
	}

}
