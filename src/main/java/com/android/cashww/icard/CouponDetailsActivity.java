/*
 * Shows the app's coupon list as a swipeable pager with a dot indicator, opened at the page index
 * passed in. When the device is online and the status is normal, it also fetches a pass file for
 * the chosen coupon in the background and offers to open it. onCreate reads the intent extras, and
 * onPostCreate builds the pager, sets the storage root and picks at most one of five AsyncTasks by
 * coupon type. Each task shows a progress dialog, calls getPassDownload on a worker thread to save
 * <external storage>/iCard/<couponId><merchantId>.pkpass, then calls showMessage on the UI thread.
 * showMessage checks that the file exists, then either opens it in a pass viewer or, if none is
 * installed, leads to the store listing.
 */
package com.android.cashww.icard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.android.cashww.icard.viewpager.CouponDetailsFragmentAdapter;
import com.android.cashww.icard.webservice.CouponList;
import com.android.cashww.icard.webservice.CouponListItem;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;
import org.branoren.cashww.cashicard.R;

public class CouponDetailsActivity extends ICardServiceActivity {
	/**
	 * Log tag used only by the already-downloaded message in getPassDownload; the other logs use a
	 * literal tag.
	 */
	private static final String Tag = CouponDetailsActivity.class.getName();

	private CouponListItem mCoupon;
	private ViewPager mPager;
	private PageIndicator mIndicator;
	private CouponDetailsFragmentAdapter mAdapter;
	private App mApp;

	/**
	 * Public static flag set to true by onBackPressed; nothing in this class resets it or reads
	 * it.
	 */
	public static boolean FROM_COUPON_DETAILS_PAGE = false;
	private String couponId;
	private String merchantId;
	/**
	 * External storage root, set in onPostCreate before any download task starts; getPassDownload
	 * and showMessage build the iCard folder path from it, so they must not run before that.
	 */
	private File root;
	private String couponType;
	int demoMarkVisibility;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set here so the pager and indicator views exist when onPostCreate looks
		// them up.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.simple_circles_for_viewpager);

		Intent intent = getIntent();
		// couponId and merchantId build both the download URL and the local file name, which showMessage
		// must rebuild the same way to open the file.
		couponId = intent.getStringExtra("selected_coupon_id");
		merchantId = intent.getStringExtra("marchant_id");

		couponType = intent.getStringExtra("coupon_type");
		// Defaults to View.VISIBLE when the extra is absent; it is only passed through to the adapter.
		demoMarkVisibility = intent.getIntExtra("intentvisi", View.VISIBLE);
	}

	@Override
	public void onPostCreate(Bundle icicle) {
		super.onPostCreate(icicle);
		mApp = (App) getApplication();
		// Copies the app's coupon items into a new list and sets it back on the same CouponList,
		// so the adapter works on a fresh list object holding the same items in the same order;
		// for 3 items the loop adds indices 0, 1 and 2.
		ArrayList<CouponListItem> items = new ArrayList<CouponListItem>();

		int totalNumber = mApp.getCouponList().getItems().size();

		for (int i = 0; i < totalNumber; i++) {
			items.add(mApp.getCouponList().getItems().get(i));
		}

		CouponList couponList = mApp.getCouponList();
		couponList.setItems(items);

		// demoMarkVisibility is handed through unchanged; the adapter builds the pages from
		// couponList.
		mAdapter = new CouponDetailsFragmentAdapter(this,
				getSupportFragmentManager(), couponList,
				demoMarkVisibility
		);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// The indicator is bound to the pager before the start page is set through it.
		mIndicator.setViewPager(mPager);
		// The "selected_coupon" extra is a page index held as text, e.g. "2" opens the third
		// coupon; a missing or non-numeric value makes parseInt throw NumberFormatException here.
		mIndicator.setCurrentItem(Integer.parseInt(getIntent().getStringExtra(
				"selected_coupon")));
		mIndicator.notifyDataSetChanged();

		root = Environment.getExternalStorageDirectory();

		// At most one task starts, chosen by couponType. The "coupon_type" extra and a stored
		// login status must both be present, or equals() throws. With status "demo" only an alert
		// is shown. Any other status or type does nothing.
		if (mApp.isOnline()) {
			if (couponType.equals("COUPON")
					&& ICardPreferences.getStatus(mApp).equals("normal")) {
				try {
					// execute runs onPreExecute at once on this thread, so the progress dialog is
					// shown before onPostCreate returns.
					new getPassDownload().execute();
				} catch (Exception e) {

				}
			} else if (couponType.equals("GPSDEAL")
					&& ICardPreferences.getStatus(mApp).equals("normal")) {
				try {
					new getGpsdeal_PassDownload().execute();
				} catch (Exception e) {

				}
			} else if (couponType.equals("SUNDAYCIRCLE")
					&& ICardPreferences.getStatus(mApp).equals("normal")) {
				try {
					new getSundaycircle_PassDownload().execute();
				} catch (Exception e) {

				}
			} else if (couponType.equals("VIDEOADDS")
					&& ICardPreferences.getStatus(mApp).equals("normal")) {
				try {
					new getVideoad_PassDownload().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (couponType.equals("class_offer")
					&& ICardPreferences.getStatus(mApp).equals("normal")) {
				try {
					new getClassOffer_PassDownload().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (ICardPreferences.getStatus(mApp).equals("demo")) {
				showDemoLoginAlert(
						getResources().getString(R.string.demo_alert), this);
			}

		} else {
			// Offline, no task starts and only an OK-only message is shown; the pager is still
			// usable.
			showDemoLoginAlert("Check your Internet Connection", this);
		}
	}

	/* To set alert view */
	public void showAlert(String title, String msg) {
		AlertDialog.Builder mAlert_Builder = null;

		// When this activity is embedded in a parent activity, the dialog is built on the parent's
		// context; the other alert methods here follow the same rule.
		if (this.getParent() == null) {
			mAlert_Builder = new AlertDialog.Builder(this);
		} else {
			mAlert_Builder = new AlertDialog.Builder(this.getParent());
		}
		// Not cancelable, so back or an outside touch cannot close it; only the OK button does.
		mAlert_Builder.setCancelable(false);
		mAlert_Builder.setMessage(msg);
		mAlert_Builder.setPositiveButton(
				getResources().getString(R.string.ok_alert),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		Dialog mAlert_Dialog = mAlert_Builder.create();
		mAlert_Dialog.show();
	}

	/**
	 * Asks the user to get a pass viewer: OK opens the store listing for the package name held in
	 * resources when online and only dismisses when offline; Cancel dismisses.
	 */
	public void showAlertDownloadPassWallet(String title, String msg) {
		AlertDialog.Builder mAlert_Builder = null;

		if (this.getParent() == null) {
			mAlert_Builder = new AlertDialog.Builder(this);
		} else {
			mAlert_Builder = new AlertDialog.Builder(this.getParent());
		}
		mAlert_Builder.setCancelable(false);
		mAlert_Builder.setMessage(msg);
		mAlert_Builder.setPositiveButton(
				getResources().getString(R.string.ok_alert),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mApp.isOnline()) {
							Intent goToMarket = new Intent(Intent.ACTION_VIEW)
									.setData(Uri
											.parse("market://details?id="
													+ getResources()
															.getString(
																	R.string.passwallet_package_name)));
							// NO_HISTORY keeps the store page out of the back stack once the user
							// leaves it, and CLEAR_WHEN_TASK_RESET drops it when the task is reset
							// from the launcher.
							goToMarket
									.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
											| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
							startActivity(goToMarket);

						} else {
							dialog.dismiss();
						}
					}
				});

		mAlert_Builder.setNegativeButton(
				getResources().getString(R.string.cancel_alert),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		Dialog mAlert_Dialog = mAlert_Builder.create();
		mAlert_Dialog.show();
	}

	/**
	 * OK-only, non-cancelable alert used for the demo-status and offline messages.
	 */
	void showDemoLoginAlert(String msg, final Context mContext) {
		AlertDialog.Builder mAlert_Builder = null;
		if (this.getParent() == null) {
			mAlert_Builder = new AlertDialog.Builder(this);
		} else {
			mAlert_Builder = new AlertDialog.Builder(this.getParent());
		}
		mAlert_Builder.setCancelable(false);
		mAlert_Builder.setMessage(msg);
		mAlert_Builder.setPositiveButton(
				getResources().getString(R.string.ok_alert),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
		Dialog mAlert_Dialog = mAlert_Builder.create();
		mAlert_Dialog.show();
	}

	/* To set alert view */
	public void showMessage(String title, String msg) {
		// The pass is offered only once its file is there: a failed download wrote none.
		if (!new File(root.getAbsolutePath() + "/iCard/" + couponId + merchantId + ".pkpass").exists()) {
			showAlert("", getResources().getString(R.string.pass_download_failed));
			return;
		}
		AlertDialog.Builder mAlert_Builder = null;

		if (this.getParent() == null) {
			mAlert_Builder = new AlertDialog.Builder(this);
		} else {
			mAlert_Builder = new AlertDialog.Builder(this.getParent());
		}
		mAlert_Builder.setCancelable(false);
		mAlert_Builder.setMessage(msg);
		mAlert_Builder.setPositiveButton(
				getResources().getString(R.string.ok_alert),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The prompt is closed before the viewer or the store dialog opens.
						dialog.dismiss();

						if (mApp.checkPassWalletInstalledInDevice()) {
							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);

							// Must match the name used by the download tasks, e.g. couponId "12"
							// and merchantId "7" give <root>/iCard/127.pkpass.
							File file = new File(root.getAbsolutePath()
									+ "/iCard/" + couponId + merchantId + ".pkpass");
							i.setDataAndType(Uri.fromFile(file), "pkpass/*");
							startActivity(i);
						} else {
							showAlertDownloadPassWallet(
									"",
									getResources()
											.getString(
													R.string.check_passwallet_device));
						}
					}
				});
		mAlert_Builder.setNegativeButton(
				getResources().getString(R.string.cancel_alert),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel leaves the pass file in place and shows a second alert with the
						// open-file message.
						showAlert(
								"",
								getResources().getString(
										R.string.pass_file_open_message));

						dialog.dismiss();
					}
				});
		// show is guarded because this runs from a task's onPostExecute, which can arrive after
		// the activity has gone, when adding the dialog window fails.
		try {
			Dialog mAlert_Dialog = mAlert_Builder.create();
			mAlert_Dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	public void getPassDownload(String downloadUrl, String fileName) {
		try {

			File dir = new File(root.getAbsolutePath() + "/iCard/");
			if (dir.exists() == false) {
				// Creates any missing parent folders too; if that fails, opening the output stream
				// fails later and is logged.
				dir.mkdirs();
			}
			File file = new File(dir, fileName);
			// Refuses a name that resolves outside the folder: "../x.pkpass" canonicalises to the
			// storage root, which lacks the "<root>/iCard/" prefix. The separator suffix stops a
			// sibling folder such as "iCard2" from matching.
			if (!file.getCanonicalPath().startsWith(
					dir.getCanonicalPath() + File.separator)) {
				Log.d("DownloadPassManager", "invalid file name:" + fileName);
				return;
			}
			// An existing file is reused as it is, so a pass is fetched at most once per couponId
			// and merchantId pair until the file is deleted.
			if (!file.exists()) {
				URL url = new URL(downloadUrl);
				System.out.println("DOWN LOAD URL::" + downloadUrl);

				long startTime = System.currentTimeMillis();
				Log.d("DownloadPassManager", "download url:" + url);
				Log.d("DownloadPassManager", "download file name:" + fileName);

				/* Open a connection to that URL. */
				URLConnection uconn = url.openConnection();
				// Both timeouts are in milliseconds: 10 seconds to connect and 10 seconds between
				// reads.
				uconn.setReadTimeout(10000);
				uconn.setConnectTimeout(10000);

				uconn.setRequestProperty("Set-cookie", "OBBasicAuth=fromDialog");

				String login = "API_USER:API_PASSWORD";
				// The Basic auth value is the Base64 of the "user:password" text in US-ASCII, on one
				// line: a header value with a line break is refused.
				String auth = (Base64.encodeToString(login.getBytes("US-ASCII"),
						Base64.NO_WRAP));
				uconn.addRequestProperty("Authorization", "Basic " + auth);

				/* Define InputStreams to read from the URLConnection. */
				InputStream is = uconn.getInputStream();
				BufferedInputStream bufferinstream = new BufferedInputStream(is);

				// Starts with room for 5000 bytes and grows as bytes are appended, so the whole
				// response is held in memory.
				ByteArrayBuffer baf = new ByteArrayBuffer(5000);

				/*
				 * Read bytes to the Buffer until there is nothing more to read(-1).
				 */
				int current = 0;
				try {
					// Reads one byte per call; the buffered stream keeps this from becoming a
					// separate read on the connection for each byte.
					while ((current = bufferinstream.read()) != -1) {
						baf.append((byte) current);
					}
				} finally {
					bufferinstream.close();
				}
				/* Write the downloaded bytes to the pass file. */
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(baf.toByteArray());
					fos.flush();
				} catch (IOException e) {
					// a partial pass would be taken as downloaded by the exists check above
					file.delete();
					throw e;
				} finally {
					fos.close();
				}

				// Elapsed time uses integer division, so 2500 ms is logged as 2 sec.
				Log.d("DownloadPassManager", "download ready in"
						+ ((System.currentTimeMillis() - startTime) / 1000)
						+ "sec");
				// Drops the extension from the local copy of fileName, e.g. "127.pkpass" becomes
				// "127"; the file on disk keeps its full name.
				int dotindex = fileName.lastIndexOf('.');

				if (dotindex >= 0) {
					fileName = fileName.substring(0, dotindex) + "";
				}
			} else {

				Log.i(Tag, "passfile already downloaded..");
			}
		} catch (Exception e) {
			// The failure reaches no caller; showMessage later finds no file and reports the
			// failed download.
			Log.d("DownloadPassManager", "DownloadError:" + e);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The flag is set on every back press, after the superclass handling.
		FROM_COUPON_DETAILS_PAGE = true;
	}

	/**
	 * Shows a progress dialog on the UI thread, downloads on a worker thread, then prompts to open
	 * the pass. The result is always null; a failed download is told instead of the prompt.
	 */
	private class getPassDownload extends AsyncTask<String, Void, String[]> {

		/**
		 * Created when the task is constructed on the UI thread in onPostCreate, and bound to this
		 * activity.
		 */
		private ProgressDialog dialog = new ProgressDialog(
				CouponDetailsActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Downloading Passfile...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(final String[] result) {

			super.onPostExecute(result);

			// Dismissed only if it is still showing.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// Runs on the UI thread whatever the download outcome; showMessage chooses between the
			// open prompt and the failure alert.
			showMessage("",
					getResources().getString(R.string.pass_file_open_alert));

		}

		@Override
		protected String[] doInBackground(String... params) {
			try {
				// All five tasks save to the same local name couponId + merchantId + ".pkpass", so an
				// existing file for these ids is reused whatever the coupon type.
				getPassDownload(
						"https://www.passservice.example/site/merchant/getcouponpassfile/"
								+ couponId + "/" + merchantId + "/", couponId + merchantId
								+ ".pkpass");
			} catch (Exception e) {

				System.out.println("FILE DOWNLOADING ERROR");
				System.out.println("Error::" + e.getMessage());
				return null;
			}
			return null;
		}

	}

	/**
	 * Same progress, download and prompt flow as getPassDownload; only the server path,
	 * getdealpassfile, differs.
	 */
	private class getGpsdeal_PassDownload extends AsyncTask<String, Void, String[]> {

		private ProgressDialog dialog = new ProgressDialog(
				CouponDetailsActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Downloading Passfile...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(final String[] result) {

			super.onPostExecute(result);

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			showMessage("",
					getResources().getString(R.string.pass_file_open_alert));

		}

		@Override
		protected String[] doInBackground(String... params) {
			try {
				getPassDownload(
						"https://www.passservice.example/site/merchant/getdealpassfile/"
								+ couponId + "/" + merchantId + "/", couponId + merchantId
								+ ".pkpass");
			} catch (Exception e) {

				System.out.println("FILE DOWNLOADING ERROR");
				System.out.println("Error::" + e.getMessage());
				return null;
			}
			return null;
		}

	}

	/**
	 * Same flow as getPassDownload, fetching the Sunday circular pass.
	 */
	private class getSundaycircle_PassDownload extends
			AsyncTask<String, Void, String[]> {

		private ProgressDialog dialog = new ProgressDialog(
				CouponDetailsActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Downloading Passfile...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(final String[] result) {

			super.onPostExecute(result);

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			showMessage("",
					getResources().getString(R.string.pass_file_open_alert));

		}

		@Override
		protected String[] doInBackground(String... params) {
			try {
				// This path puts merchantId before couponId and uses a fixed server file name.
				getPassDownload(
						"https://www.passservice.example/media-cash/circular/" + merchantId
								+ "/" + couponId + "/sunday_circular.pkpass",
						couponId + merchantId + ".pkpass");
			} catch (Exception e) {

				System.out.println("FILE DOWNLOADING ERROR");
				System.out.println("Error::" + e.getMessage());
				return null;
			}
			return null;
		}

	}

	/**
	 * Same flow as getPassDownload, for the video ad pass.
	 */
	private class getVideoad_PassDownload extends AsyncTask<String, Void, String[]> {

		private ProgressDialog dialog = new ProgressDialog(
				CouponDetailsActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Downloading Passfile...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(final String[] result) {

			super.onPostExecute(result);

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			showMessage("",
					getResources().getString(R.string.pass_file_open_alert));

		}

		@Override
		protected String[] doInBackground(String... params) {
			try {
				// As with the Sunday circle path, merchantId comes first and the server file name is
				// fixed.
				getPassDownload(
						"https://www.passservice.example/media-cash/videoads/" + merchantId
								+ "/" + couponId + "/video_ads.pkpass",
						couponId + merchantId + ".pkpass");
			} catch (Exception e) {

				System.out.println("FILE DOWNLOADING ERROR");
				System.out.println("Error::" + e.getMessage());
				return null;
			}
			return null;
		}

	}

	/**
	 * Same flow as getPassDownload, for a class offer pass.
	 */
	private class getClassOffer_PassDownload extends AsyncTask<String, Void, String[]> {

		private ProgressDialog dialog = new ProgressDialog(
				CouponDetailsActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Downloading Passfile...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(final String[] result) {

			super.onPostExecute(result);

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			showMessage("",
					getResources().getString(R.string.pass_file_open_alert));

		}

		@Override
		protected String[] doInBackground(String... params) {
			try {
				// Unlike the other merchant paths, this URL has no trailing slash after
				// merchantId.
				getPassDownload(
						"https://www.passservice.example/site/merchant/getclassofferpassfile/"
								+ couponId + "/" + merchantId, couponId + merchantId
								+ ".pkpass");
			} catch (Exception e) {

				System.out.println("FILE DOWNLOADING ERROR");
				System.out.println("Error::" + e.getMessage());
				return null;
			}
			return null;
		}

	}
}
