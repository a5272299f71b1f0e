/*
 * Turns every service call into a blocking HTTP round trip. Each public method names the remote
 * method and its parameters; call sends them through post and has Gson map the UTF-8 answer onto
 * the requested type, and post throws on any status but 200. The instance keeps the session id
 * that authenticateMember and requestSession store and logout clears, and post adds it to every
 * request while it is set. Images are fetched through get and decode with a plain GET that carries
 * neither device nor session. One shared Gson both serializes request objects and parses answers,
 * skipping android-typed fields.
 */
package com.android.cashww.icard.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Base64;

import com.android.cashww.icard.App;
import com.android.cashww.icard.objects.Contact;
import com.android.cashww.icard.objects.ContactObject;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the payments web service. Every service call is a form-encoded POST to
 * baseUrl + the method's name, with parameters named after the method's parameters, plus
 * deviceId and, once signed in, sessionId. A 200 answer is JSON mapped onto the return type;
 * any other status carries the error text, which is thrown as the Exception's message.
 */
public class Utils {

	/** The service answers logo paths relative to this image host. */
	private static final String LOGO_HOST = "https://www.media-host.example/";
	/**
	 * Milliseconds, applied separately to connecting and to each read, so one whole exchange can
	 * take longer than 30 seconds.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * The method name is concatenated onto this as is, so it must already end where a method name
	 * can follow.
	 */
	private String baseUrl;
	/**
	 * Sent as the first form field of every post.
	 */
	private String deviceId;
	private App app;
	/**
	 * Null before sign-in and after logout; while it is null, post leaves the sessionId field out
	 * of the form.
	 */
	private String sessionId;
	/**
	 * Only one dialog is tracked; showing a new one first dismisses the one held here.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Used in both directions: request objects become JSON text fields, and answers are parsed
	 * with it.
	 */
	private Gson gson;

	public Utils(String baseUrl, String deviceId, App app) {
		this.baseUrl = baseUrl;
		this.deviceId = deviceId;
		this.app = app;
		// Drawables and bitmaps held by the models are filled on the device, never sent or read.
		this.gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
			@Override
			public boolean shouldSkipField(FieldAttributes f) {
				// Matches on the declared type's name, so any field typed Drawable, Bitmap or
				// another android class is skipped when writing requests and reading answers, even
				// without the transient keyword.
				return f.getDeclaredClass().getName().startsWith("android.");
			}

			@Override
			public boolean shouldSkipClass(Class<?> clazz) {
				// No class is skipped as a whole; the filtering works per field only.
				return false;
			}
		}).create();
	}

	// ---------------------------------------------------------------- session, login, device

	public void logout() throws Exception {
		try {
			// The answer body is ignored; only a non-200 status matters, and it throws.
			post("logout");
		}
		finally {
			// Cleared in finally, so a failed logout still drops the session and later calls go
			// out without it.
			sessionId = null;
		}
	}

	/**
	 * Sends the coordinates as decimal text, or empty strings when no location is known. Any
	 * member answer overwrites the stored session id, even with null, so such an answer leaves
	 * later calls without a session. A null answer, from an empty body, keeps the old id.
	 */
	public Member authenticateMember(Context context, String uid, String password, Location location) throws Exception {
		Member member = call(Member.class, "authenticateMember", "uid", uid, "password", password,
				"latitude", location == null ? "" : String.valueOf(location.getLatitude()),
				"longitude", location == null ? "" : String.valueOf(location.getLongitude()));
		if (member != null) {
			sessionId = member.getSessionId();
		}
		return member;
	}

	/**
	 * Unlike authenticateMember, keeps the current session id when the answer carries none, so
	 * this only adds or refreshes a session.
	 */
	public Member requestSession() throws Exception {
		Member member = call(Member.class, "requestSession");
		if (member != null && member.getSessionId() != null) {
			sessionId = member.getSessionId();
		}
		return member;
	}

	public boolean registerNewUser(String firstName, String lastName, String phone, String email, String password,
			String photo, String securityQuestion, String securityAnswer, String latitude, String longitude,
			String mobile, String secondaryEmail) throws Exception {
		Boolean result = call(Boolean.class, "registerNewUser", "firstName", firstName, "lastName", lastName,
				"phone", phone, "email", email, "password", password, "photo", photo,
				"securityQuestion", securityQuestion, "securityAnswer", securityAnswer,
				"latitude", latitude, "longitude", longitude, "mobile", mobile, "secondaryEmail", secondaryEmail);
		// An empty body or a JSON null reads as false, so false covers both a refusal and no
		// answer.
		return result != null && result.booleanValue();
	}

	public ValidationResponse validatePhone(String phone) throws Exception {
		return call(ValidationResponse.class, "validatePhone", "phone", phone);
	}

	public ValidationResponse validateEmail(String email) throws Exception {
		return call(ValidationResponse.class, "validateEmail", "email", email);
	}

	public List<String> getSecurityQuestions() throws Exception {
		// The TypeToken keeps the element type for Gson, which builds an ArrayList of String; an
		// empty body gives null, not an empty list.
		return call(new TypeToken<ArrayList<String>>() {}.getType(), "getSecurityQuestions");
	}

	public HintQuestion getSecurityQuestion(String email) throws Exception {
		return call(HintQuestion.class, "getSecurityQuestion", "email", email);
	}

	public String resetPassword(String question, String answer, String email) throws Exception {
		// Gson parses the answer as a JSON string, so a quoted answer comes back without its
		// quotes.
		return call(String.class, "resetPassword", "question", question, "answer", answer, "email", email);
	}

	/** Sends the member's last known position (empty when there is none); 1 means stored. */
	public int updateUserLoaction(String userId) throws Exception {
		// Without an App there is no location, so the service gets empty coordinates instead of
		// the call failing.
		Location location = app == null ? null : app.getMyLocation();
		Integer result = call(Integer.class, "updateUserLoaction", "userId", userId,
				"latitude", location == null ? "" : String.valueOf(location.getLatitude()),
				"longitude", location == null ? "" : String.valueOf(location.getLongitude()));
		// A missing answer counts as 0, the same as not stored.
		return result == null ? 0 : result.intValue();
	}

	public void uploadImage(String action, byte[] image, String transactionId) throws Exception {
		// NO_WRAP keeps the Base64 text on one line; the form encoding then escapes its '+', '/'
		// and '=' characters as %2B, %2F and %3D.
		post("uploadImage", "action", action, "image", Base64.encodeToString(image, Base64.NO_WRAP),
				"transactionId", transactionId);
	}

	/**
	 * Fetches url with a plain GET and wraps the decoded bitmap. A network failure, a non-200
	 * status or bytes that are not an image all end in defaultImage. Resources come from the
	 * context when one is given, otherwise from the App.
	 */
	public Drawable getImageDrawable(Context context, String url, Drawable defaultImage, App.ImageListener listener) {
		try {
			Bitmap bitmap = decode(get(url));
			if (bitmap != null) {
				return new BitmapDrawable(context != null ? context.getResources() : resources(), bitmap);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return defaultImage;
	}

	/**
	 * Closes any dialog still held before creating the new one. The new dialog can't be cancelled
	 * by the user, so dismissProgressDialog must be called to remove it. Any failure is printed,
	 * not thrown.
	 */
	public void showProgressDialog(String message, Context context) {
		try {
			dismissProgressDialog();
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(message);
			progressDialog.show();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void dismissProgressDialog() {
		try {
			// The isShowing check avoids dismissing a dialog that is already closed.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		// Cleared even when dismiss fails, so the next show starts with no stale reference.
		progressDialog = null;
	}

	// ---------------------------------------------------------------- transactions, balance, bank

	public TransactionList listTransactions(String count, String offset, String order, String sortBy) throws Exception {
		// Paging and sort values are sent as text exactly as given; a null one goes as an empty
		// value.
		return call(TransactionList.class, "listTransactions", "count", count, "offset", offset, "order", order,
				"sortBy", sortBy);
	}

	public TransactionList getCardHistory(String cardId, String count, String offset) throws Exception {
		return call(TransactionList.class, "getCardHistory", "cardId", cardId, "count", count, "offset", offset);
	}

	public String updateTransactionNotes(int transactionId, String notes) throws Exception {
		// The int id becomes decimal text, e.g. 42 is sent as "42".
		return call(String.class, "updateTransactionNotes", "transactionId", String.valueOf(transactionId),
				"notes", notes);
	}

	public ArrayList<PendingTransaction> getPendingTrans(String count, String offset, String order, String sortBy,
			String direction, String type) throws Exception {
		ArrayList<PendingTransaction> list = call(new TypeToken<ArrayList<PendingTransaction>>() {}.getType(),
				"getPendingTrans", "count", count, "offset", offset, "order", order, "sortBy", sortBy,
				"direction", direction, "type", type);
		// Never returns null: an empty body gives an empty list, so callers can iterate directly.
		return list == null ? new ArrayList<PendingTransaction>() : list;
	}

	public Transaction createTransaction(Context context, Transaction transaction) throws Exception {
		// The whole transaction travels as one JSON text field. The shared Gson leaves out
		// android-typed fields, and null fields are omitted, as Gson does by default.
		return call(Transaction.class, "createTransaction", "transaction", gson.toJson(transaction));
	}

	public Transaction createPayOrAddTransaction(Context context, Transaction transaction) throws Exception {
		// Same wire shape as createTransaction; only the remote method name differs.
		return call(Transaction.class, "createPayOrAddTransaction", "transaction", gson.toJson(transaction));
	}

	public String getUserBalance(String userId) throws Exception {
		return call(String.class, "getUserBalance", "userId", userId);
	}

	public String cancelTransaction(String transactionId) throws Exception {
		return call(String.class, "cancelTransaction", "transactionId", transactionId);
	}

	public Transaction acceptTransaction(Context context, String transactionId) throws Exception {
		return call(Transaction.class, "acceptTransaction", "transactionId", transactionId);
	}

	public Transaction acceptTipTransaction(Context context, String transactionId, double tipPercent, double tipValue,
			String tipType) throws Exception {
		// The doubles are sent through String.valueOf, e.g. a tip percent of 15 goes as "15.0" and
		// a tip value of 2.5 as "2.5".
		return call(Transaction.class, "acceptTipTransaction", "transactionId", transactionId,
				"tipPercent", String.valueOf(tipPercent), "tipValue", String.valueOf(tipValue), "tipType", tipType);
	}

	public Transaction rejectTransaction(String transactionId) throws Exception {
		return call(Transaction.class, "rejectTransaction", "transactionId", transactionId);
	}

	/**
	 * The service answers the logo's path on the image host, "" when there is none. A logo that
	 * cannot be fetched gives null.
	 */
	public Drawable getLogo(String merchantId, String publicNickname) throws Exception {
		String path = call(String.class, "getLogo", "merchantId", merchantId, "publicNickname", publicNickname);
		// Stops here before any image request, so no GET is made for a merchant without a logo
		// path.
		if (path == null || path.length() == 0) {
			return null;
		}
		try {
			// The relative path is appended to LOGO_HOST unchanged. Only failures in this image
			// step are swallowed; a failure of the getLogo service call itself throws.
			Bitmap bitmap = decode(get(LOGO_HOST + path));
			// Decoding gives null for bytes that are not an image. The drawable uses the App's
			// resources, because this method receives no context.
			return bitmap == null ? null : new BitmapDrawable(resources(), bitmap);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public MapTransaction joinNow(String reference, String amount, String latitude, String longitude) throws Exception {
		// Coordinates and amount pass through as text, unchanged.
		return call(MapTransaction.class, "joinNow", "reference", reference, "amount", amount,
				"latitude", latitude, "longitude", longitude);
	}

	public String joinPromotedMerchants(String userId, String amount, String latitude, String longitude) throws Exception {
		return call(String.class, "joinPromotedMerchants", "userId", userId, "amount", amount,
				"latitude", latitude, "longitude", longitude);
	}

	public Transaction iOASendOrder(Context context, String merchantId, String total, String tip) throws Exception {
		return call(Transaction.class, "iOASendOrder", "merchantId", merchantId, "total", total, "tip", tip);
	}

	public ArrayList<IcardorderItems> icardOrderAhead(Context context, String merchantId) throws Exception {
		ArrayList<IcardorderItems> items = call(new TypeToken<ArrayList<IcardorderItems>>() {}.getType(),
				"icardOrderAhead", "merchantId", merchantId);
		// An empty answer becomes an empty list, never null.
		return items == null ? new ArrayList<IcardorderItems>() : items;
	}

	public Bank getBank() throws Exception {
		return call(Bank.class, "getBank");
	}

	// ---------------------------------------------------------------- merchants

	public PersonListItem getMerchantBasedOnDisplayID(String displayId) throws Exception {
		return call(PersonListItem.class, "getMerchantBasedOnDisplayID", "displayId", displayId);
	}

	public ArrayList<Merchant> dobump(double latitude, double longitude, int radius, Context context) throws Exception {
		// Coordinates go as String.valueOf text, e.g. 40.5 as "40.5", and the radius as
		// whole-number text. Unlike getPendingTrans, an empty answer returns null here.
		return call(new TypeToken<ArrayList<Merchant>>() {}.getType(), "dobump",
				"latitude", String.valueOf(latitude), "longitude", String.valueOf(longitude),
				"radius", String.valueOf(radius));
	}

	public ArrayList<Merchant> getNearestRecentsMerchants(double latitude, double longitude, int radius,
			Context context) throws Exception {
		return call(new TypeToken<ArrayList<Merchant>>() {}.getType(), "getNearestRecentsMerchants",
				"latitude", String.valueOf(latitude), "longitude", String.valueOf(longitude),
				"radius", String.valueOf(radius));
	}

	public Merchant getUserLastTransactionDetails(Context context) throws Exception {
		return call(Merchant.class, "getUserLastTransactionDetails");
	}

	public MerchantDetails getNearestRecentsMerchantDetails(String userId, Context context) throws Exception {
		return call(MerchantDetails.class, "getNearestRecentsMerchantDetails", "userId", userId);
	}

	public PersonList getNearbyMerchants(Context context, String search, boolean customLocation, String latitude,
			String longitude) throws Exception {
		// customLocation is sent as "true" or "false"; the coordinates are sent as given.
		return call(PersonList.class, "getNearbyMerchants", "search", search,
				"customLocation", String.valueOf(customLocation), "latitude", latitude, "longitude", longitude);
	}

	public PersonList listPerson(String search) throws Exception {
		return call(PersonList.class, "listPerson", "search", search);
	}

	public PersonList getGoogleMerchants(String search, String nextPageToken, boolean customLocation, String latitude,
			String longitude) throws Exception {
		// A null nextPageToken, like any null value, is sent as an empty value.
		return call(PersonList.class, "getGoogleMerchants", "search", search, "nextPageToken", nextPageToken,
				"customLocation", String.valueOf(customLocation), "latitude", latitude, "longitude", longitude);
	}

	public PersonList fetchPromotedMerchants(String latitude, String longitude, String offset, String limit,
			String keyword) throws Exception {
		return call(PersonList.class, "fetchPromotedMerchants", "latitude", latitude, "longitude", longitude,
				"offset", offset, "limit", limit, "keyword", keyword);
	}

	public ArrayList<PersonListItem> getSayNameMerchants(String userId) throws Exception {
		return call(new TypeToken<ArrayList<PersonListItem>>() {}.getType(), "getSayNameMerchants", "userId", userId);
	}

	public String deleteSayNameMerchant(String saynameId, String merchantId, String userId) throws Exception {
		return call(String.class, "deleteSayNameMerchant", "saynameId", saynameId, "merchantId", merchantId,
				"userId", userId);
	}

	public String addSayNameMerchant(Context context, String merchantId, String userId) throws Exception {
		return call(String.class, "addSayNameMerchant", "merchantId", merchantId, "userId", userId);
	}

	// ---------------------------------------------------------------- coupons, passes

	public CouponList getCouponsForSingleMerchant(String merchantId) throws Exception {
		return call(CouponList.class, "getCouponsForSingleMerchant", "merchantId", merchantId);
	}

	public Coupon getTransferContentCouponDetails(String userId) throws Exception {
		return call(Coupon.class, "getTransferContentCouponDetails", "userId", userId);
	}

	public CouponList getAcceptedTransferContentDetails() throws Exception {
		return call(CouponList.class, "getAcceptedTransferContentDetails");
	}

	public String transferCoupons(List<String> toUserIds, String couponId, String fromUserId) throws Exception {
		// The ids go as one JSON array text, e.g. ["12","34"]; a null list is sent as the text
		// null.
		return call(String.class, "transferCoupons", "toUserIds", gson.toJson(toUserIds), "couponId", couponId,
				"fromUserId", fromUserId);
	}

	public String transferCouponToContact(Contact contact, String couponId) throws Exception {
		// The contact is serialized by the shared Gson, so any android-typed fields in it are left
		// out.
		return call(String.class, "transferCouponToContact", "contact", gson.toJson(contact), "couponId", couponId);
	}

	public String acceptDeclineCoupon(String userId, String couponId, String action) throws Exception {
		return call(String.class, "acceptDeclineCoupon", "userId", userId, "couponId", couponId, "action", action);
	}

	public Coupon getCouponDetailsOfSelectedCoupon(String couponId) throws Exception {
		return call(Coupon.class, "getCouponDetailsOfSelectedCoupon", "couponId", couponId);
	}

	public void startSaleWithCoupons(String fromUserId, String toUserId, ArrayList<CouponListItem> coupons,
			String cardPK) throws Exception {
		// The answer body is discarded; a failure surfaces only as a non-200 status, thrown as an
		// Exception.
		post("startSaleWithCoupons", "fromUserId", fromUserId, "toUserId", toUserId, "coupons", gson.toJson(coupons),
				"cardPK", cardPK);
	}

	public BigDeal getBigDeal() throws Exception {
		return call(BigDeal.class, "getBigDeal");
	}

	/** The answer's body is the pass file itself. */
	public InputStream getPkPassFile(String passId) throws Exception {
		// The whole file is read into memory before the stream is returned, so the connection is
		// already closed when the caller reads it.
		return new ByteArrayInputStream(post("getPkPassFile", "passId", passId));
	}

	public PurchaiseCoupouns getPurchaiseBoardingpass(String merchantId, String userId, String couponId,
			String quantity, String latitude, String longitude) throws Exception {
		return call(PurchaiseCoupouns.class, "getPurchaiseBoardingpass", "merchantId", merchantId, "userId", userId,
				"couponId", couponId, "quantity", quantity, "latitude", latitude, "longitude", longitude);
	}

	public PurchaiseCoupouns getPurchaiseTickets(String merchantId, String userId, String couponId, String quantity,
			String latitude, String longitude) throws Exception {
		return call(PurchaiseCoupouns.class, "getPurchaiseTickets", "merchantId", merchantId, "userId", userId,
				"couponId", couponId, "quantity", quantity, "latitude", latitude, "longitude", longitude);
	}

	public PurchaiseCoupouns getPurchaiseTravelTickets(Context context, String merchantId, String userId,
			String couponId, String quantity, String latitude, String longitude) throws Exception {
		return call(PurchaiseCoupouns.class, "getPurchaiseTravelTickets", "merchantId", merchantId, "userId", userId,
				"couponId", couponId, "quantity", quantity, "latitude", latitude, "longitude", longitude);
	}

	public PurchaiseCoupouns getClaimReservation(String merchantId, String couponId, String checkIn, String checkOut,
			String people) throws Exception {
		return call(PurchaiseCoupouns.class, "getClaimReservation", "merchantId", merchantId, "couponId", couponId,
				"checkIn", checkIn, "checkOut", checkOut, "people", people);
	}

	// ---------------------------------------------------------------- gift cards

	public GiftCardList loadAllGiftCards() throws Exception {
		// Like the other single-object calls, returns null when the answer body is empty.
		return call(GiftCardList.class, "loadAllGiftCards");
	}

	public GiftCard listPendingGiftCardTransactions() throws Exception {
		return call(GiftCard.class, "listPendingGiftCardTransactions");
	}

	public GiftCardTemplates getAllTemplates(String merchantUserId) throws Exception {
		return call(GiftCardTemplates.class, "getAllTemplates", "merchantUserId", merchantUserId);
	}

	public BuyGiftCard buyGiftCard(String mmUserId, String templateId, String userId, String amount) throws Exception {
		return call(BuyGiftCard.class, "buyGiftCard", "mmUserId", mmUserId, "templateId", templateId,
				"userId", userId, "amount", amount);
	}

	public SendGiftCard sendGiftCard(Transaction transaction) throws Exception {
		return call(SendGiftCard.class, "sendGiftCard", "transaction", gson.toJson(transaction));
	}

	public SendGiftCard buyAndSendGiftCard(Transaction transaction, List<String> recipients) throws Exception {
		// The transaction and the recipient list travel as two separate JSON text fields.
		return call(SendGiftCard.class, "buyAndSendGiftCard", "transaction", gson.toJson(transaction),
				"recipients", gson.toJson(recipients));
	}

	public SendGiftCard sendGiftCardtoNonregUser(Transaction transaction) throws Exception {
		return call(SendGiftCard.class, "sendGiftCardtoNonregUser", "transaction", gson.toJson(transaction));
	}

	// ---------------------------------------------------------------- contacts, members

	public PersonList getRecentList() throws Exception {
		return call(PersonList.class, "getRecentList");
	}

	public PersonList getMemberSearchList(String action, String criteria, int limit) throws Exception {
		// limit is sent as decimal text, e.g. 25 as "25".
		return call(PersonList.class, "getMemberSearchList", "action", action, "criteria", criteria,
				"limit", String.valueOf(limit));
	}

	public int syncContacts(ArrayList<ContactObject> contacts, Context context) throws Exception {
		Integer result = call(Integer.class, "syncContacts", "contacts", gson.toJson(contacts));
		// A missing count reads as 0.
		return result == null ? 0 : result.intValue();
	}

	// ---------------------------------------------------------------- settings

	public Settings getSettings() throws Exception {
		return call(Settings.class, "getSettings");
	}

	public String setSettings(Settings settings) throws Exception {
		return call(String.class, "setSettings", "settings", gson.toJson(settings));
	}

	public void setSettingsM(Settings settings, ArrayList<Settings> categories) throws Exception {
		// The answer is discarded; only an exception signals failure.
		post("setSettingsM", "settings", gson.toJson(settings), "categories", gson.toJson(categories));
	}

	public EmailSmsTemplates getEmailAndSMSTemplates() throws Exception {
		return call(EmailSmsTemplates.class, "getEmailAndSMSTemplates");
	}

	// ---------------------------------------------------------------- cards

	public ArrayList<Card> getUserCards(String userId) throws Exception {
		return call(new TypeToken<ArrayList<Card>>() {}.getType(), "getUserCards", "userId", userId);
	}

	public Card linkNewCard(String userId, String cardNo, String ccv, String type, String issuer, String expiryDate,
			String zipcode) throws Exception {
		return call(Card.class, "linkNewCard", "userId", userId, "cardNo", cardNo, "ccv", ccv, "type", type,
				"issuer", issuer, "expiryDate", expiryDate, "zipcode", zipcode);
	}

	public List<CreditCard> listAllCardsForUser() throws Exception {
		List<CreditCard> cards = call(new TypeToken<ArrayList<CreditCard>>() {}.getType(), "listAllCardsForUser");
		// Never null: an empty answer becomes an empty list.
		return cards == null ? new ArrayList<CreditCard>() : cards;
	}

	public String setPayTransactionSource(String cardId) throws Exception {
		return call(String.class, "setPayTransactionSource", "cardId", cardId);
	}

	public String getPayTransactionSource() throws Exception {
		return call(String.class, "getPayTransactionSource");
	}

	// ---------------------------------------------------------------- notices

	public NotificationList listNotices() throws Exception {
		return call(NotificationList.class, "listNotices");
	}

	public String deleteJoinNowNotifications(String notificationId) throws Exception {
		return call(String.class, "deleteJoinNowNotifications", "notificationId", notificationId);
	}

	// ---------------------------------------------------------------- wire

	/** Posts the method and maps the JSON answer onto the given type. */
	private <T> T call(Type type, String method, String... params) throws Exception {
		// Decodes the body as UTF-8 before parsing. Gson gives null for an empty body, which is
		// why several callers guard against null. Malformed JSON throws Gson's parse exception.
		return gson.fromJson(new String(post(method, params), "UTF-8"), type);
	}

	/**
	 * Posts baseUrl + method with the name/value pairs in params, the device id and the session id.
	 * Returns the body of a 200 answer; any other status throws the body text.
	 */
	private byte[] post(String method, String... params) throws Exception {
		// Fields are added in order: deviceId first, then sessionId when set, then the pairs as
		// given. For example, params ("uid","ann","password","a b") with device D and no session
		// give deviceId=D&uid=ann&password=a+b.
		StringBuilder form = new StringBuilder();
		addParam(form, "deviceId", deviceId);
		if (sessionId != null) {
			addParam(form, "sessionId", sessionId);
		}
		// Steps by two over name/value pairs; the i + 1 bound stops at the last full pair, so an
		// unpaired trailing name is dropped instead of reading past the array.
		for (int i = 0; i + 1 < params.length; i += 2) {
			addParam(form, params[i], params[i + 1]);
		}
		// Encoded once up front; these bytes are exactly what is written to the connection.
		byte[] body = form.toString().getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + method).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// Required before getOutputStream can be used to send the form body.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			}
			finally {
				// Closed in finally, so the stream is released even when the write fails.
				out.close();
			}
			// Blocks until the server answers or a timeout ends the wait.
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				// The error stream can be null, which readAll turns into empty text. The trimmed
				// text becomes the message, or the status alone when it is empty, e.g. status 500
				// with no body gives "HTTP 500".
				String message = new String(readAll(connection.getErrorStream()), "UTF-8").trim();
				throw new Exception(message.length() > 0 ? message : "HTTP " + status);
			}
			// Reads the whole body into memory before the connection is closed.
			return readAll(connection.getInputStream());
		}
		finally {
			// Runs on every path, including after the thrown error.
			connection.disconnect();
		}
	}

	/** Fetches the bytes at url with GET; any status but 200 throws. */
	private byte[] get(String url) throws Exception {
		// No form, device id or session: a plain request with the default GET method.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				// The message names the status and the URL, e.g. "HTTP 404 " followed by the
				// address.
				throw new Exception("HTTP " + status + " " + url);
			}
			return readAll(connection.getInputStream());
		}
		finally {
			connection.disconnect();
		}
	}

	private static void addParam(StringBuilder form, String name, String value) throws Exception {
		// An '&' goes only between pairs, never before the first.
		if (form.length() > 0) {
			form.append('&');
		}
		// Name and value are both URL-encoded as UTF-8, so a space becomes '+' and '&' becomes
		// %26; a null value is sent as an empty one.
		form.append(URLEncoder.encode(name, "UTF-8")).append('=')
				.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A null stream, which getErrorStream can return, yields an empty array instead of
		// throwing.
		if (in == null) {
			return bytes.toByteArray();
		}
		try {
			// Reads in 8 KB chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
		}
		finally {
			// The stream is closed even when a read fails.
			in.close();
		}
		return bytes.toByteArray();
	}

	private static Bitmap decode(byte[] data) {
		// data is never null here, because readAll always returns an array. decodeByteArray
		// returns null for bytes it can't decode, including an empty array.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private Resources resources() {
		// Null when no App was given, in which case the drawables are built with null resources.
		return app == null ? null : app.getResources();
	}
}
