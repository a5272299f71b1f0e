/*
 * A bound Android service that carries out the app's web-service requests for its screens. Each
 * public method builds a private subclass of MTask, an AsyncTask that may show a progress dialog,
 * calls Utils on a worker thread and then, on the UI thread, passes the result to one of the
 * listener interfaces declared here. MTask.onPostExecute is the shared error path: it dismisses
 * the dialog and shows the stored exception as an alert. When that exception reports an expired
 * session, it signs in again with the saved credentials and runs the task's work a second time.
 * State is split between this service (cached transactions, logos, bank, queued photos, last
 * username) and the App object (member, location, Utils, merchant lists). A login or autologin
 * must therefore succeed before any task that reads loggedInMember.
 */
package com.android.cashww.icard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.android.cashww.icard.helpers.Helper;
import com.android.cashww.icard.helpers.UserLocationListener;
import com.android.cashww.icard.objects.Contact;
import com.android.cashww.icard.objects.ContactObject;
import com.android.cashww.icard.utils.Genutils;
import com.android.cashww.icard.webservice.Bank;
import com.android.cashww.icard.webservice.BigDeal;
import com.android.cashww.icard.webservice.BuyGiftCard;
import com.android.cashww.icard.webservice.BuyGiftCardRequest;
import com.android.cashww.icard.webservice.Card;
import com.android.cashww.icard.webservice.Coupon;
import com.android.cashww.icard.webservice.CouponList;
import com.android.cashww.icard.webservice.CouponListItem;
import com.android.cashww.icard.webservice.CreditCard;
import com.android.cashww.icard.webservice.EmailSmsTemplates;
import com.android.cashww.icard.webservice.GiftCard;
import com.android.cashww.icard.webservice.GiftCardList;
import com.android.cashww.icard.webservice.GiftCardTemplates;
import com.android.cashww.icard.webservice.ICardObserver;
import com.android.cashww.icard.webservice.MapTransaction;
import com.android.cashww.icard.webservice.Member;
import com.android.cashww.icard.webservice.Merchant;
import com.android.cashww.icard.webservice.MerchantDetails;
import com.android.cashww.icard.webservice.MoneyRequestList;
import com.android.cashww.icard.webservice.NotificationList;
import com.android.cashww.icard.webservice.NotificationListItem;
import com.android.cashww.icard.webservice.PendingTransaction;
import com.android.cashww.icard.webservice.PersonList;
import com.android.cashww.icard.webservice.PersonListItem;
import com.android.cashww.icard.webservice.HintQuestion;
import com.android.cashww.icard.webservice.SendGiftCard;
import com.android.cashww.icard.webservice.Settings;
import com.android.cashww.icard.webservice.Transaction;
import com.android.cashww.icard.webservice.TransactionList;
import com.android.cashww.icard.webservice.TransactionListItem;
import com.android.cashww.icard.webservice.Utils;
import com.android.cashww.icard.webservice.ValidationResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.branoren.cashww.cashicard.R;

/**
 * Activities bind to this service and reach it through ICardMyBinder. Every request method starts
 * a task and returns at once, so results arrive only through listener callbacks, alerts or
 * messages on the UI thread, never as return values. The exceptions are requestSession, getImage
 * and updateUserLocation(String).
 */
public class ICardDataProvider extends Service {

    /**
     * Transaction type that makes sendOrRequestBalance word its progress text as a send ("Sending
     * ... to ..."). Any other type is worded as a request ("Requesting ... from ...").
     */
    private static final String SEND_TRANSACTION = "MEMBER_TO_MEMBER_DEBIT";
    /**
     * Named result codes used by GetMerchantBasedOnDisplayIdTask and RegistrationTask. The other
     * tasks return the same values 1, 0 and -1 as plain literals, with the same meaning: data, no
     * data, exception.
     */
    private static final int FAILURE = 0;
    private static final int SUCCESS = 1;
    private static final int OTHER_EXCEPTION = -1;
    /**
     * Server replies compared in AddSayNameMerchantTask. ADDED ("1") maps to result 1 and ALREADY
     * ("2") maps to result 0. Any other reply, or an exception, maps to -1 and the failure
     * message.
     */
    private static final String ALREADY_SAYNAME_MERCHANT = "2";

    private static final String ADDED_SAYNAME_MERCHANT = "1";
    /**
     * Web-service client shared with the App. It can still be null after onCreate if the App had
     * none. In that case the first MTask built with a context creates it through setUtilsWhenNull,
     * before any doInBackground reads it.
     */
    private Utils utils;
    /**
     * Photos queued for the next transaction, in the order they were added.
     * SendTransactionPhotoTask uploads them and clears them. The field stays null until the first
     * addTransactionPhoto.
     */
    private ArrayList<byte[]> transactionPhotos = null;
    /**
     * A single photo slot. addRegistrationPhoto, setTransactionPhoto and getTransactionPhoto all
     * read or write this one field, so the last writer wins.
     */
    private byte[] registrationPhoto = null;
    /**
     * Cache of every transaction row listed so far, keyed by its numeric id. Both the
     * wallet-history and card-history tasks fill it, getTransaction reads it, and CardHistoryTask
     * uses its size to tell a first empty page from a last one. Rows build up across pages until
     * clearTransactions empties it.
     */
    private HashMap<Integer, TransactionListItem> transactions;
    private App mApp;
    /**
     * Username passed to the latest LoginTask. autologin, the session retry in MTask and
     * requestSession use it before falling back to the uid stored in ICardPreferences.
     */
    private String uid = null;
    private ScheduledExecutorService scheduler;

    /**
     * Numeric transaction status values. The accept, tip and reject tasks compare the server's
     * status as strings: "10", "50", "60", "70" and "99" are the decimal forms of ACCEPTED,
     * REJECTED, TIMEOUT, INVALID_TOKEN and CANCELLED.
     */
    public static final int NEW = 1;
    public static final int ACCEPTED = 10;
    public static final int REJECTED = 50;
    public static final int TIMEOUT = 60;
    public static final int INVALID_TOKEN = 70;
    public static final int CANCELLED = 99;
    public static final int WAIT_FOR_NEW_USER = 4;
    public static final int INSUFFICIENT_BALANCE = 80;

    /**
     * Local copy of the App's member. It is set together with the App's on login and on
     * re-authentication and cleared on logout. Tasks that move money write the new balance into
     * it, so they need a signed-in member when they finish.
     */
    private Member loggedInMember = null;
    /**
     * Logos of pending transactions keyed by public nickname. GetPendingTransTask builds the map
     * lazily, and it lives as long as the service, so each nickname's logo is fetched at most
     * once.
     */
    private HashMap<String, Drawable> transactionLogos;
    /**
     * Bank details from the latest GetBankDetailsTask, kept after the listener has been called.
     */
    private Bank bank = null;

    /**
     * Builds the Utils client from the device id reported by TelephonyManager and the App, and
     * stores it on the App. Later tasks, and onCreate of a new service instance, then pick up the
     * same client instead of building another.
     */
    private void setUtilsWhenNull() {
        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String mDeviceId = tManager.getDeviceId();

        utils = new Utils("https://payments.example/app/", mDeviceId, mApp);
        mApp.setUtils(utils);
    }

    /**
     * Returns a new empty list when nothing is queued. That list is not stored in the field, so
     * adding to it does not queue a photo; only addTransactionPhoto does that.
     */
    public ArrayList<byte[]> getTransactionPhotos() {
        if( transactionPhotos == null ) {
            return new ArrayList< byte[] >();
        }
        else {
            return transactionPhotos;
        }
    }

    public void setTransactionPhotos(
            ArrayList<byte[]> transactionPhotos) {
        this.transactionPhotos = transactionPhotos;
    }

    /**
     * The queue is created on first use. Photos keep their insertion order, which is also the
     * upload order in SendTransactionPhotoTask.
     */
    public void addTransactionPhoto( byte[] photo ) {
        if( transactionPhotos == null ) {
            transactionPhotos = new ArrayList< byte[] >();
        }
        this.transactionPhotos.add( photo );
    }

    /**
     * Returns the slot written by addRegistrationPhoto and setTransactionPhoto. It does not read
     * the transactionPhotos queue.
     */
    public byte[] getTransactionPhoto() {
        return registrationPhoto;
    }

    public void setTransactionPhoto( byte[] transactionPhoto ) {
        this.registrationPhoto = transactionPhoto;
    }

    public void addRegistrationPhoto( byte[] photo ) {
        this.registrationPhoto = photo;
    }

    /**
     * Sign-in listener. Like every listener that extends only CashListener, it never gets
     * sessionHasExpired: showAlert's cast to SessionListener fails for it, and the exception is
     * swallowed.
     */
    public static interface LoginListener extends CashListener {
        void loginUser( boolean success, Member member );
    }

    /**
     * Receives true only when the server accepts the registration. A validation failure, a server
     * refusal and an exception all give false.
     */
    public static interface RegistrationListener extends CashListener {
        void registerNewUser( boolean success );
    }

    public static interface UpdateTransactionNoteListener extends CashListener {
        void updateTransactionNote( String result );
    }

    /**
     * A page with rows goes to transactions, a page without rows to nothingToLoad (or onError, see
     * CardHistoryTask), and an exception to onError. onCancel is called by the paging tasks'
     * onCancel override.
     */
    public static interface TransactionsListener extends SessionListener {
        void transactions( TransactionList transactions );
        void nothingToLoad();
        void onCancel();
        void onError();
    }

    /**
     * Receives the card list built by ListAllCardsTask, which always starts with a "Balance" entry
     * whose card id is "0".
     */
    public static interface UserCreditCardsListener  extends SessionListener {
        void userCreditCardList(List<CreditCard> creditCards);
    }

    /**
     * Base for listeners of calls that need a signed-in session. showAlert calls sessionHasExpired
     * after the user taps OK on a message containing "Session has expired" or "invalid session"
     * (in any case).
     */
    public static interface SessionListener extends CashListener {
        void sessionHasExpired();
    }

    /**
     * Runs LogoutTask. It takes no listener, so a caller learns of a failure only through the
     * alert from MTask.
     */
    public void logout( Context context ) {
        LogoutTask task = new LogoutTask( context );
        task.execute();
    }

    /**
     * Never retried on an expired session: MTask.onPostExecute excludes LogoutTask by class name,
     * so a failed logout cannot trigger a sign-in.
     */
    private class LogoutTask extends MTask {

        public LogoutTask( Context context ) {
            super( context );
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Member state is cleared before the network call, so the app counts as signed out
                // locally even when utils.logout throws. The stored credentials, however, are only
                // wiped when the call succeeds.
                mApp.setLoggedInMember( null );
                loggedInMember = null;
                utils.logout();
                // With uid and password wiped, autologin and the session retry have no credentials
                // left. They then fail with "Enter username." or "Enter password.", or through the
                // service's reply.
                ICardPreferences.savePwd( context, null );
                ICardPreferences.saveUid( context, null );
            }
            catch( Exception ex ) {
                // Common pattern in every task: only a non-empty message becomes this.ex. An
                // exception with a null or empty message leaves ex null, so the failure shows no
                // alert and only the result code reports it.
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Logout Failed.\n" + error );
                }
                ex.printStackTrace();
                return 0;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Base class of every task here. The String parameters are unused, the result is an integer
     * code, and ex carries the error to show. Subclasses that call super.onPostExecute get the
     * dialog dismissal, the error alert and the session retry. Subclasses that skip it show no
     * MTask alert and are never retried.
     */
    private abstract class MTask extends AsyncTask<String, String, Integer>
            implements android.content.DialogInterface.OnCancelListener {
        /**
         * Only the constructors that take a context create this dialog. The no-argument
         * constructor leaves it null, so those tasks never show a dialog.
         */
        ProgressDialog mDialog = null;
        CashListener mListener;
        /**
         * Set by doInBackground on failure and read by onPostExecute, which turns it into an alert
         * or a session retry.
         */
        Exception ex = null;
        /**
         * A subclass sets this false in its constructor to skip showing the dialog its super
         * constructor still created.
         */
        boolean showProgress = true;
        /**
         * Must be true for the session retry in onPostExecute to run.
         */
        boolean tryAgain = true;
        Context context;

        /**
         * Leaves context, dialog and utils untouched. A subclass that wants an error alert must
         * set context itself, as the two paging tasks do. Utils is not ensured here either.
         */
        public MTask() {}

        /**
         * Builds a dialog that cannot be cancelled, so the dialog's onCancel never fires for tasks
         * built this way. It also makes sure utils exists before doInBackground dereferences it on
         * the worker thread.
         */
        public MTask( Context context ) {
            this.context = context;
            showProgress = true;
            try {
                mDialog = new ProgressDialog( context );
                mDialog.setCancelable( false );
                mDialog.setOnCancelListener( this );
                mDialog.setMessage( "Please wait..." );
                if(utils == null){
                    setUtilsWhenNull();
                }
            }
            catch( Exception ex ) {
                ex.printStackTrace();
            }
        }

        /**
         * Same as the single-argument form, but the message is placed before the wait text. For
         * example, "Loading bank details." is shown as "Loading bank details.\nPlease wait...".
         */
        public MTask( Context context, String msg ) {
            this.context = context;
            showProgress = true;
            try {
                mDialog = new ProgressDialog( context );
                mDialog.setCancelable( false );
                mDialog.setOnCancelListener( this );
                mDialog.setMessage( msg + "\nPlease wait..." );
                if(utils == null){
                    setUtilsWhenNull();
                }
            }
            catch( Exception ex ) {
                ex.printStackTrace();
            }
        }

        /**
         * Uses msg as the whole dialog text and lets the caller choose whether back-press may
         * cancel it. With canCancel true, cancelling the dialog runs this task's onCancel.
         */
        public MTask( Context context, String msg, boolean canCancel ) {
            this.context = context;
            showProgress = true;
            try {
                mDialog = new ProgressDialog( context );
                mDialog.setCancelable( canCancel );
                mDialog.setOnCancelListener( this );
                mDialog.setMessage( msg );
                if(utils == null){
                    setUtilsWhenNull();
                }
            }
            catch( Exception ex ) {
                ex.printStackTrace();
            }
        }

        /**
         * Runs on the UI thread before doInBackground. Showing the dialog can throw when the
         * context can no longer host a window; the catch logs it and the task still runs.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if( showProgress ) {
                    if(mDialog != null){
                        mDialog.show();
                    }
                }
            }
            catch( Exception ex ){
                ex.printStackTrace();
            }
        }

        /**
         * Shared completion step. Subclasses call it before their own dispatch, and the retry
         * finishes asynchronously. So for a retried task, the subclass code after super runs first
         * with the failed result, and again later with the retried one.
         */
        @Override
        protected void onPostExecute( Integer result ) {
            if( ex != null ) {
                // an expired session is re-authenticated once with the stored credentials, then the task is retried
                if( ex.getMessage() != null &&
                        (ex.getMessage().contains("Session has expired") ||
                                ex.getMessage().contains("Authentication failed")) &&
                        !getClass().getName().equals( LoginTask.class.getName() ) &&
                        !getClass().getName().equals( LogoutTask.class.getName() ) &&
                        tryAgain ) {
                    // Re-authentication sends a location. getLocation only sets the App's location
                    // from a cached fix, so the location can still be null here and is sent as it
                    // is.
                    if( mApp.getMyLocation() == null ) {
                        getLocation();
                    }
                    // Kept so the retry's completion can tell whether the rerun of doInBackground
                    // put a new exception into ex.
                    final Exception expired = ex;
                    // signing in again and the retry are network calls, so they run off the UI thread
                    new AsyncTask<Void, Void, Integer>() {
                        Exception failure = null;

                        @Override
                        protected Integer doInBackground( Void... none ) {
                            try {
                                // Same credential choice as autologin: the username from the last
                                // LoginTask, otherwise the stored uid, together with the stored
                                // password.
                                String mUsername = uid == null ? ICardPreferences.getUid( context ) : uid;
                                String mPassword = ICardPreferences.getPwd( context );
                                Location location = mApp.getMyLocation();

                                mApp.setLoggedInMember( utils.authenticateMember(context, mUsername, mPassword, location ) );
                                loggedInMember = mApp.getLoggedInMember();
                                // Sets the new member's barcode to a QR image of its member id,
                                // fetched from the chart service. This runs on the worker thread.
                                loggedInMember.setBarcode( Helper.drawableFromUrl( "https://chart.googleapis.com/chart?chs=300x300&cht=qr&chl=" + mApp.getLoggedInMember().getMemberId() ) );
                                // Reruns the original task's work on this worker thread. It writes
                                // the task's own result fields and may set MTask.this.ex to a new
                                // exception.
                                return MTask.this.doInBackground();
                            }
                            catch( Exception e ) {
                                failure = e;
                                return 0;
                            }
                        }

                        @Override
                        protected void onPostExecute( Integer res ) {
                            try {
                                // A failed re-authentication, including a null member from
                                // authenticateMember, is rethrown here, so the outer catch shows
                                // the sign-in prompt.
                                if( failure != null ) {
                                    throw failure;
                                }
                                try {
                                    if(mDialog != null){
                                        mDialog.dismiss();
                                    }
                                    // Nulling the dialog makes every later dismiss check, in this
                                    // class and in subclasses, do nothing.
                                    mDialog = null;
                                }
                                catch( Exception ex ){
                                    ex.printStackTrace();
                                }
                                catch( Throwable t ) {
                                }
                                // a retry that fails shows its own error; else the task answers its result as it would have
                                if( ex != expired ) {
                                    showAlert( context, ex, mListener );
                                }
                                else {
                                    // Clearing ex first makes the nested call take the
                                    // no-exception path: it dismisses the dialog, shows nothing
                                    // and lets the subclass dispatch res. This path is also taken
                                    // when the rerun failed with an empty message, because ex then
                                    // still holds expired.
                                    ex = null;
                                    MTask.this.onPostExecute( res );
                                }
                            }
                            catch( Exception ex ) {
                                try {
                                    if(mDialog != null){
                                        mDialog.dismiss();
                                    }
                                    mDialog = null;
                                }
                                catch( Exception  e ){
                                    e.printStackTrace();
                                }
                                catch( Throwable t ) {
                                }
                                // The text contains "Invalid session", so tapping OK reaches
                                // sessionHasExpired when the listener is a SessionListener.
                                MTask.this.ex = new Exception("Invalid session.\nPlease sign in." );
                                showAlert( context, MTask.this.ex, mListener );
                            }
                        }
                    }.execute();
                }
                else {
                    try {
                        if(mDialog != null){
                            mDialog.dismiss();
                        }
                        mDialog = null;
                    }
                    catch( Exception ex ){
                        ex.printStackTrace();
                    }
                    catch( Throwable t ) {
                    }
                    // Shows every non-session error as it is. Session errors from LoginTask or
                    // LogoutTask, or with tryAgain false, are also shown here.
                    showAlert( context, this.ex, mListener );
                }
            }
            else {
                try {
                    if(mDialog != null){
                        mDialog.dismiss();
                    }
                    mDialog = null;
                }
                catch( Exception ex ){
                    ex.printStackTrace();
                }
                catch( Throwable t ) {
                }
                // ex is null on this path, so showAlert returns without a dialog: its first use of
                // ex throws inside its own try block.
                showAlert(context, this.ex, mListener);
            }
            // AsyncTask's own onPostExecute is empty. Subclasses still reach this point after the
            // dialog and alert work above.
            super.onPostExecute( result );
        }

        /**
         * Called when a cancelable dialog is cancelled. It invokes the AsyncTask onCancelled hook
         * directly; it does not stop doInBackground, and the result is still delivered.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancelled();
        }
    }

    /**
     * Picks the alert text: an UnknownHostException gives a connection hint, a null message gives
     * a generic line, and anything else shows the message itself. Any failure while building or
     * showing the dialog is swallowed, including a null ex or a context that cannot host a window.
     */
    private void showAlert(Context context, final Exception ex, final CashListener listener) {
        try {
            String message = null;
            // Compared by exact class, so a subclass of UnknownHostException shows its own message
            // instead of the connection hint.
            if( ex.getClass().equals(UnknownHostException.class) ) {
                message = "Check your internet connection!";
            }
            else if( ex.getMessage() == null ) {
                message = "Sorry, error occured.";
            }
            else {
                message = ex.getMessage();
            }
            final AlertDialog alert = new AlertDialog.Builder(context).create();
            alert.setTitle( null );
            alert.setMessage( message );
            final String message_ = message;
            alert.setButton("OK",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alert.dismiss();
                    // Reached by "Session has expired" (a failed autologin or a server reply) and
                    // by "Invalid session" (a failed retry). For listeners that are not a
                    // SessionListener, the cast throws and the exception is swallowed, so only the
                    // alert closes.
                    if( message_.contains("Session has expired") ||
                            message_.toLowerCase().contains("invalid session") ){
                        try {
                            ((SessionListener)listener).sessionHasExpired();
                        }
                        catch( Exception ex ) {}
                    }
                }
            });
            alert.show();
        }
        catch( Exception e ) {}
    }

    /**
     * Returned from onBind so that bound clients in the same process can call this service's
     * methods directly.
     */
    public class ICardMyBinder extends Binder {
        public ICardDataProvider getService() {
            return ICardDataProvider.this;
        }
    }

    private final IBinder mBinder = new ICardMyBinder();

    /**
     * Every bind returns the same binder instance, so all clients share one service object and its
     * cached state.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    /**
     * Takes the shared App and its Utils. Utils may still be null here; MTask constructors build
     * it lazily in that case.
     */
    @Override
    public void onCreate() {
        mApp = (App)getApplication();
        utils = mApp.getUtils();
    }

    /**
     * Reads the App's member rather than loggedInMember. Login, logout and re-authentication set
     * both together.
     */
    public Member getLoggedInMember() {
        return mApp.getLoggedInMember();
    }

    /**
     * Explicit sign-in with the given credentials. Unlike autologin, its failure messages start
     * with "Sign In Failed.".
     */
    public void login( Context context, String username, String password, LoginListener listener  ) {
        LoginTask task = new LoginTask( context, username, password, listener, false );
        task.execute();
    }

    /**
     * Registers the UserLocationListener with the best enabled provider for coarse accuracy, then
     * sets the App's location from a cached last fix if there is one. It returns at once. With no
     * cached fix, or with no enabled provider, the App's location is left unchanged here.
     */
    public void getLocation() {

        Log.v("", "Get Location");
        UserLocationListener locationListener = new UserLocationListener(mApp, ICardDataProvider.this);
        try {
            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Both provider states are read once, before updates are requested, and decide which
            // cached fix is used below.
            boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            Log.d("enabled", "gps:" + gps_enabled + " n/w:" + network_enabled);

            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            // With enabledOnly set to true, getBestProvider returns only an enabled provider. When
            // none is enabled it returns null, the update request below throws, and the catch logs
            // it.
            String provider = lm.getBestProvider(criteria, true);
            // minTime is in milliseconds and minDistance in metres, so updates may come as often
            // as every 35 ms or every metre of movement.
            long minTime = 35;
            float minDistance = 1;
            lm.requestLocationUpdates(provider, minTime, minDistance, locationListener);
            // With GPS on, the cached fix comes from the chosen best provider, which need not be
            // GPS. The network provider is read by name only when GPS is off.
            if(gps_enabled){
                Location gps_loc = lm.getLastKnownLocation(provider);
                if(gps_loc != null){
                    gps_loc.setLatitude(gps_loc.getLatitude());
                    gps_loc.setLongitude(gps_loc.getLongitude());
                    mApp.setMyLocation(gps_loc);
                }
            }
            else if (network_enabled) {
                Location net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if(net_loc != null){
                    net_loc.setLatitude(net_loc.getLatitude());
                    net_loc.setLongitude(net_loc.getLongitude());
                    mApp.setMyLocation(net_loc);
                    Log.i("Network Location", "Location 1######");
                    Log.d("location-n/w",net_loc.getLatitude() + " " + net_loc.getLongitude());
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            android.util.Log.e("App", "could not get user location");
        }
    }

    /**
     * Signs in again with the saved password and the last username, for example when the app
     * starts again. Its failure text starts with "Session has expired.". LoginListener is not a
     * SessionListener, so the OK button only closes that alert.
     */
    public void autologin( Context context, LoginListener listener ) {
        LoginTask task = new LoginTask( context, uid == null ? ICardPreferences.getUid( context ) : uid,
                ICardPreferences.getPwd( context ), listener, true );
        task.execute();
    }

    /**
     * Excluded from the session retry by class name, so a failed sign-in never leads to another
     * sign-in attempt.
     */
    private class LoginTask extends MTask {

        private String mUsername;
        private String mPassword;

        private boolean autologin;
        private Context context;

        public LoginTask( Context context, String username, String password, LoginListener listener, boolean autologin ) {
            super( context );
            this.mUsername = username;
            this.mPassword = password;
            this.mListener = listener;
            this.autologin = autologin;
            this.context = context;
            // The username is recorded before the attempt. A later autologin or retry uses it even
            // if this sign-in fails, while the stored password only changes after a success.
            ICardDataProvider.this.uid = username;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Any member still signed in is logged out first. Errors there are ignored, so a
                // broken earlier session cannot block the new sign-in.
                if( mApp.getLoggedInMember() != null ) {
                    try {
                        mApp.setLoggedInMember(null);
                        loggedInMember = null;
                        utils.logout();
                    }
                    catch( Exception ex ) {}
                }
                // Checks run on the worker thread and report through ex. For example, an empty
                // username gives the alert "Sign In Failed.\nEnter username.", or "Session has
                // expired.\nAuto Sign In Failed.\nEnter username." for autologin.
                if( mUsername==null || mUsername.length() <= 0 ) {
                    throw new Exception("Enter username.");
                }
                if( mPassword == null || mPassword.length() <= 0 ) {
                    throw new Exception("Enter password.");
                }
                Log.i(":::::::Password::::::::::", "SHA2 result received");
                if( mApp.getMyLocation() == null ) {
                    getLocation();
                }
                Location location = mApp.getMyLocation();
                // Falls back to the App's client if this service never built one, because
                // LoginTask runs before most other tasks.
                if(utils == null ){
                    utils = mApp.getUtils();
                }
                // Sets the App's member and the local field together. Later tasks read
                // loggedInMember to update the balance.
                mApp.setLoggedInMember(utils.authenticateMember(context, mUsername, mPassword, location));
                loggedInMember = mApp.getLoggedInMember();
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    if(autologin){
                        this.ex = new Exception("Session has expired.\nAuto Sign In Failed.\n" + error );
                    }
                    else {
                        this.ex = new Exception( "Sign In Failed.\n" + error );
                    }
                }
                ex.printStackTrace();
                return 0;
            }
            return 1;
        }

        /**
         * super runs first, so any failure alert appears before this point. loginUser is called
         * only when doInBackground returned 1, with success false when the service returned no
         * member.
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if( result == 1 ) {
                ((LoginListener)mListener).loginUser( loggedInMember == null ? false : true, loggedInMember );
                // save credentials for auto login...
                ICardPreferences.saveUid( context, mUsername );
                // Both credentials are saved only after a run that returned 1, so a failed attempt
                // keeps the password from the last good sign-in.
                ICardPreferences.savePwd( context, mPassword );
            }
        }
    }

    /**
     * Runs synchronously and makes network calls on the caller's thread. On success, only the
     * balance is copied into loggedInMember. Any failure, including a null reply, leads to a full
     * re-authentication with the stored credentials, whose own failure is only logged.
     */
    public void requestSession( Context context ) {
        try {
            Member member = utils.requestSession();
            if(loggedInMember!=null){
                loggedInMember.setBalance(member.getBalance());
            }
        }
        catch( Exception ex ) {
            try {
                if( mApp.getMyLocation() == null ) {
                    getLocation();
                }
                Location location = mApp.getMyLocation();
                // The service itself is the context for reading preferences; the caller's context
                // goes only to authenticateMember.
                mApp.setLoggedInMember(
                        utils.authenticateMember(context, (uid == null ? ICardPreferences.getUid( this ) : uid) ,
                                ICardPreferences.getPwd( this ) , location ));
                loggedInMember = mApp.getLoggedInMember();
                ex.printStackTrace();
            }
            catch( Exception ex1 ) {
                ex1.printStackTrace();
            }
        }
    }

    /**
     * Uploads every queued photo for one transaction id and empties the queue on success. With no
     * queue it reports success without uploading anything.
     */
    private class SendTransactionPhotoTask extends MTask {
        String transId;

        public SendTransactionPhotoTask( Context context, String transactionId, TransactionPhotosListener listener ) {
            super( context );
            transId = transactionId;
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                if( transactionPhotos != null ) {
                    // Sends one photo per request, in queue order. If one upload fails, the
                    // earlier ones are already sent but the whole queue stays, so running the task
                    // again resends them.
                    for( int i=0; i<transactionPhotos.size(); i++ ) {
                        utils.uploadImage( "addtransactionimage", transactionPhotos.get(i), transId );
                    }
                    return 1;
                }
            }
            catch( Exception ex ) {
                this.ex = ex;
                ex.printStackTrace();
                return 0;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if( result == 1 ) {
                // Clearing the queue after success keeps the next transaction from sending these
                // photos again.
                if( transactionPhotos != null ) {
                    transactionPhotos.clear();
                }
                ((TransactionPhotosListener)mListener).sendPhoto();
            }
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }
    }

    /**
     * The listener's sendPhoto is called only when every queued photo was uploaded, or when there
     * were none.
     */
    public void sendTransactionPhoto( Context context, String transactionId, TransactionPhotosListener listener ) {
        SendTransactionPhotoTask task = new SendTransactionPhotoTask( context, transactionId, listener );
        task.execute();
    }

    public static interface TransactionPhotosListener extends SessionListener {
        void sendPhoto();
    }

    /**
     * Looks up a merchant by display id. SUCCESS gives getMerchant, FAILURE shows the no-merchant
     * message, and anything else shows the try-again message.
     */
    public void getMerchantBasedOnDisplayId(Context context, final String displayId, IMerchantBasedOnDisplayIdListener displayIdListener) {
        GetMerchantBasedOnDisplayIdTask task = new GetMerchantBasedOnDisplayIdTask(context, displayIdListener);
        task.execute(displayId);
    }

    private class GetMerchantBasedOnDisplayIdTask extends MTask{

        private PersonListItem merchant;

        public GetMerchantBasedOnDisplayIdTask(Context context, IMerchantBasedOnDisplayIdListener displayIdListener) {
            super(context);
            mListener = displayIdListener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // The id travels as the execute argument instead of a field, unlike the other
                // tasks in this class.
                String displayId = params[0];
                // Uses the App's Utils, not this service's field.
                merchant = mApp.getUtils().getMerchantBasedOnDisplayID(displayId);

                if(merchant != null){
                    // Only the exact result "SUCCESS" counts. A null result throws here and ends
                    // as OTHER_EXCEPTION.
                    if(merchant.getResult().equals("SUCCESS")){
                        return SUCCESS;
                    }else{
                        return FAILURE;
                    }
                }
                else{
                    // A null reply from utils is handled like an exception: it shows the try-again
                    // message.
                    return OTHER_EXCEPTION;
                }
            } catch (Exception ex) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Get Merchant Based On Display Id Failed.\n" + error );
                }
                ex.printStackTrace();
                return OTHER_EXCEPTION;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (result == SUCCESS) {
                ((IMerchantBasedOnDisplayIdListener) mListener).getMerchant(merchant);
            } else if(result == FAILURE){ //failed, because no merchants found
                showMessageToUser(context, context.getString(R.string.no_merchant));
            } else{
                showMessageToUser(context, "Request could not be completed. Please try again.");
            }
            if(mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
        }
    }

    /**
     * Receives the merchant only when the lookup result is "SUCCESS"; every other outcome shows a
     * message instead.
     */
    public static interface IMerchantBasedOnDisplayIdListener extends SessionListener {
        void getMerchant( PersonListItem merchant );
    }

    /**
     * Fetches one page of wallet history, newest finishdate first. A null count or offset means 10
     * or 0, so getTransactions(c, null, null, l) returns the first ten rows.
     */
    public void getTransactions( Context context, final Integer count, final Integer offset,
                                 TransactionsListener listener ) {
        GetTransactionsTask task = new GetTransactionsTask( context, count, offset, listener );
        task.execute();
    }

    private class GetTransactionsTask extends MTask {
        private TransactionList transactionsList;
        String mCount, mOffset;
        public GetTransactionsTask( Context context, Integer count, Integer offset, TransactionsListener listener ) {
            super();
            // no progress dialog for a page, but the context for the error alert
            this.context = context;
            this.mListener = listener;
            mCount = count == null ? "10" : count.toString();
            mOffset = offset == null ? "0" : offset.toString();
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Rows are also cached in transactions by id, so getTransaction can later return
                // any row from any page already loaded.
                transactionsList = utils.listTransactions( mCount, mOffset, "DESC", "finishdate" );
                if( transactions == null ) {
                    transactions = new HashMap< Integer, TransactionListItem >();
                }
                if( transactionsList!=null && transactionsList.getItems() != null ) {
                    for( TransactionListItem item : transactionsList.getItems() ) {
                        // Ids must parse as integers. A non-numeric id throws and the whole page
                        // ends as -1 and onError.
                        transactions.put( Integer.parseInt(item.getId()), item );
                    }
                }
                // Gives 1 only for a page with rows. For example, an offset past the last row
                // returns an empty page, which gives 0 and nothingToLoad.
                return transactionsList != null && transactionsList.getItems().size() > 0 ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Wallet Transactions Fetching Failed.\n" + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // After super's shared handling, the listener hears exactly one of the three outcomes
            // for this run.
            super.onPostExecute(result);
            if( result == 1 ) {
                ((TransactionsListener)mListener).transactions( transactionsList );
            }else if(result == 0){
                ((TransactionsListener)mListener).nothingToLoad();
            }else{
                ((TransactionsListener)mListener).onError();
            }
        }

        public void onCancel(DialogInterface dialog) {
            ((TransactionsListener)mListener).onCancel();
            super.onCancelled();
        };
    }

    /**
     * Same paging defaults as getTransactions, for the history of a single card.
     */
    public void getCardHistory( Context context, String cardId, Integer count, Integer offset,
                                TransactionsListener listener ) {
        CardHistoryTask task = new CardHistoryTask( context, cardId, count, offset, listener );
        task.execute();
    }

    /**
     * Pages one card's history into the same shared cache as the wallet history.
     */
    private class CardHistoryTask extends MTask {
        TransactionList transactionsList = new TransactionList();
        String cardId;
        String mCount, mOffset;

        public CardHistoryTask( Context context, String cardId, Integer count, Integer offset, TransactionsListener listener ) {
            super();
            // no progress dialog for a page, but the context for the error alert
            this.context = context;
            this.mListener = listener;
            this.cardId = cardId;
            mCount = count == null ? "10" : count.toString();
            mOffset = offset == null ? "0" : offset.toString();
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                transactionsList = utils.getCardHistory( cardId, mCount, mOffset );
                if( transactions == null ) {
                    transactions = new HashMap< Integer, TransactionListItem >();
                }
                if( transactionsList!=null && transactionsList.getItems() != null ) {
                    for( TransactionListItem item : transactionsList.getItems() ) {
                        transactions.put( Integer.parseInt(item.getId()), item );
                    }
                    // Unlike the wallet page, a present but empty item list counts as 1 here, so
                    // transactions may be called with no rows.
                    return 1;
                }
                return 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Card History Fetching Failed.\n" + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if( result == 1 ) {
                ((TransactionsListener)mListener).transactions( transactionsList );
            }else if(result == 0){
                // Uses the shared cache to tell the cases apart. If nothing is cached yet, this is
                // onError; if something is, this was a later page with no more rows. The cache
                // also holds wallet rows, so an earlier wallet fetch changes this choice.
                if( transactions.size() == 0 ) {
                    ((TransactionsListener)mListener).onError();
                }
                else {
                    ((TransactionsListener)mListener).nothingToLoad();
                }
            }else{
                ((TransactionsListener)mListener).onError();
            }
        }

        public void onCancel(DialogInterface dialog) {
            ((TransactionsListener)mListener).onCancel();
            super.onCancelled();
        };
    }

    /**
     * The listener receives the server's reply text, which is also shown as a toast.
     */
    public void updateTransactionNote( Context context, final int transId, final String notes, UpdateTransactionNoteListener listener ) {
        UpdateNotesTask task = new UpdateNotesTask( context, transId, notes, listener );
        task.execute();
    }

    /**
     * Sends new notes for a transaction id. The reply string is shown as a toast and passed to the
     * listener; an exception ends as -1 with neither.
     */
    private class UpdateNotesTask extends MTask {
        int transactionId;
        String notes;
        String updateResult = "";

        public UpdateNotesTask( Context context, int transId, String notes, UpdateTransactionNoteListener listener ) {
            super( context );
            this.transactionId = transId;
            this.notes = notes;
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                updateResult = utils.updateTransactionNotes(transactionId, notes);
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Could not update notes.\n" + error );
                }
                ex.printStackTrace();
                return -1;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if( result == 1 ) {
                Toast.makeText( context, updateResult,  Toast.LENGTH_LONG ).show();
                ((UpdateTransactionNoteListener)mListener).updateTransactionNote( updateResult );
            }
            if(mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
            if(mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
        }
    }

    /**
     * Returns null when nothing has been cached or when the id was not on any page loaded so far.
     */
    public TransactionListItem getTransaction( int transactionId ) {
        return transactions == null ? null : transactions.get( transactionId );
    }


    /**
     * Keeps the map but empties it. CardHistoryTask then treats its next empty reply as an error
     * instead of as the end of the list.
     */
    public void clearTransactions() {
        if( transactions!=null) {
            transactions.clear();
        }
    }

    public void getBankDetails( Context context, BankDetailsListener listener ) {
        GetBankDetailsTask task = new GetBankDetailsTask( context, listener );
        task.execute();
    }
    public static interface BankDetailsListener extends SessionListener {
        void bankDetails( Bank bank );
    }

    /**
     * Stores the reply in the service's bank field and passes it to the listener, which is called
     * even if the reply is null.
     */
    private class GetBankDetailsTask extends MTask {

        public GetBankDetailsTask( Context context, BankDetailsListener listener ) {
            super( context, "Loading bank details." );
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                bank = utils.getBank();
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "View Bank failed.\n" + error );
                }
                ex.printStackTrace();
                return -1;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if( result == 1 ) {
                ((BankDetailsListener)mListener).bankDetails( bank );
            }
            if(mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
        }
    }

    /**
     * Runs synchronously. When utils returns an image at once, the image is passed to the
     * listener's draw and returned. A null return draws nothing, and exceptions are logged and
     * give null.
     */
    public Drawable getImage( final Context context, final String url, final App.ImageListener listener  ) {
        Drawable image = null;
        try {
            image = utils.getImageDrawable( context, url, null, listener );
            if( image != null ) {
                listener.draw( image );
            }
        }
        catch( Exception ex ) {
            ex.printStackTrace();
        }
        return image;
    }

    /**
     * Starts RegistrationTask. The listener receives registerNewUser(true) only when the service
     * accepts the registration.
     */
    public void registration(final Context context, final String userName, final String userSurname, final String userPassword,
                             final String userPhoneNumber, final String userEmail, final String userPhotoB64, final String securityQuestion,
                             final String securityAnswer, final String secondaryEmail, final String mobile, final RegistrationListener listener) {
        System.out.println("Icard userPhotoB64:" + userPhotoB64);
        RegistrationTask task = new RegistrationTask(context, userName, userSurname, userPhoneNumber, userEmail, userPassword, userPhotoB64,
                securityQuestion, securityAnswer, secondaryEmail, mobile, listener);
        task.execute();
    }

    /**
     * Checks the phone number without showing the dialog; the listener always receives true or
     * false.
     */
    public void validatePhone( Context context, String userphone, PhoneValidationListener listener ) {
        ValidatePhoneTask task = new ValidatePhoneTask( context, userphone, listener );
        task.execute();
    }

    /**
     * Checks the email without showing the dialog; the listener always receives true or false.
     */
    public void validateEmail( Context context, String userEmail, EmailValidationListener listener ) {
        ValidateEmailTask task = new ValidateEmailTask( context, userEmail, listener );
        task.execute();
    }

    public void getSecurityQuestions( Context context, SecurityQuestionsListener listener ) {
        FetchSecurityQuestionsTask task = new FetchSecurityQuestionsTask( context, listener );
        task.execute();
    }

    /**
     * Looks up the hint question stored for the given email.
     */
    public void getSecurityQuestion( Context context, String email, GetSecurityQuestionListener listener ) {
        GetSecurityQuestion task = new GetSecurityQuestion( context, email, listener );
        task.execute();
    }

    /**
     * Starts ResetPasswordTask. It takes no listener and reports only through a message.
     */
    public void resetPassword( Context context, String securityQuestion, String securityAnswer, String email ) {
        ResetPasswordTask task = new ResetPasswordTask( context, securityQuestion, securityAnswer, email );
        task.execute();
    }

    /**
     * Checks every field on the worker thread, then registers the user with the App's current
     * coordinates.
     */
    private class RegistrationTask extends MTask {

        private String userName;
        private String userSurname;
        private String userPhoneNumber;
        private String userEmail;
        private String userPassword;
        private String userPhotoB64;
        private String securityQuestion;
        private String securityAnswer;
        private String mobile;
        private String secondaryEmail;

        public RegistrationTask( Context context, String userName, String userSurname,
                                 String userPhoneNumber, String userEmail, String userPassword, String userPhotoB64,
                                 String securityQuestion, String securityAnswer, String secondaryEmail, String mobile, RegistrationListener listener) {
            super( context );
            this.userName = userName;
            this.userSurname = userSurname;
            this.userPhoneNumber = userPhoneNumber;
            this.userEmail = userEmail;
            this.userPassword = userPassword;
            this.userPhotoB64 = userPhotoB64;
            this.securityQuestion = securityQuestion;
            this.securityAnswer = securityAnswer;
            mListener = listener;
            this.mobile = mobile;
            this.secondaryEmail = secondaryEmail;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // The checks run in this order and the first failure wins. For example, a
                // 3-character password gives "Registration failed.\nMinimum 4 characters required
                // in password".
                if( userName==null || userName.length() <= 0 ) {
                    throw new Exception("Enter name.");
                }
                if( userSurname==null || userSurname.length() <= 0 ) {
                    throw new Exception("Enter surname.");
                }
                if( userPhoneNumber==null || userPhoneNumber.length() <= 0 ) {
                    throw new Exception("Enter phone number.");
                }
                if( userEmail == null || userEmail.length() <= 0 ) {
                    throw new Exception("Enter email.");
                }
                if( userPassword == null || userPassword.length() <= 0 ) {
                    throw new Exception("Enter password.");
                }
                if( userPassword.length() < 4) {
                    throw new Exception("Minimum 4 characters required in password");
                }
                if( userPhotoB64 == null || userPhotoB64.length() <= 0 ) {
                    throw new Exception("Add photo.");
                }
                // Email format is checked only after all presence checks, so an empty email
                // reports "Enter email." instead of "Invalid Email".
                if( !Genutils.checkEmail( userEmail ) ) {
                    throw new Exception("Invalid Email");
                }
                if( securityQuestion == null || securityQuestion.length() <= 0 ) {
                    throw new Exception("Enter Security Question.");
                }
                if( securityAnswer == null || securityAnswer.length() <= 0 ) {
                    throw new Exception("Enter Security Answer.");
                }
                // Keeps the progress dialog up for two seconds before the registration request;
                // the pause does not affect the result.
                Thread.sleep( 2000 );
                // Needs a known location. A null location throws inside this try and ends as -1.
                return utils.registerNewUser( userName,  userSurname,
                        userPhoneNumber, userEmail, userPassword, userPhotoB64, securityQuestion, securityAnswer,
                        String.valueOf(mApp.getMyLocation().getLatitude()), String.valueOf(mApp.getMyLocation().getLongitude()), mobile, secondaryEmail)
                        ? SUCCESS : FAILURE;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Registration failed.\n" + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // FAILURE and -1 both give registerNewUser(false). Only the alert from super tells
            // them apart.
            if( result == 1 ) {
                ((RegistrationListener)mListener).registerNewUser( true );
            }else{
                ((RegistrationListener)mListener).registerNewUser( false );
            }
            if(mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
        }
    }

    /**
     * Validates a phone number in the background. A failed call also reports false, after super's
     * alert.
     */
    private class ValidatePhoneTask extends MTask {

        private String userPhone;

        public ValidatePhoneTask( Context context, String userPhone, PhoneValidationListener listener ) {
            super( context );
            // super(context) still builds the dialog and makes sure utils exists; only showing the
            // dialog is turned off.
            showProgress = false;
            this.userPhone = userPhone;
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                ValidationResponse response = utils.validatePhone( userPhone );
                // Only the status flag of the reply decides the outcome.
                return response.isStatus() ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Phone Validation failed.\n" + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if( result == 1 ) {
                ((PhoneValidationListener)mListener).validatePhone( true );
            }else{
                ((PhoneValidationListener)mListener).validatePhone( false );
            }
        }
    }

    /**
     * Same flow as ValidatePhoneTask for an email address: false for both a refused address and a
     * failed call.
     */
    private class ValidateEmailTask extends MTask {

        private String userEmail;

        public ValidateEmailTask( Context context, String userEmail, EmailValidationListener listener ) {
            super( context );
            this.userEmail = userEmail;
            mListener = listener;
            showProgress = false;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                ValidationResponse response = utils.validateEmail( userEmail );
                return response.isStatus() ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Email Validation failed.\n" + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if( result == 1 ) {
                ((EmailValidationListener)mListener).validateEmail( true );
            }else{
                ((EmailValidationListener)mListener).validateEmail( false );
            }
        }
    }

    /**
     * The listener is called only with a non-empty list. An empty reply gives no callback and no
     * alert.
     */
    private class FetchSecurityQuestionsTask extends MTask {

        private List<String> questionsList = null;

        public FetchSecurityQuestionsTask( Context context, SecurityQuestionsListener listener ) {
            super( context );
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                questionsList = utils.getSecurityQuestions();
                return questionsList != null && questionsList.size() > 0 ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Unable to fetch security question.\n" + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if( result == 1 ) {
                ((SecurityQuestionsListener)mListener).getSecurityQuestions( questionsList );
            }
        }
    }

    /**
     * Fetches the hint question for an email. It does not call super.onPostExecute, so there is no
     * MTask alert and no session retry. Every result other than 1 shows the same retrieval-failure
     * message.
     */
    private class GetSecurityQuestion extends MTask {

        HintQuestion securityQuestion = null;
        Context context;
        String email;

        public GetSecurityQuestion( Context context, String email, GetSecurityQuestionListener listener ) {
            super( context );
            this.context = context;
            this.email = email;
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                securityQuestion = utils.getSecurityQuestion( email );
                // A null reply gives 0, which shows the same message as an exception.
                return securityQuestion != null ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Could not retrieve security question. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if( result == 1 ) {
                ((GetSecurityQuestionListener)mListener).getSecurityQuestion( securityQuestion );
            }
            else {
                String message = context.getString(R.string.retrieve_security_question_failed);
                showMessageToUser(context, message);
            }
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }
    }

    /**
     * Sends the question, answer and email. The reply is shown only when it is exactly "OK" or
     * "Failed".
     */
    private class ResetPasswordTask extends MTask {

        String status = "";
        Context context;
        String securityQuestion;
        String securityAnswer;
        String email;

        public ResetPasswordTask( Context context, String securityQuestion, String securityAnswer, String email ) {
            super( context );
            this.context = context;
            this.securityQuestion = securityQuestion;
            this.securityAnswer = securityAnswer;
            this.email = email;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                status = utils.resetPassword( securityQuestion, securityAnswer, email );
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Could not reset password. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // There is no super call, so an exception leaves status empty and shows no message;
            // only the dialog is dismissed. Any other reply is not shown either.
            if( status.equals("OK") ) {
                String message = context.getString(R.string.reset_success);
                showMessageToUser(context, message);
            }
            else if( status.equals("Failed") ) {
                String message = context.getString(R.string.reset_failure);
                showMessageToUser(context, message);
            }
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }
    }

    /**
     * The listener receives the merchant list stored on the App, or onError when none came back.
     */
    public void loadMerchants( Context c, ILoadMerchants merchantsWithCardsListener ) {
        LoadMerchantsTask loadMerchantTask = new LoadMerchantsTask( c, merchantsWithCardsListener );
        loadMerchantTask.execute();
    }

    public static void eventCall(Context c, String analyticsOsName, String analyticsOsVersion,
                                  String analyticsDevice, String analyticsEventDetail,
                                  String analyticsEventName, String analyticsMemberId) {
    }

    /**
     * Starts BumpingCallTask, which has no listener.
     */
    public void bumpingCall(Context c ) {
        new BumpingCallTask(c).execute();
    }

    /**
     * Queries merchants within 1000 of the current location through dobump. When it finishes, it
     * sets BumpingCall's status to "true", whatever the result.
     */
    private class BumpingCallTask extends MTask {
        private ArrayList<Merchant> mMerchants = null;
        public BumpingCallTask(Context c){
            super(c);
        }
        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Needs the App's location. A null location throws and ends as -1; the status is
                // still set in onPostExecute.
                mMerchants = utils.dobump( mApp.getMyLocation().getLatitude(),
                        mApp.getMyLocation().getLongitude(), 1000, getApplicationContext() );

            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Could not fetch merchants. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
            return mMerchants != null && mMerchants.size() > 0 ? 1 : 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
            BumpingCall.setStatus("true");
        }

    }

    private class EventCallTask extends MTask {
        private ArrayList< Merchant > mMerchants = null;
        public EventCallTask(){
            super();
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                mMerchants = utils.dobump( mApp.getMyLocation().getLatitude(),
                        mApp.getMyLocation().getLongitude(), 1000, getApplicationContext() );

            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Could not fetch merchants. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
            return mMerchants != null && mMerchants.size() > 0 ? 1 : 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }

    }

    /**
     * The listener receives the signed-in member's cards, which are also stored on the App.
     */
    public void getUserCards( Context c,
                              IUserCardsListener userCardsListener) {
        FetchCardsOfUserTask userCardsTask = new FetchCardsOfUserTask(c, userCardsListener);
        userCardsTask.execute();
    }

    /**
     * Loads the signed-in member's cards, copies them into a new list, and stores that list on the
     * App before the listener gets it.
     */
    private class FetchCardsOfUserTask extends MTask {

        private ArrayList<Card> cardsList = null;

        public FetchCardsOfUserTask(Context context, IUserCardsListener userCardsListener) {
            super(context);
            mListener = userCardsListener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Needs loggedInMember for the member uid. Without a login the call throws and
                // ends as -1.
                ArrayList<Card> cardslistWS = utils.getUserCards(loggedInMember
                        .getMemberUId());

                if (cardslistWS != null) {
                    if (cardsList == null) {
                        cardsList = new ArrayList<Card>();
                    }
                    for (Card card : cardslistWS) {
                        cardsList.add(card);
                    }

                    // The App keeps the same list object the listener receives.
                    mApp.setLoggedInUserCards(cardsList);
                    return 1;
                } else {
                    return 0;
                }
            } catch (Exception ex) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception("Could not fetch cards. " + error);
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A result of -1 calls neither callback; only super's alert reports it.
            if (result == 1) {
                ((IUserCardsListener) mListener).getUserCards(cardsList);
            } else if (result == 0) {
                ((IUserCardsListener) mListener).onError();
            }
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }

    }

    public static interface IUserCardsListener extends SessionListener {
        void getUserCards( ArrayList<Card> cards );
        void onError();
    }

    /**
     * Fetches nearest and recent merchants within 15000 of the current location. Only a non-empty
     * list is stored on the App and passed on.
     */
    private class LoadMerchantsTask extends MTask {

        private ArrayList< Merchant > mMerchants = null;

        public LoadMerchantsTask( Context c, ILoadMerchants merchantsWithCardsListener ) {
            super( c );
            mListener = merchantsWithCardsListener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Needs the App's location. A null location throws and ends as -1, with no
                // callback.
                mMerchants = utils.getNearestRecentsMerchants( mApp.getMyLocation().getLatitude(),
                        mApp.getMyLocation().getLongitude(), 15000, getApplicationContext() );
                if( mMerchants != null && mMerchants.size() > 0 ) {
                    mApp.setMerchants( mMerchants );
                    return 1;
                }
                else {
                    return 0;
                }
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Could not fetch merchants. " + error );
                }
                return -1;
            }
        }

        @Override
        protected void onPostExecute( Integer result ) {
            super.onPostExecute( result );
            if( result == 1 ) {
                ((ILoadMerchants)mListener).getMerchantsWithCards(mMerchants);
            }
            else if( result == 0 ) {
                ((ILoadMerchants)mListener).onError();
            }
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }
    }

    public static interface ILoadMerchants extends SessionListener {
        void getMerchantsWithCards( ArrayList< Merchant > merchants );
        void onError();
    }

    /**
     * The listener receives the merchant of the user's last transaction.
     */
    public void getLastTransactionForUser( Context context, IFetchLastTransactionForUserListener lastTransactionListener ) {
        GetLastTransactionForUserTask task = new GetLastTransactionForUserTask( context,
                lastTransactionListener );
        task.execute();
    }
    /**
     * Fetches the last merchant the user dealt with. Any result other than 1, including an
     * exception, shows a session-expired toast in addition to any alert from super.
     */
    private class GetLastTransactionForUserTask extends MTask {
        private com.android.cashww.icard.webservice.Merchant merchant = null;
        private Context context;

        public GetLastTransactionForUserTask( Context context, IFetchLastTransactionForUserListener lastTransactionListener ) {
            super( context );
            this.context = context;
            mListener = lastTransactionListener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                merchant = utils.getUserLastTransactionDetails( context );
                return merchant != null ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Could not get last merchant details. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if( result == 1 ) {
                ((IFetchLastTransactionForUserListener)mListener).getTransaction( merchant );
            }
            else {
                try {
                    Toast.makeText( context, "Session Expired\nPlease Login again", Toast.LENGTH_LONG ).show();
                }
                catch( Exception ex ){
                    ex.printStackTrace();
                }
            }
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }
    }

    public static interface IFetchLastTransactionForUserListener extends SessionListener {
        void getTransaction( com.android.cashww.icard.webservice.Merchant merchant );
        void onError();
    }

    /**
     * Shows a loading dialog taken from a string resource while the details are fetched.
     */
    public void getMerchantDetails(Context c, String userId, IMerchantDetailsListener merchantDetailsListener ) {
        GetMerchantDetailsTask task = new GetMerchantDetailsTask(c, userId, merchantDetailsListener );
        task.execute();
    }

    /**
     * Fetches one merchant's details by user id and stores them on the App before calling the
     * listener.
     */
    private class GetMerchantDetailsTask extends MTask {
        private MerchantDetails merchantDetails;
        private String userId;
        private Context context;

        public GetMerchantDetailsTask(Context context, String userId, IMerchantDetailsListener merchantDetailsListener) {
            super(context, context.getString(R.string.loading_merchant_details));
            this.userId = userId;
            this.context = context;
            mListener = merchantDetailsListener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                merchantDetails = utils.getNearestRecentsMerchantDetails(userId, context);
                if( merchantDetails != null ) {
                    mApp.setMerchantDetails(merchantDetails);
                    return 1;
                }
                else {
                    return 0;
                }
            } catch (Exception ex) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception("Could not get merchant details. " + error);
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == 1) {
                ((IMerchantDetailsListener)mListener).getMerchantDetails(merchantDetails);
            }
            else if( result == 0 ) {
                ((IMerchantDetailsListener)mListener).onError();
            }
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }

    }

    public static interface IMerchantDetailsListener extends SessionListener {
        void getMerchantDetails( MerchantDetails details );
        void onError();
    }

    /**
     * The context is not passed to the task. It therefore runs without a progress dialog, and
     * super has no context to show an alert; the listener's three callbacks carry every outcome.
     */
    public void fetchCouponsList( Context context, Merchant merchant,
                                  ICouponsFetchingListener couponsFetchingListener) {
        FetchCouponsListTask couponsListTask = new FetchCouponsListTask(merchant, couponsFetchingListener);
        couponsListTask.execute();
    }

    private class FetchCouponsListTask extends MTask {
        private Merchant merchant = null;
        private CouponList couponList = null;

        /**
         * Chosen by fetchCouponsList: with no context, mDialog stays null.
         */
        public FetchCouponsListTask(Merchant merchant, ICouponsFetchingListener couponsFetchingListener) {
            super();
            this.merchant = merchant;
            mListener = couponsFetchingListener;
        }

        /**
         * Context form with a coupon-loading dialog that cannot be cancelled. fetchCouponsList
         * does not use it.
         */
        public FetchCouponsListTask(Context context, Merchant merchant,
                                    ICouponsFetchingListener couponsFetchingListener) {
            super(context, context.getString(R.string.loading_coupons), false);
            this.merchant = merchant;
            mListener = couponsFetchingListener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                couponList = utils.getCouponsForSingleMerchant( merchant.getId() );

                // 1 needs at least one coupon. A list with null items throws and ends as -1, which
                // calls onExceptionOccurred.
                return couponList != null && couponList.getItems().size() > 0 ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Could not fetch coupons for merchant. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if( result == 1 ) {
                ((ICouponsFetchingListener)mListener).getCouponsForMerchant(couponList);
            }
            else if( result == 0 ) {
                ((ICouponsFetchingListener)mListener).onError();
            }
            else if(result == -1){
                ((ICouponsFetchingListener)mListener).onExceptionOccurred();
            }
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }
    }

    /**
     * onError means an empty or missing list, onExceptionOccurred a failed request, and
     * getCouponsForMerchant a list with at least one coupon.
     */
    public static interface ICouponsFetchingListener extends SessionListener {
        void getCouponsForMerchant( CouponList couponList );
        void onError();
        void onExceptionOccurred();
    }

    /**
     * Card number, ccv, type, issuer, expiry and zipcode are passed to utils unchanged.
     */
    public void linkNewCard( Context context, String userId, String cardNo, String ccv, String type, String issuer, String expiryDate, String zipcode, AddCardListener listener ) {
        LinkNewCardTask newCardTask = new LinkNewCardTask(context, userId, cardNo, ccv, type, issuer, expiryDate, zipcode, listener );
        newCardTask.execute();
    }

    /**
     * Links a card. Success is decided from the returned card, not from the result code.
     */
    private class LinkNewCardTask extends MTask {

        String userId;
        String cardNo;
        String ccv;
        String type;
        String issuer;
        String expiryDate;
        String zipcode;
        Card card;

        public LinkNewCardTask(Context context, String userId, String cardNo, String ccv, String type, String issuer, String expiryDate, String zipcode, AddCardListener listener) {
            super( context );
            this.userId = userId;
            this.cardNo = cardNo;
            this.ccv = ccv;
            this.type = type;
            this.issuer = issuer;
            this.expiryDate = expiryDate;
            this.zipcode = zipcode;
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            try {
                card = utils.linkNewCard(userId, cardNo, ccv, type, issuer, expiryDate, zipcode);
            } catch (Exception ex) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception("Could not link new card. " + error);
                }
                ex.printStackTrace();
                return -1;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }

            // no card comes back when the request failed
            if(card == null){
                return;
            }
            // A credit card id of "-1" marks a refused link, and any other id is a success. A
            // refused link that carries an error message shows it as a toast and calls no
            // listener.
            if(!card.getCreditCardId().equalsIgnoreCase(String.valueOf(-1))){
                Toast.makeText(context, "Successfully added credit card.", Toast.LENGTH_LONG).show();
                ((AddCardListener)mListener).onLinkCardSuccess();
            }
            else if(card.getErrorMessage() != null){
                Toast.makeText(context, card.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Called only for a linked card whose id is not "-1".
     */
    public static interface AddCardListener extends SessionListener {
        void onLinkCardSuccess();
    }

    public void getRecentUsersList(Context context, IRecentUsersListener recentUsersListener) {
        FetchRecentUsersTask recentUsersTask = new FetchRecentUsersTask(context, recentUsersListener );
        recentUsersTask.execute();
    }
    /**
     * Loads recent users without calling super, so failures show no alert and trigger no retry.
     * The listener is called only when the result is 1.
     */
    private class FetchRecentUsersTask extends MTask{

        PersonList usersList = new PersonList();

        public FetchRecentUsersTask(Context context, IRecentUsersListener recentUsersListener) {
            super(context, "Loading...", false);
            this.context = context;
            mListener = recentUsersListener;
        }
        @Override
        protected Integer doInBackground(String... arg) {
            try{
                usersList = utils.getRecentList();
            } catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Could not fetch recent users. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
            return usersList != null ? 1 : 0;
        }
        @Override
        protected void onPostExecute(Integer result){
            if(result == 1){
                ((IRecentUsersListener)mListener).getRecentUsersList(usersList.getItems());
            }
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }

    }
    public static interface IRecentUsersListener extends SessionListener {
        void getRecentUsersList( List<PersonListItem> users );
    }

    /**
     * The listener receives a coupon another user sent, when there is one.
     */
    public void getTransferContentCouponDetails(Context context, String userId, GetTransferContentCouponDetailsListener listener) {
        GetTransferContentCouponDetailsTask task = new GetTransferContentCouponDetailsTask(context, userId, listener);
        task.execute();
    }

    /**
     * Fetches a coupon sent by another user. There is no super call, so only a non-null coupon
     * reaches the listener, and failures are silent apart from the log.
     */
    private class GetTransferContentCouponDetailsTask extends MTask {

        Coupon coupon;
        String userId;

        public GetTransferContentCouponDetailsTask(Context context, String userId, GetTransferContentCouponDetailsListener listener) {
            super(context);
            this.userId = userId;
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                coupon = utils.getTransferContentCouponDetails(userId);
                return coupon != null ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Could not fetch transfer content coupon details. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if( result == 1 ) {
                ((GetTransferContentCouponDetailsListener)mListener).receivedCouponFromAnotherUser(coupon);
            }
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }
    }

    public static interface GetTransferContentCouponDetailsListener extends SessionListener {
        void receivedCouponFromAnotherUser(Coupon coupon);
    }

    /**
     * Shows a coupon-loading dialog that cannot be cancelled.
     */
    public void getAcceptedTransferContentCouponDetails(Context context, ITransferContentDetailsListener transferContentDetailsListener) {
        GetAcceptedTransferContentDetailsTask task = new GetAcceptedTransferContentDetailsTask(context, transferContentDetailsListener);
        task.execute();
    }

    /**
     * Loads the coupons the user has accepted. The listener is called only for a non-empty list.
     */
    private class GetAcceptedTransferContentDetailsTask extends MTask {

        private CouponList couponList = null;

        public GetAcceptedTransferContentDetailsTask(Context context, ITransferContentDetailsListener transferContentDetailsListener) {
            super(context, context.getString(R.string.loading_coupons), false);
            mListener = transferContentDetailsListener;
            this.context = context;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                couponList = utils.getAcceptedTransferContentDetails();

                return couponList != null && couponList.getItems().size() > 0 ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Could not fetch transferred contents for merchant. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if( result == 1 ) {
                ((ITransferContentDetailsListener)mListener).getTransferContentDetails(couponList);
            }
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }
    }

    public static interface ITransferContentDetailsListener extends SessionListener {
        void getTransferContentDetails( CouponList couponList );
    }

    /**
     * The listener receives every gift card of the user, or onError.
     */
    public void getAllGiftCardsForUser(Context context, GiftCardListener listener) {
        GetAllGiftCardsTask task = new GetAllGiftCardsTask(context, listener);
        task.execute();
    }

    /**
     * Any result other than 1 calls onError. That includes an exception, which super has already
     * shown as an alert.
     */
    private class GetAllGiftCardsTask extends MTask{

        GiftCardList giftCardList = new GiftCardList();

        public GetAllGiftCardsTask(Context context, GiftCardListener listener) {
            super(context);
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                giftCardList = utils.loadAllGiftCards();

                // 1 needs the gift card list inside the reply to be present; it may still be
                // empty.
                return giftCardList != null && giftCardList.getGiftCards() != null ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "GiftCard Fetching Failed.\n" + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if( result == 1 ) {
                ((GiftCardListener)mListener).response( giftCardList );
            }else{
                ((GiftCardListener)mListener).onError();
            }
        }

        public void onCancel(DialogInterface dialog) {
            ((TransactionsListener)mListener).onCancel();
            super.onCancelled();
        };
    }

    public static interface GiftCardListener extends SessionListener {
        void response( GiftCardList giftCards );
        void onError();
    }

    /**
     * Search text, the custom-location flag and the coordinate strings are passed through to the
     * task unchanged.
     */
    public void fetchNearbyMerchants(Context context, String searchString, boolean isCustomLocation, String latitude, String longitude, INearbyMerchantsListener nearbyMerchantsListener) {
        FetchNearbyMerchantsTask nearbyMerchantsTask = new FetchNearbyMerchantsTask(context, searchString, nearbyMerchantsListener, isCustomLocation,latitude, longitude);
        nearbyMerchantsTask.execute();
    }

    /**
     * Searches merchants with the given text, passing the isCustomLocation flag and coordinates to
     * utils unchanged. A null search string throws and ends as -1.
     */
    private class FetchNearbyMerchantsTask extends MTask{
        private String latitude;
        private String longitude;
        private boolean isCustomLocation;

        private PersonList nearbyMerchants;
        String searchString = "";
        public FetchNearbyMerchantsTask(Context context, String searchString, INearbyMerchantsListener nearbyMerchantsListener, boolean isCustomLocation, String latitude, String longitude) {
            super(context);
            this.searchString = searchString;
            mListener = nearbyMerchantsListener;
            this.latitude = latitude;
            this.longitude = longitude;
            this.isCustomLocation = isCustomLocation;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                if(searchString.length() > 0){
                    nearbyMerchants = utils.getNearbyMerchants(context,searchString, isCustomLocation, latitude, longitude);
                }
                else{
                    nearbyMerchants = utils.getNearbyMerchants(context,"", isCustomLocation, latitude, longitude);
                }
                return nearbyMerchants != null ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Could not fetch nearby merchants. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // There is no super call, so a failure shows no alert; only a non-null list reaches
            // the listener.
            if( result == 1 && nearbyMerchants != null ) {
                ((INearbyMerchantsListener)mListener).getNearbyMerchants(nearbyMerchants);
            }
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }
    }

    public static interface INearbyMerchantsListener extends SessionListener {
        void getNearbyMerchants( PersonList nearbyMerchants );
    }

    public void getRecentMerchants(Context context, String searchString, IRecentMerchantsListener recentMerchantsListener) {
        FetchRecentMerchantsTask recentMerchantsTask = new FetchRecentMerchantsTask(context, searchString, recentMerchantsListener);
        recentMerchantsTask.execute();
    }

    /**
     * Lists people or merchants matching the search text through listPerson. There is no super
     * call, so only success reaches the listener.
     */
    private class FetchRecentMerchantsTask extends MTask {

        PersonList recentMerchants = new PersonList();
        private String searchString;

        public FetchRecentMerchantsTask(Context context, String searchString, IRecentMerchantsListener recentMerchantsListener) {
            super(context);
            mListener = recentMerchantsListener;
            this.searchString = searchString;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                recentMerchants = utils.listPerson(searchString);
                return recentMerchants != null ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Could not fetch recent merchants. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if( result == 1 ) {
                ((IRecentMerchantsListener)mListener).getRecentMerchants(recentMerchants);
            }
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }
    }

    public static interface IRecentMerchantsListener extends SessionListener {
        void getRecentMerchants( PersonList recentMerchants );
    }

    /**
     * Search criteria and nextPageToken are passed to utils unchanged, together with the location
     * choice.
     */
    public void getGoogleMerchants(Context context, String searchCriteria, String nextPageToken, boolean isCustomLocation, String latitude, String longitude,  IGoogleMerchantsListener googleMerchantsListener) {
        FetchGoogleMerchantsTask googleMerchantsTask = new FetchGoogleMerchantsTask(context, searchCriteria, nextPageToken, isCustomLocation, latitude, longitude, googleMerchantsListener);
        googleMerchantsTask.execute();
    }

    /**
     * Fetches one page of merchant results for the criteria. There is no super call, so only a
     * non-null reply reaches the listener.
     */
    private class FetchGoogleMerchantsTask extends MTask {

        private PersonList googleMerchants = new PersonList();
        private String searchCriteria;
        private String nextPageToken;
        private boolean isCustomLocation;
        private String latitude;
        private String longitude;

        public FetchGoogleMerchantsTask(Context  context, String searchCriteria, String nextPageToken, boolean isCustomLocation, String latitude, String longitude, IGoogleMerchantsListener googleMerchantsListener) {
            super(context);
            mListener = googleMerchantsListener;
            this.searchCriteria = searchCriteria;
            this.nextPageToken = nextPageToken;
            this.isCustomLocation = isCustomLocation;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                googleMerchants = utils.getGoogleMerchants(searchCriteria, nextPageToken, isCustomLocation, latitude, longitude);
                return googleMerchants != null ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Could not fetch google merchants. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if( result == 1 ) {
                ((IGoogleMerchantsListener)mListener).getGoogleMerchants(googleMerchants);
            }
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }
    }

    public static interface IGoogleMerchantsListener extends SessionListener {
        void getGoogleMerchants( PersonList googleMerchants );
    }

    public static interface PhoneValidationListener extends CashListener {
        void validatePhone( boolean success );
    }

    public static interface EmailValidationListener extends CashListener {
        void validateEmail( boolean success );
    }

    public static interface SecurityQuestionsListener extends CashListener {
        void getSecurityQuestions( List<String> questions );
    }

    public static interface GetSecurityQuestionListener extends CashListener {
        void getSecurityQuestion( HintQuestion question );
    }
    public static interface GetPkPassFileListener extends SessionListener {
        void response(Uri uri);
    }

    /**
     * The listener receives the templates together with the merchant user id that was asked for.
     */
    public void getTemplatesOfMerchant( Context context, String merchantUserId, TemplateListener listener ) {
        TemplatesFetchTask task = new TemplatesFetchTask( context, merchantUserId, listener );
        task.execute();
    }

    /**
     * Buys a gift card and sends it to a list of recipients in one request.
     */
    public void buyAndSendGiftcard( Context context, Transaction transaction, SendGiftCardListener listener, List<String> recipients) {
        BuyAndSendGiftCardTask task = new BuyAndSendGiftCardTask(context, transaction, listener,recipients);
        task.execute();
    }

    public void buyGiftCard(Context context, BuyGiftCardRequest request, BuyGiftCardListener listener) {
        BuyGiftCardTask buygiftCardTask = new BuyGiftCardTask(context, request, listener);
        buygiftCardTask.execute();
    }

    public void sendGiftCard( Context context, Transaction transaction, SendGiftCardListener listener) {
        SendGiftCardTask task = new SendGiftCardTask(context, transaction, listener);
        task.execute();
    }

    public void sendGiftCardtoNonregUsers( Context context, Transaction transaction, SendGiftCardListener listener) {
        SendGiftCardToNonRegUserTask task = new SendGiftCardToNonRegUserTask(context, transaction, listener);
        task.execute();
    }

    //send or request balance
    public void sendOrRequestBalance( Context context, Transaction transaction, CreateTransactionListener listener) {
        System.out.println("AAAAAAAAAAAA");

        String progressDialogMessage;

        // Builds the dialog text from the transaction. For example, a MEMBER_TO_MEMBER_DEBIT of 5
        // with symbol "$" reads "Sending $5 to " plus the recipient's display name; any other type
        // reads "Requesting $5 from " plus the sender's. Needs a signed-in member for the currency
        // symbol.
        if(transaction.getTransactionType().equals(SEND_TRANSACTION)){
            progressDialogMessage = "Sending " + mApp.getLoggedInMember().getSymbolcurrency() + transaction.getTransactionValue() + " to " + transaction.getToDisplayName();
        }
        else{
            progressDialogMessage = "Requesting " + mApp.getLoggedInMember().getSymbolcurrency() + transaction.getTransactionValue() + " from " + transaction.getFromDisplayName();
        }

        SendOrRequestBalanceTask sendOrRequestBalanceTask = new SendOrRequestBalanceTask(context, transaction, progressDialogMessage, listener);
        sendOrRequestBalanceTask.execute();
    }

    /**
     * The listener receives outgoing and incoming lists, in that order.
     */
    public void getPendingRequests( Context context, PendingRequestsListener listener) {
        GetPendingRequestsTask task = new GetPendingRequestsTask( context, listener );
        task.execute();
    }

    /**
     * Loads pending requests in both directions, 20 each, newest transactiondate first. The "5"
     * list is merged into the incoming one.
     */
    private class GetPendingRequestsTask extends MTask {

        private ArrayList<PendingTransaction> pendingInRequests;
        private ArrayList<PendingTransaction> pendingOutRequests;
        private ArrayList<PendingTransaction> pendingSaleRequests;
        String mCount = "20";
        String mOffset = "0";

        public GetPendingRequestsTask( Context context, PendingRequestsListener listener ) {
            super( context, "Loading pending requests." );
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // The last argument selects a type code: "3" is fetched in both directions, "5"
                // only incoming. If any of the three calls fails, the whole task ends as -1.
                pendingOutRequests = utils.getPendingTrans( mCount, mOffset, "DESC", "transactiondate", "out", "3" );
                pendingInRequests = utils.getPendingTrans( mCount, mOffset, "DESC", "transactiondate", "in", "3" );
                pendingSaleRequests = utils.getPendingTrans( mCount, mOffset, "DESC", "transactiondate", "in", "5" );
                // Merged before dispatch, so incomingRequests receives the "3" rows followed by
                // the "5" rows; the "5" list itself is not passed on.
                pendingInRequests.addAll( pendingSaleRequests );
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Unable to get pending requests. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if( result == 1 ) {
                ((PendingRequestsListener)mListener).outgoingRequests( pendingOutRequests );
                ((PendingRequestsListener)mListener).incomingRequests( pendingInRequests );
            }
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }
    }

    /**
     * Public, but not created anywhere in this class. On success it writes the returned balance
     * into loggedInMember before calling the listener.
     */
    public class CreatePayOrAddTransactionTask extends MTask {

        private Context context;
        private Transaction transaction;

        public CreatePayOrAddTransactionTask(Context context, Transaction transaction, CreateTransactionListener listener) {
            // The dialog text comes from a string resource and cannot be cancelled.
            super(context, context.getString(R.string.pay_add_initiated), false);
            this.context = context;
            this.transaction = transaction;
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // The reply replaces the transaction that was passed in; its account balance is
                // read on success.
                transaction = utils.createPayOrAddTransaction(context, transaction);
            } catch (Exception ex) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception("Transaction Failed.\n" + error);
                }
                else {
                    // Both branches set ex, so onError below always has an exception to read. An
                    // empty message alerts with the generic text, or the connection hint for
                    // UnknownHostException.
                    this.ex = ex;
                }
                ex.printStackTrace();
                return -1;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if( result == 1 ) {
                loggedInMember.setBalance(transaction.getAccountBalance());
                ((CreateTransactionListener)mListener).createTransaction(transaction);
            } else {
                ((CreateTransactionListener)mListener).onError(ex.getMessage());
            }

            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }
    }

    /**
     * Creates a send or request transaction. When the reply carries a balance, it replaces the
     * member's balance.
     */
    private class SendOrRequestBalanceTask extends MTask {

        private Context context;
        private Transaction transaction;
        private Transaction sendTransactionResponse;

        public SendOrRequestBalanceTask(Context context, Transaction transaction, String progressDialogMessage, CreateTransactionListener listener) {
            super(context, progressDialogMessage);
            mListener = listener;
            this.context = context;
            this.transaction = transaction;
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            try {
                sendTransactionResponse = utils.createTransaction(context, transaction);
                // A null balance leaves the member's balance unchanged; a null reply throws and
                // ends as -1.
                if (sendTransactionResponse.getAccountBalance() != null) {
                    loggedInMember.setBalance(sendTransactionResponse.getAccountBalance());
                }
                return 1;
            } catch (Exception ex) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception("Unable to perform balance transfer. " + error);
                }
                else {
                    this.ex = ex;
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if( result == 1 ) {
                // The balance is written again on the UI thread before the listener reads the
                // reply.
                if (sendTransactionResponse.getAccountBalance() != null)
                    loggedInMember.setBalance(sendTransactionResponse.getAccountBalance());
                ((CreateTransactionListener)mListener).createTransaction(sendTransactionResponse);
            } else {
                ((CreateTransactionListener)mListener).onError(ex.getMessage());
            }

            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }
    }

    public static interface LogoutListener extends CashListener {
        void logoutUser();
    }

    /**
     * createTransaction receives the server's transaction. onError receives the message of the
     * exception kept in ex.
     */
    public static interface CreateTransactionListener extends SessionListener {
        void createTransaction( Transaction transaction );
        void onError(String message);
    }

    public static interface TemplateListener extends SessionListener {
        void templates(GiftCardTemplates templates, String merchantUserId);
    }

    public static interface BuyGiftCardListener extends SessionListener {
        void response(BuyGiftCard buygiftCard);
    }

    public static interface SendGiftCardListener extends SessionListener {
        void response( SendGiftCard sendGiftCard );
    }

    public static interface GiftCardReceivedListener extends SessionListener {
        void onGiftCardReceived(GiftCard giftCard);
    }

    public static interface PendingTransactionsListener extends SessionListener {
        void transactions(ArrayList<PendingTransaction> pendingTransactions, MoneyRequestList requests);
    }

    public static interface PendingRequestsListener extends SessionListener {
        void outgoingRequests(ArrayList<PendingTransaction> transactions);
        void incomingRequests(ArrayList<PendingTransaction> transactions);
    }

    /**
     * Marker shared by all listener types, so MTask can hold any of them in mListener; it declares
     * no methods.
     */
    private interface CashListener {}

    /**
     * The listener is optional; the new balance is stored on the member either way.
     */
    public void getUserBalance(Context context,String userId, ICardActivity.BalanceListener balanceListener){
        UserBalanceTask task = new UserBalanceTask(context, userId, balanceListener);
        task.execute();
    }

    /**
     * Fetches a user's balance without calling super. Any non-empty reply updates loggedInMember
     * and calls the optional listener. A failure leaves balance empty, so nothing happens apart
     * from the log.
     */
    private class UserBalanceTask extends MTask{

        String balance = "";
        String userId;
        private ICardActivity.BalanceListener balanceListener;

        public UserBalanceTask(Context context, String userId, ICardActivity.BalanceListener balanceListener) {
            super(context);
            this.userId = userId;
            this.balanceListener = balanceListener;
        }

        @Override
        protected Integer doInBackground(String... arg) {
            try{
                balance = utils.getUserBalance(userId);
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Unable to fetch balance. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
            return 1;
        }
        @Override
        protected void onPostExecute(Integer result){
            if(mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
            if(!"".equals(balance)){
                loggedInMember.setBalance(balance);
                if(balanceListener != null){
                    balanceListener.onSuccess(balance);
                }
            }
        }

    }

    public void listReceivedGiftCard( Context context, GiftCardReceivedListener listener ) {
        ListReceivedGiftCardTask task = new ListReceivedGiftCardTask( context, listener );
        task.execute();
    }

    /**
     * Looks for a pending received gift card. Only a non-null card reaches the listener; every
     * other result is only logged.
     */
    private class ListReceivedGiftCardTask extends MTask {

        private GiftCard giftCard;

        public ListReceivedGiftCardTask( Context context, GiftCardReceivedListener listener ) {
            super( context );
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                giftCard = utils.listPendingGiftCardTransactions();
                return giftCard != null ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Unable to fetch gift card requests. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if( result == 1 ) {
                Log.e(getClass().getName(), "SUCCESS -> onGiftCardReceived");
                ((GiftCardReceivedListener)mListener).onGiftCardReceived( giftCard );
            }
            else {
                Log.e(getClass().getName(), "Giftcard FAIL -> Nothing");
            }
        }
    }

    public void joinNowStart( Context context, String reference, String amount, JoinNowStartListener listener ) {
        JoinNowTask task = new JoinNowTask( context, reference, amount, listener );
        task.execute();
    }

    /**
     * Starts join-now with a reference and the trimmed amount at the current location. The
     * listener gets onSuccess with the map unless the map is null or its status is "Failed".
     */
    private class JoinNowTask extends MTask {

        private MapTransaction map;
        private String reference;
        private String amount;

        public JoinNowTask( Context context, String reference, String amount, JoinNowStartListener listener ) {
            super( context );
            this.reference = reference;
            this.amount = amount;
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // amount must be non-null and the App's location known. Either null throws and
                // ends as -1 and onFailure.
                map = utils.joinNow( reference, amount.trim(),
                        String.valueOf(mApp.getMyLocation().getLatitude()),
                        String.valueOf(mApp.getMyLocation().getLongitude()) );
                return map != null && !map.getStatus().equals("Failed") ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Unable to start join now. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if( result == 1 ) {
                ((JoinNowStartListener)mListener).onSuccess( map );
            }
            else {
                ((JoinNowStartListener)mListener).onFailure();
            }
        }
    }

    public void promotedJoinNowStart( Context context, String userId, String amount, PromotedJoinNowStartListener listener ) {
        PromotedJoinNowTask task = new PromotedJoinNowTask( context, userId, amount, listener );
        task.execute();
    }

    /**
     * Like JoinNowTask, but for a promoted merchant's user id; success requires the exact reply
     * "Started".
     */
    private class PromotedJoinNowTask extends MTask {

        private String result;
        private String userId;
        private String amount;

        public PromotedJoinNowTask( Context context, String userId, String amount, PromotedJoinNowStartListener listener ) {
            super( context );
            this.userId = userId;
            this.amount = amount;
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                result = utils.joinPromotedMerchants( userId, amount.trim(),
                        String.valueOf(mApp.getMyLocation().getLatitude()),
                        String.valueOf(mApp.getMyLocation().getLongitude()) );
                Log.v("+++++++++++++", result);
                return result != null && result.equals("Started") ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Unable to start join now for promoted merchant. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if( result == 1 ) {
                ((PromotedJoinNowStartListener)mListener).onSuccess();
            }
            else {
                ((PromotedJoinNowStartListener)mListener).onFailure();
            }
        }
    }

    /**
     * The listener receives the balance after cancelling.
     */
    public void cancelTransaction(Context context, String id, UpdateBalanceListener listener) {
        CancelTransactionTask task = new CancelTransactionTask(context, id, listener);
        task.execute();
    }

    /**
     * Cancels a transaction. The reply is the new balance, which is copied into loggedInMember and
     * passed to the listener.
     */
    private class CancelTransactionTask extends MTask
    {
        private String balance;
        private String id;

        public CancelTransactionTask(Context context, String id, UpdateBalanceListener listener )
        {
            super(context, "Canceling transaction...");
            this.id = id;
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            try
            {
                balance = utils.cancelTransaction(id);
            }
            catch (Exception ex)
            {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Unable to cancel transaction. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);

            if (result == 1)
            {
                loggedInMember.setBalance(balance);
                ((UpdateBalanceListener)mListener).updateBalance(loggedInMember.getBalance());

                // Only a Validate context gets the confirmation dialog; other callers rely on the
                // listener alone.
                if(context instanceof Validate){
                    ((Validate) context).showOkDialog(context.getString(R.string.cancel_alert_title), context.getString(R.string.cancel_alert_message));
                }
            }
        }
    }

    public void getPendingTrans(Context context, PendingTransactionsListener listener){
        GetPendingTransTask task = new GetPendingTransTask(context, listener);
        task.execute();
    }

    /**
     * Loads all pending transactions and attaches a logo to each one, fetching each nickname's
     * logo only once.
     */
    private class GetPendingTransTask extends MTask{

        private ArrayList< PendingTransaction > pTrans = null;
        private MoneyRequestList pendingRequests;

        public GetPendingTransTask(Context context, PendingTransactionsListener listener) {
            super(context);
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... arg) {
            try{
                // All six filters are empty strings. A null reply throws in the loop below and
                // ends as -1.
                pTrans = utils.getPendingTrans("","","", "", "", "");

                // logos are cached per public nickname
                for( PendingTransaction trans : pTrans ) {
                    Drawable d = null;
                    // On the first row the map is created and the logo is fetched without a
                    // lookup; later rows and later runs reuse cached logos. For example, three
                    // rows from one nickname cause one fetch.
                    if(transactionLogos == null){
                        transactionLogos = new HashMap< String, Drawable >();
                    }
                    else if(transactionLogos.containsKey(trans.getPublicNickname() )) {
                        d = transactionLogos.get(trans.getPublicNickname());
                        trans.setLogo(d);
                        continue;
                    }
                    // A null logo is cached as well, so a fetch that returned nothing is not
                    // repeated for that nickname.
                    d = utils.getLogo("", trans.getPublicNickname());
                    trans.setLogo(d);
                    transactionLogos.put(trans.getPublicNickname(), d);
                }

                return 1;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Unable to retrieve pending transactions. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }
        @Override
        protected void onPostExecute( Integer result ){
            super.onPostExecute( result );

            if( result == 1 )
            {
                ((PendingTransactionsListener)mListener).transactions(pTrans, pendingRequests);
            }
        }
    }

    public void getSettings(Context context, SettingsListener settingsListener) {
        SettingsTask task = new SettingsTask(context, settingsListener);
        task.execute();
    }

    /**
     * Saves settings. The outcome is shown as a success or failure message; there is no listener.
     */
    public void setSettings(Context context, Settings settings) {
        SetSettingsTask task = new SetSettingsTask(context, settings);
        task.execute();
    }
    /**
     * Sends radius and category settings in the background with no dialog and no listener, so
     * nothing is reported back.
     */
    public void setMMradius(Context context, Settings settings,ArrayList<Settings> categories) {
        SettingMMradius task = new SettingMMradius(context, settings,categories);
        task.execute();
    }

    public static interface SettingsListener extends SessionListener {
        void getSettings( Settings settings );
    }

    /**
     * Fetches settings without calling super. So -1 shows nothing, while 0 shows the
     * settings-fetch failure message.
     */
    private class SettingsTask extends MTask {

        Settings settings = null;

        public SettingsTask(Context context, SettingsListener settingsListener) {
            super(context);
            mListener = settingsListener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                settings = utils.getSettings();
                return settings != null ? 1 : 0;
            } catch (Exception ex) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception("Could not fetch settings. " + error);
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
            if (result == 1) {
                ((SettingsListener)mListener).getSettings(settings);
            } else if(result == 0){
                showMessageToUser(context, context.getString(R.string.settings_fetching_failed));
            }
        }
    }

    /**
     * Sends settings. A reply of "ok" in any case counts as saved; anything else, including an
     * exception, shows the failure message.
     */
    private class SetSettingsTask extends MTask {

        private Context context;
        private Settings settings;

        public SetSettingsTask(Context context, Settings settings) {
            super(context);
            this.context = context;
            this.settings = settings;
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            try {
                String result = utils.setSettings(settings);
                return "ok".equalsIgnoreCase(result) ? 1 : 0;
            } catch (Exception ex) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception("Could not set settings. " + error);
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
            if (result == 1) {
                showMessageToUser(context,context.getString(R.string.settings_save_success));
            } else {
                showMessageToUser(context,context.getString(R.string.settings_save_failure));
            }
        }
    }
    /**
     * A plain AsyncTask, not an MTask: it has no dialog, no alert and no session retry, and always
     * returns an empty string.
     */
    private class SettingMMradius extends AsyncTask<Object, Void, String>{

        private Context context;
        private Settings settings;
        private ArrayList<Settings> categories;

        public SettingMMradius(Context context,Settings settings,ArrayList<Settings> categories){
            this.context=context;
            this.settings=settings;
            this.categories=categories;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                utils.setSettingsM(settings, categories);
            } catch (Exception e) {
            }
            return "";
        }
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
        }

    }

    /**
     * Fetches the big deal and stores it on the App even when it is null. Any result other than 1
     * shows the failure message, after super's alert.
     */
    private class BigDealTask extends MTask{
        private BigDeal bigDeal;

        public BigDealTask(Context context, IBigDealListener listener) {
            super(context);
            mListener = listener;
            this.context = context;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                bigDeal =utils.getBigDeal();
                mApp.setBigDeal(bigDeal);
                return bigDeal != null ? 1 : 0;
            }
            catch( Exception ex ){
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Could not fetch big deal. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }
        @Override
        protected void onPostExecute( Integer result ){
            super.onPostExecute( result );
            if(result == 1)
                ((IBigDealListener)mListener).getBigDeal(bigDeal);
            else{
                showMessageToUser(context, getString(R.string.big_deal_failure));
            }

            if(mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
        }
    }

    public static interface IBigDealListener extends SessionListener {
        void getBigDeal( BigDeal bigDeal );
    }

    /**
     * The listener receives the deal that was also stored on the App.
     */
    public void getBigDeal(Context context, IBigDealListener listener){
        BigDealTask task = new BigDealTask(context, listener);
        task.execute();
    }

    /**
     * A plain OK dialog with no session handling, unlike showAlert. It needs a context that can
     * host a window.
     */
    public void showMessageToUser(Context context, String message){
        final AlertDialog d = new AlertDialog.Builder(context).create();
        d.setTitle(null);
        d.setMessage(message);
        d.setButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        d.show();
    }


    /**
     * Receives the member's balance after a cancel, accept, tip-accept or reject has updated it.
     */
    public interface UpdateBalanceListener extends SessionListener
    {
        void updateBalance(String balance);
    }

    public static interface PromotedJoinNowStartListener extends SessionListener {
        void onSuccess();
        void onFailure();
    }

    public static interface JoinNowStartListener extends SessionListener {
        void onSuccess(MapTransaction maptransaction);
        void onFailure();
    }

    public static interface SayNameMerchantsListener extends SessionListener {
        void sayNameMerchantsList( List<PersonListItem> merchants );
    }

    /**
     * Loads a user's authorized say-name merchants. There is no super call, so only success
     * reaches the listener.
     */
    private class SayNameMerchantsForUserTask extends MTask{

        ArrayList<PersonListItem> sayNameMerchantsList = new ArrayList<PersonListItem>();
        String userId;

        public SayNameMerchantsForUserTask(Context context, String userId, SayNameMerchantsListener listener) {
            super(context);
            this.userId = userId;
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            try {
                sayNameMerchantsList = utils.getSayNameMerchants(userId);
            } catch (Exception ex) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception("Could not fetch authorized sayname merchants. " + error);
                }
                ex.printStackTrace();
                return -1;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
            if (result == 1) {
                ((SayNameMerchantsListener) mListener).sayNameMerchantsList(sayNameMerchantsList);
            }
        }
    }

    /**
     * The listener receives the say-name merchants of the given user id.
     */
    public void getSayNameMerchants(Context context, String userId, SayNameMerchantsListener listener){
        SayNameMerchantsForUserTask task = new SayNameMerchantsForUserTask(context, userId, listener);
        task.execute();
    }

    public void getMemberSearchList(Context context, IMemberSearchListListener searchListListener,String searchText) {
        FetchMemberSearchList searchListTask = new FetchMemberSearchList(context, searchListListener, searchText);
        searchListTask.execute();
    }

    /**
     * Searches members with the "listmember" list type and -1 passed through. Empty results and
     * failures both call noResults.
     */
    private class FetchMemberSearchList extends MTask{

        PersonList searchUsersList = null;
        String searchCriteria;

        public FetchMemberSearchList(Context context, IMemberSearchListListener searchListListener, String searchText) {
            super(context, "Loading...", false);
            this.context = context;
            mListener = searchListListener;
            searchCriteria = searchText;
        }
        @Override
        protected Integer doInBackground(String... arg) {
            try{
                searchUsersList = utils.getMemberSearchList("listmember",searchCriteria, -1);
            } catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Could not fetch recent users. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
            // 1 needs at least one item; a null item list throws here and ends as -1.
            return searchUsersList != null && searchUsersList.getItems().size() > 0 ? 1 : 0;
        }
        @Override
        protected void onPostExecute(Integer result){
            if(result == 1){
                ((IMemberSearchListListener)mListener).getMemberSearchList(searchUsersList.getItems());
            } else {
                ((IMemberSearchListListener)mListener).noResults();
            }
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }
    }

    public static interface IMemberSearchListListener extends SessionListener {
        void getMemberSearchList( List<PersonListItem> users );
        void noResults();
    }

    /**
     * Transfers one coupon to every user id in the list, from the signed-in member.
     */
    public void transferCoupon( Context context, ITransferCouponListener transferCouponListener, List<String> userIdList, String couponId ) {
        TransferCouponTask task = new TransferCouponTask( context, transferCouponListener, userIdList, couponId );
        task.execute();
    }

    /**
     * Transfers a coupon from the signed-in member, whose uid is read from loggedInMember. A reply
     * of "Success" in any case counts, and onError gets the raw reply, which is null after an
     * exception.
     */
    private class TransferCouponTask extends MTask {

        String result;
        List<String> usersList = null;
        String couponId = null;

        public TransferCouponTask( Context context, ITransferCouponListener transferCouponListener, List<String> userIdList, String couponId ) {
            super( context, "Loading...", false );
            this.context = context;
            mListener = transferCouponListener;
            usersList = userIdList;
            this.couponId = couponId;
        }

        @Override
        protected Integer doInBackground(String... arg) {
            try {
                result = utils.transferCoupons( usersList, couponId, loggedInMember.getMemberUId() );
                return "Success".equalsIgnoreCase( result ) ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Could not transfer coupon. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if( result == 1 ) {
                Log.v("Result", "Result" + result);
                ((ITransferCouponListener)mListener).transferCoupon( result );
            }
            else {
                ((ITransferCouponListener)mListener).onError( this.result );
            }
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }
    }

    public static interface ITransferCouponListener extends SessionListener {
        void transferCoupon( int result );
        void onError( String message );
    }

    public void transferCouponToContact( Context context, ITransferCouponToContactListener listener, Contact contact, String couponId ) {
        TransferCouponToContactTask task = new TransferCouponToContactTask( context, listener, contact, couponId );
        task.execute();
    }

    /**
     * Any non-null reply counts as sent and is passed to the listener. Otherwise onError gets the
     * exception's text, or a default when no exception was kept.
     */
    private class TransferCouponToContactTask extends MTask {

        String result;
        String couponId = null;
        Contact contact;

        public TransferCouponToContactTask( Context context, ITransferCouponToContactListener listener, Contact contact, String couponId ) {
            super( context, "Loading...", false );
            this.context = context;
            mListener = listener;
            this.contact = contact;
            this.couponId = couponId;
        }

        @Override
        protected Integer doInBackground(String... arg) {
            try {
                result = utils.transferCouponToContact( contact, couponId );
                return result != null ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Could not transfer coupon. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if( result == 1 ) {
                ((ITransferCouponToContactListener)mListener).transferCoupon( this.result );
            }
            else {
                ((ITransferCouponToContactListener)mListener).onError( ex == null ? "Could not transfer coupon." : ex.getMessage() );
            }
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }
    }

    public static interface ITransferCouponToContactListener extends SessionListener {
        void transferCoupon( String result );
        void onError( String message );
    }

    /**
     * The action string is passed to utils unchanged.
     */
    public void acceptDeclineReceivedCoupon( Context context, String userId, String couponId, String action,
                                             AcceptDeclineReceivedCouponListener listener ) {
        AcceptDeclineReceivedCouponTask task = new AcceptDeclineReceivedCouponTask( context, userId, couponId, action, listener );
        task.execute();
    }

    /**
     * Accepts or declines a received coupon with the given action. Only the exact reply "Accepted"
     * reaches acceptDeclineSuccess; every other reply calls onError.
     */
    private class AcceptDeclineReceivedCouponTask extends MTask {

        String userId;
        String couponId;
        String action;

        public AcceptDeclineReceivedCouponTask( Context context, String userId, String couponId, String action,
                                                AcceptDeclineReceivedCouponListener listener ) {
            super( context );
            mListener = listener;
            this.userId = userId;
            this.couponId = couponId;
            this.action = action;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                return utils.acceptDeclineCoupon( userId, couponId, action ).equals("Accepted") ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Accept/Reject Coupon Failed. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if( result == 1 ) {
                ((AcceptDeclineReceivedCouponListener)mListener).acceptDeclineSuccess();
            }
            else {
                ((AcceptDeclineReceivedCouponListener)mListener).onError();
            }
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }
    }

    public static interface AcceptDeclineReceivedCouponListener extends SessionListener {
        void acceptDeclineSuccess();
        void onError();
    }

    /**
     * The listener receives one coupon's details, or onError.
     */
    public void getCouponDetails( Context context, String couponId, ICouponDetailsListener listener ) {
        CouponDetailsTask task = new CouponDetailsTask( context, couponId, listener );
        task.execute();
    }

    /**
     * Fetches one coupon's details without calling super, so failures reach only onError.
     */
    private class CouponDetailsTask extends MTask {

        private Coupon mCoupon;
        private String couponId;

        public CouponDetailsTask( Context context, String couponId, ICouponDetailsListener listener ) {
            super( context );
            this.couponId = couponId;
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                mCoupon = utils.getCouponDetailsOfSelectedCoupon( couponId );
                return mCoupon != null ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Could not fetch coupon details. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if( result == 1 ) {
                ((ICouponDetailsListener)mListener).getCouponDetails( mCoupon );
            }
            else {
                ((ICouponDetailsListener)mListener).onError();
            }
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }
    }

    public static interface ICouponDetailsListener extends SessionListener {
        void getCouponDetails( Coupon coupon );
        void onError();
    }

    public void deleteSayNameMerchant(Context context, PersonListItem merchant, String userId, DeleteSayNameMerchantListener listener){
        DeleteSayNameMerchantTask task = new DeleteSayNameMerchantTask(context, merchant, userId, listener);
        task.execute();
    }

    /**
     * The say-name id, merchant id and business name are read from the item when the task is
     * built, so later changes to the item do not affect the request.
     */
    private class DeleteSayNameMerchantTask extends MTask{

        private String sayNameMerchantId, merchantId, userId, businessName;

        public DeleteSayNameMerchantTask(Context context, PersonListItem merchant, String userId, DeleteSayNameMerchantListener listener){
            super(context);
            sayNameMerchantId = merchant.getSaynameId();
            merchantId = String.valueOf(merchant.getId());
            businessName = merchant.getBusinessName();
            this.userId = userId;
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            try {
                // Success is the exact reply "true"; a null reply throws and ends as -1.
                return utils.deleteSayNameMerchant(sayNameMerchantId, merchantId, userId).equals("true") ? 1 : 0;
            } catch (Exception ex) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception("Could not delete sayname merchant. " + error);
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
            if(result == 1){
                ((DeleteSayNameMerchantListener)mListener).deleteSuccess();
                try {
                    // The business name is URL-decoded as UTF-8, and the resource text is then
                    // appended to it.
                    showMessageToUser(context, URLDecoder.decode(businessName, "UTF-8") + getResources().getString(R.string.delete_sayname));
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }
            }
            else{
                showMessageToUser(context, "Could not complete the action");
            }
        }
    }

    public static interface DeleteSayNameMerchantListener extends SessionListener {
        void deleteSuccess();
    }

    /**
     * Adds a say-name merchant. The outcome is shown only as one of three messages; there is no
     * listener.
     */
    public void addSayNameMerchant(Context context, String merchantId, String userId) {
        AddSayNameMerchantTask task = new AddSayNameMerchantTask(context, merchantId, userId);
        task.execute();
    }

    private class AddSayNameMerchantTask extends MTask{

        String merchantId;
        String userId;
        String insertStatus;
        public AddSayNameMerchantTask(Context context, String merchantId, String userId) {
            super(context);
            this.merchantId = merchantId;
            this.userId = userId;
        }
        @Override
        protected Integer doInBackground(String... arg) {
            try{
                insertStatus = utils.addSayNameMerchant(context, merchantId, userId);
                // For example, a reply of "2" gives 0 and the already-added message. A null reply
                // throws and shows the failure message.
                return insertStatus.equals(ADDED_SAYNAME_MERCHANT) ? 1 :
                        insertStatus.equals(ALREADY_SAYNAME_MERCHANT) ? 0 : -1;
            } catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Unable to update your SayName Merchant list. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result){
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
            if(result == 1){
                showMessageToUser(context, getResources().getString(R.string.added_sayname));
            } else if(result == 0){
                showMessageToUser(context, getResources().getString(R.string.already_sayname));
            } else if(result == -1){
                showMessageToUser(context, getResources().getString(R.string.sayname_failed));
            }
        }
    }

    /**
     * The listener always receives the balance entry first, followed by the linked cards.
     */
    public void listAllCardsForUser(Context context, UserCreditCardsListener listener) {
        ListAllCardsTask cardsListTask = new ListAllCardsTask(context, listener);
        cardsListTask.execute();
    }

    /**
     * Builds the list the listener shows: a "Balance" entry with card id "0" first, followed by
     * every linked card.
     */
    private class ListAllCardsTask extends MTask{

        ArrayList<CreditCard> creditCards = new ArrayList<>();
        Context context;

        public ListAllCardsTask(Context context, UserCreditCardsListener listener) {
            super(context);
            this.context = context;
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            try {

                CreditCard cCard = new CreditCard();
                cCard.setCardId("0");
                cCard.setType("Balance");
                cCard.setIssuer(context.getText(R.string.balance_suffix).toString());
                creditCards.add(cCard);

                // Inserted at index 1 to keep the balance entry first. If the fetch fails, the
                // partial list is dropped with a -1 result.
                creditCards.addAll(1, utils.listAllCardsForUser());
            } catch (Exception ex) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception("Unable to fetch linked cards for the user. " + error);
                }
                ex.printStackTrace();
                return -1;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
            if (result == 1) {
                ((UserCreditCardsListener) mListener).userCreditCardList(creditCards);
            }
        }
    }

    /**
     * Sets the card that pays for transactions; no listener is notified.
     */
    public void setPayTransactionSource(Context context, String cardId){
        SetPayTransactionSourceTask task = new SetPayTransactionSourceTask(context, cardId);
        task.execute();
    }

    /**
     * There is no listener and no super call, so neither the outcome nor a failure is reported.
     */
    private class SetPayTransactionSourceTask extends MTask{

        private String result = "";
        private String cardId;

        public SetPayTransactionSourceTask(Context context, String cardId) {
            super(context);
            this.context = context;
            this.cardId = cardId;
        }

        @Override
        protected Integer doInBackground(String... arg) {
            try{
                result = utils.setPayTransactionSource(cardId);
                return result.equals("OK") ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Unable to set pay transaction source. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }
        @Override
        protected void onPostExecute(Integer result){
            if( mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            result.intValue();
        }
    }

    /**
     * The listener receives the card id of the current pay source, or onError.
     */
    public void getPayTransactionSource(Context context, GetPayTransactionSourceListener listener) {
        GetPayTransactionSourceTask task = new GetPayTransactionSourceTask(context, listener);
        task.execute();
    }

    /**
     * Reads the pay source. An empty card id counts as no source and calls onError.
     */
    private class GetPayTransactionSourceTask extends MTask{

        private String cardId = "";

        public GetPayTransactionSourceTask(Context context, GetPayTransactionSourceListener listener) {
            super(context);
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... arg) {
            try{
                cardId = utils.getPayTransactionSource();
                return !cardId.equals("") ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Unable to fetch pay transaction source. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }
        @Override
        protected void onPostExecute(Integer result){
            if( mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if( result == 1 ) {
                ((GetPayTransactionSourceListener)mListener).getPayTransactionSource(cardId);
            }
            else {
                ((GetPayTransactionSourceListener)mListener).onError();
            }
        }
    }

    public static interface GetPayTransactionSourceListener extends SessionListener {
        void getPayTransactionSource( String cardId );
        void onError();
    }

    /**
     * The listener receives the email and SMS templates only on success.
     */
    public void getEmailAndSMSTemplates(Context context, EmailSMSTemplatesListener listener) {
        EmailAndSMSTemplatesTask smsTask = new EmailAndSMSTemplatesTask(context, listener);
        smsTask.execute();
    }

    private class EmailAndSMSTemplatesTask extends MTask{

        EmailSmsTemplates template = new EmailSmsTemplates();

        public EmailAndSMSTemplatesTask(Context context, EmailSMSTemplatesListener listener) {
            super(context);
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            try {
                template = utils.getEmailAndSMSTemplates();
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Could not fetch email and sms templates. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
            return 1;
        }
        @Override
        protected void onPostExecute(Integer result){
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }

            if(result == 1){
                ((EmailSMSTemplatesListener)mListener).getEmailSMSTemplates(template);
            }
        }
    }

    public static interface EmailSMSTemplatesListener extends SessionListener {
        void getEmailSMSTemplates( EmailSmsTemplates template );
    }

    /**
     * The listener receives a QR drawable for the code, or onError.
     */
    public void getBarCodeImage( Context context, String code, IBarcodeListener listener ) {
        GetBarcodeImageTask task = new GetBarcodeImageTask( context, code, listener );
        task.execute();
    }

    /**
     * Downloads and decodes a QR image for the given text on the worker thread. A null image calls
     * onError.
     */
    private class GetBarcodeImageTask extends MTask {

        private String text;
        Context context;
        Drawable img;

        public GetBarcodeImageTask(Context context, String text, IBarcodeListener listener) {
            super( context );
            this.context = context;
            this.text = text;
            img =  null;
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            try {
                img = getBarCodeDrawable(text, context);
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Unable to fetch barcode. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
            return img != null ? 1 : 0;
        }
        @Override
        protected void onPostExecute(Integer result){
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
            if( result == 1 ) {
                ((IBarcodeListener)mListener).getBarcodeImage(img);
            }
            else {
                ((IBarcodeListener)mListener).onError();
            }
        }
    }

    public static interface IBarcodeListener extends SessionListener {
        void getBarcodeImage( Drawable image );
        void onError();
    }

    /**
     * Downloads a 500x500 QR image for the text from the chart service, with 1 s connect and read
     * timeouts, then decodes it at a smaller size near 300x300. Protocol and IO errors are logged
     * and return null.
     */
    private Drawable getBarCodeDrawable( String text, Context context ) {
        Drawable img = null;
        int timeout = 1000;
        try {
            HttpParams myParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout( myParams, timeout );
            HttpConnectionParams.setSoTimeout( myParams, timeout );
            DefaultHttpClient httpClient = new DefaultHttpClient( myParams );
            // The text is appended as it is, so callers must pass text that can stand in a URL
            // query.
            HttpGet httpget = new HttpGet( "https://chart.googleapis.com/chart?chld=h%7C0&chs=500x500&cht=qr&chl=" + text );
            HttpResponse response = httpClient.execute( httpget );
            HttpEntity entity = response.getEntity();
            byte[] resp = EntityUtils.toByteArray( entity );

            // read the bounds first so the bitmap can be downsampled
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first decode only fills outWidth and outHeight; it builds no bitmap.
            BitmapFactory.decodeByteArray( resp, 0, resp.length, options );
            options.inSampleSize = calculateInSampleSize( options, 300, 300 );
            options.inJustDecodeBounds = false;
            img = new BitmapDrawable( context.getResources(),
                    BitmapFactory.decodeByteArray( resp, 0, resp.length, options ) );
        }
        catch( ClientProtocolException e ) {
            e.printStackTrace();
        }
        catch( IOException e ) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * Returns the decode sample factor taken from the shorter side, rounded, or 1 when the image
     * already fits. For example, for 800x600 against 300x300 the width is larger, so
     * round(600/300) = 2, decoding at 400x300. A 500x500 image takes the else branch:
     * round(500/300) = 2, giving 250x250.
     */
    public static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight ) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if( height > reqHeight || width > reqWidth ) {
            if( width > height ) {
                inSampleSize = Math.round( (float) height / reqHeight );
            }
            else {
                inSampleSize = Math.round( (float) width / reqWidth );
            }
        }
        return inSampleSize;
    }

    /**
     * Tip percent, value and type are passed to utils unchanged.
     */
    public void acceptTipTransaction( Context context, final String id, final double percent, final double tipvalue, final String tipType, UpdateBalanceListener listener ) {
        AcceptTipTransactionTask task = new AcceptTipTransactionTask( context, id, percent, tipvalue, tipType, listener );
        task.execute();
    }

    /**
     * Accepts a transaction with a tip. On success it stores the returned balance, calls the
     * listener and shows a message for the returned status.
     */
    private class AcceptTipTransactionTask extends MTask
    {
        private Transaction transaction;
        private String id;
        private  Context context;
        private double tipPercent;
        private double tipValue;
        private String tipType;

        public AcceptTipTransactionTask(Context context, String id, double tipPercent, double tipValue, String tipType, UpdateBalanceListener listener )
        {
            super(context, "Accepting transaction...");
            this.context = context;
            this.id = id;
            mListener = listener;
            this.tipPercent = tipPercent;
            this.tipType = tipType;
            this.tipValue = tipValue;
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            try
            {
                transaction = utils.acceptTipTransaction(context, id, tipPercent, tipValue, tipType);
            }
            catch (Exception ex)
            {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Unable to accept transaction using tip. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);

            if (result == 1)
            {
                loggedInMember.setBalance(transaction.getAccountBalance());
                ((UpdateBalanceListener) mListener).updateBalance(loggedInMember.getBalance());

                // Maps the status to a message. "10", "50", "60", "70" and "99" match ACCEPTED,
                // REJECTED, TIMEOUT, INVALID_TOKEN and CANCELLED; "91" and "92" have their own
                // texts; any other status shows nothing.
                String transactionStatus = transaction.getTransactionStatus();

                if(transactionStatus.equalsIgnoreCase("10")){
                    showMessageToUser(context, context.getString(R.string.accept_alert_message));
                }
                else if(transactionStatus.equalsIgnoreCase("50")){
                    showMessageToUser(context, context.getString(R.string.rejection_alert_message));
                }
                else if(transactionStatus.equalsIgnoreCase("60")){
                    showMessageToUser(context, context.getString(R.string.time_out));
                }
                else if(transactionStatus.equalsIgnoreCase("70")){
                    showMessageToUser(context, "Invalid confirmation code");
                }
                else if(transactionStatus.equalsIgnoreCase("91")){
                    showMessageToUser(context, context.getString(R.string.denied_transaction));
                }
                else if(transactionStatus.equalsIgnoreCase("99")){
                    showMessageToUser(context, "Transaction cancelled");
                }
                else if(transactionStatus.equalsIgnoreCase("92")){
                    showMessageToUser(context, context.getString(R.string.merchant_changed_location));
                }
            }
        }
    }

    /**
     * Accepts a transaction by id. The listener receives the new balance.
     */
    public void acceptTransaction(Context context, final String id, UpdateBalanceListener listener) {
        AcceptTransactionTask task = new AcceptTransactionTask( context, id, listener );
        task.execute();
    }

    /**
     * Accepts a transaction. A null reply gives 0, which calls no listener.
     */
    private class AcceptTransactionTask extends MTask
    {
        private Transaction transaction;
        private String id;
        private  Context context;

        public AcceptTransactionTask(Context context, String id, UpdateBalanceListener listener )
        {
            super(context, "Accepting transaction...");
            this.context = context;
            this.id = id;
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            try
            {
                transaction = utils.acceptTransaction(context, id);
                return transaction != null ? 1 : 0;
            }
            catch (Exception ex)
            {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Unable to accept transaction. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);

            if (result == 1)
            {
                loggedInMember.setBalance(transaction.getAccountBalance());
                ((UpdateBalanceListener) mListener).updateBalance(loggedInMember.getBalance());

                String transactionStatus = transaction.getTransactionStatus();
                // ICardObserver contexts get only the listener callback and no status message.
                if(!(context instanceof ICardObserver)){
                    if(transactionStatus.equalsIgnoreCase("10")){
                        showMessageToUser(context, context.getString(R.string.accept_alert_message));
                    }
                    else if(transactionStatus.equalsIgnoreCase("50")){
                        showMessageToUser(context, context.getString(R.string.rejection_alert_message));
                    }
                    else if(transactionStatus.equalsIgnoreCase("60")){
                        showMessageToUser(context, context.getString(R.string.time_out));
                    }
                    else if(transactionStatus.equalsIgnoreCase("70")){
                        showMessageToUser(context, "Invalid confirmation code");
                    }
                    else if(transactionStatus.equalsIgnoreCase("91")){
                        showMessageToUser(context, "Could not complete transaction since location of sender and recipient didn't match");
                    }
                    else if(transactionStatus.equalsIgnoreCase("99")){
                        showMessageToUser(context, "Transaction cancelled");
                    }
                    else if(transactionStatus.equalsIgnoreCase("92")){
                        showMessageToUser(context, context.getString(R.string.merchant_changed_location));
                    }
                }
            }
        }
    }

    /**
     * Rejects a transaction by id. The listener receives the new balance.
     */
    public void rejectTransaction(Context context, final String id, UpdateBalanceListener listener) {
        RejectTransactionTask task = new RejectTransactionTask( context,id, listener );
        task.execute();
    }

    private class RejectTransactionTask extends MTask
    {
        private Transaction transaction;
        private String id;

        public RejectTransactionTask(Context context, String id, UpdateBalanceListener listener )
        {
            super(context, "Rejecting transaction...");
            this.id = id;
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            try
            {
                transaction = utils.rejectTransaction(id);
                return transaction != null ? 1 : 0;
            }
            catch (Exception ex)
            {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Unable to reject transaction. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);

            if (result == 1)
            {
                loggedInMember.setBalance(transaction.getAccountBalance());
                ((UpdateBalanceListener) mListener).updateBalance(loggedInMember.getBalance());

                // Same status-to-message mapping as AcceptTransactionTask, but shown for every
                // context.
                String transactionStatus = transaction.getTransactionStatus();

                if(transactionStatus.equalsIgnoreCase("10")){
                    showMessageToUser(context, context.getString(R.string.accept_alert_message));
                }
                else if(transactionStatus.equalsIgnoreCase("50")){
                    showMessageToUser(context, context.getString(R.string.rejection_alert_message));
                }
                else if(transactionStatus.equalsIgnoreCase("60")){
                    showMessageToUser(context, context.getString(R.string.time_out));
                }
                else if(transactionStatus.equalsIgnoreCase("70")){
                    showMessageToUser(context, "Invalid confirmation code");
                }
                else if(transactionStatus.equalsIgnoreCase("91")){
                    showMessageToUser(context, "Could not complete transaction since location of sender and recipient didn't match");
                }
                else if(transactionStatus.equalsIgnoreCase("99")){
                    showMessageToUser(context, "Transaction cancelled");
                }
                else if(transactionStatus.equalsIgnoreCase("92")){
                    showMessageToUser(context, context.getString(R.string.merchant_changed_location));
                }
            }
        }
    }

    /**
     * Fetches a merchant's gift card templates. The listener gets them along with the merchant
     * user id that was asked for.
     */
    private class TemplatesFetchTask extends MTask{

        GiftCardTemplates giftCardTemplates = new GiftCardTemplates();
        private String merchantUserId;

        public TemplatesFetchTask(Context context, String merchantUserId, TemplateListener listener) {
            super(context, context.getString(R.string.fetching_templates));
            mListener = listener;
            this.merchantUserId = merchantUserId;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                giftCardTemplates = utils.getAllTemplates(merchantUserId);

                // 1 needs the template item in the reply, not just a reply.
                return giftCardTemplates != null && giftCardTemplates.getTemplateItem() != null ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Templates Fetching Failed.\n" + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if( result == 1 ) {
                ((TemplateListener)mListener).templates( giftCardTemplates , merchantUserId);
            }
            else if(result == 0){
                showMessageToUser(context, context.getString(R.string.no_templates_retrieved));
            }
        }

        public void onCancel(DialogInterface dialog) {
            ((TransactionsListener)mListener).onCancel();
            super.onCancelled();
        };
    }

    /**
     * Buys a gift card using the request's fields. Only a null reply shows the buy-failure
     * message; -1 relies on super's alert.
     */
    private class BuyGiftCardTask extends MTask{

        private BuyGiftCard response;
        private BuyGiftCardRequest request;

        public BuyGiftCardTask(Context context, BuyGiftCardRequest request, BuyGiftCardListener listener) {
            super(context, context.getString(R.string.buying_giftcard));
            mListener = listener;
            this.request = request;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                response = utils.buyGiftCard(request.getMmUserId(), request.getTemplateId(), request.getUserId(), request.getAmount());

                return response != null ? 1 : 0;
            }catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Buy Gift Card service Failed.\n" + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if( result == 1 ) {
                ((BuyGiftCardListener)mListener).response(response);
            } else if(result == 0){
                showMessageToUser(context, context.getString(R.string.failed_buy_card));
            }
        }

        public void onCancel(DialogInterface dialog) {
            ((TransactionsListener)mListener).onCancel();
            super.onCancelled();
        };
    }

    /**
     * Unlike BuyGiftCardTask, both 0 and -1 show the send-failure message, after any alert from
     * super.
     */
    private class SendGiftCardTask extends MTask{

        private SendGiftCard response;
        private Transaction transaction;

        public SendGiftCardTask(Context context, Transaction transaction, SendGiftCardListener listener) {
            super(context, context.getString(R.string.sending_giftcard));
            mListener = listener;
            this.transaction = transaction;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                response = utils.sendGiftCard(transaction);

                return response != null ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                Log.e("Error ", "" + error);
                if( !error.equals("") ) {
                    this.ex = new Exception( "Send Gift Card service Failed.\n" + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if( result == 1 ) {
                ((SendGiftCardListener)mListener).response(response);
            } else if(result == 0){
                showMessageToUser(context, context.getString(R.string.failed_sending_card));
            }else{
                showMessageToUser(context, context.getString(R.string.failed_sending_card));
            }
        }

        public void onCancel(DialogInterface dialog) {
            ((TransactionsListener)mListener).onCancel();
            super.onCancelled();
        };
    }

    /**
     * Same flow as SendGiftCardTask, but buys and sends in one request. -1 shows only super's
     * alert.
     */
    private class BuyAndSendGiftCardTask extends MTask{

        private SendGiftCard response;
        private Transaction transaction;
        private List<String> recipients;
        public BuyAndSendGiftCardTask(Context context, Transaction transaction, SendGiftCardListener listener,List<String> recipients) {
            super(context, context.getString(R.string.sending_giftcard));
            mListener = listener;
            this.transaction = transaction;
            this.recipients = recipients;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                response = utils.buyAndSendGiftCard(transaction, recipients);

                return response != null ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                Log.e("Error ", "" + error);
                if( !error.equals("") ) {
                    this.ex = new Exception( "Send Gift Card service Failed.\n" + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if( result == 1 ) {
                ((SendGiftCardListener)mListener).response(response);
            } else if(result == 0){
                showMessageToUser(context, context.getString(R.string.failed_sending_card));
            }
        }

        public void onCancel(DialogInterface dialog) {
            ((TransactionsListener)mListener).onCancel();
            super.onCancelled();
        };
    }

    /**
     * Sends a gift card to a user who has not registered. Both 0 and -1 show the send-failure
     * message.
     */
    private class SendGiftCardToNonRegUserTask extends MTask{

        private SendGiftCard response;
        private Transaction transaction;

        public SendGiftCardToNonRegUserTask(Context context, Transaction transaction, SendGiftCardListener listener) {
            super(context, context.getString(R.string.sending_giftcard));
            mListener = listener;
            this.transaction = transaction;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                response = utils.sendGiftCardtoNonregUser(transaction);

                return response != null ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                Log.e("Error ", "" + error);
                if( !error.equals("") ) {
                    this.ex = new Exception( "Send Gift Card service to nonregsiterd userFailed.\n" + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if( result == 1 ) {
                ((SendGiftCardListener)mListener).response(response);
            } else if(result == 0){
                showMessageToUser(context, context.getString(R.string.failed_sending_card));
            }else{
                showMessageToUser(context, context.getString(R.string.failed_sending_card));
            }
        }

        public void onCancel(DialogInterface dialog) {
            ((TransactionsListener)mListener).onCancel();
            super.onCancelled();
        };
    }

    /**
     * Downloads a pass file and turns the stream into a Uri through Genutils. Success depends on
     * the stream, not on the Uri.
     */
    private class GetPkPassFileTask extends MTask{

        private String passId;
        private InputStream response;
        private Uri uri;

        public GetPkPassFileTask(Context context, String passId, GetPkPassFileListener listener) {
            super(context, context.getString(R.string.passfile_download));
            mListener = listener;
            this.passId = passId;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                response = utils.getPkPassFile(passId);

                uri = Genutils.getPkPassUri(response);

                return response != null ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Unable to find pass file.\n" + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if( result == 1 ) {
                ((GetPkPassFileListener)mListener).response(uri);
            } else if(result == 0){
                showMessageToUser(context, context.getString(R.string.failed_buy_card));
            }
        }

        public void onCancel(DialogInterface dialog) {
            ((TransactionsListener)mListener).onCancel();
            super.onCancelled();
        };
    }

    public void getPkPassFile(Context context,String passId, GetPkPassFileListener listener ) {
        GetPkPassFileTask task = new GetPkPassFileTask( context, passId, listener );
        task.execute();
    }

    public static interface ISaleWithCouponsListener extends SessionListener {
        void clearCoupons();
    }

    /**
     * Starts a sale from one user to another with the chosen coupons and card. The outcome is
     * shown as a message.
     */
    public void startSaleWithCoupons( Context context, String fromUserId, String toUserId, ArrayList<CouponListItem> couponIds, String cardPK, ISaleWithCouponsListener listener ) {
        StartSaleWithCouponTask task = new StartSaleWithCouponTask( context, fromUserId, toUserId, couponIds, cardPK, listener );
        task.execute();
    }

    /**
     * Starts a sale with coupons. Any exception ends as -1, and each outcome shows its own
     * message.
     */
    private class StartSaleWithCouponTask extends MTask {

        private String fromUserId;
        private String toUserId;
        private String cardPK;
        private ArrayList<CouponListItem> couponIds;

        public StartSaleWithCouponTask(Context context, String fromUserId, String toUserId, ArrayList<CouponListItem> couponIds, String cardPK, ISaleWithCouponsListener listener) {
            super(context);
            this.fromUserId = fromUserId;
            this.toUserId = toUserId;
            this.couponIds = couponIds;
            this.cardPK = cardPK;
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                utils.startSaleWithCoupons(fromUserId, toUserId, couponIds, cardPK);
                return 1;
            } catch (Exception ex) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception("Unable to start sale with coupons. " + error);
                }
                ex.printStackTrace();
            }
            // Reached only after the catch, because a successful run returns inside the try.
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (result == 1) {
                showMessageToUser(context, getResources().getString(R.string.start_sale_with_coupon_success));
            } else {
                showMessageToUser(context, getResources().getString(R.string.start_sale_with_coupon_failed));
            }
        }
    }

    public void updateUserLocation(Context context, String userId, UpdateUserLocationListener listener){
        UpdateUserLocationTask task = new UpdateUserLocationTask(context, userId, listener);
        task.execute();
    }

    public static interface UpdateUserLocationListener extends SessionListener {
        void updateLocationSuccess();
        void onError();
    }

    /**
     * Sends the location for userId. An empty or null id makes no request and reports onError.
     */
    private class UpdateUserLocationTask extends MTask{

        private String userId;
        private int result = 0;

        public UpdateUserLocationTask(Context context, String userId, UpdateUserLocationListener listener){
            super(context, "Updating location...");
            this.userId = userId;
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            try{
                if(userId != null && !userId.equalsIgnoreCase("")){
                    result = utils.updateUserLoaction(userId);
                    return result == 1 ? 1 : 0;
                }
            } catch (Exception ex) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception("Unable to update transaction. " + error);
                }
                ex.printStackTrace();
                return -1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if(result == 1){
                ((UpdateUserLocationListener) mListener).updateLocationSuccess();
            }
            else{
                ((UpdateUserLocationListener) mListener).onError();
            }
        }
    }

    /**
     * Fire-and-forget form that runs on a plain thread, with no dialog and no listener; errors are
     * only logged.
     */
    public void updateUserLocation( final String id ) {
        try {
            Log.d("thread", "thread called id:" + id);
            new Thread( new Runnable() {
                @Override
                public void run() {
                    try {
                        if( id != null && !id.equalsIgnoreCase("") ) {
                            Log.d("thread1", "thread called id:" + id);
                            mApp.getUtils().updateUserLoaction( id );
                        }
                    }
                    catch( Exception e ) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * The listener gets syncContactSuccess or onError, and a toast reports the same outcome.
     */
    public void syncContact( Context context, String userId, ArrayList<ContactObject> data, SyncContactListener listener ) {
        SyncContactTask task = new SyncContactTask( context, userId, data, listener );
        task.execute();
    }

    public static interface SyncContactListener extends SessionListener {
        void syncContactSuccess();
        void onError();
    }

    /**
     * Syncs the contact list. Only a reply of 1 counts. The success toast gives the count; for
     * example, 12 entries read "12 Contacts synced to server Successfully".
     */
    private class SyncContactTask extends MTask {

        private int result = 0;
        private String userId;
        ArrayList<ContactObject> data;

        public SyncContactTask( Context context, String userId, ArrayList<ContactObject> data, SyncContactListener listener ) {
            super( context, "Syncing contacts..." );
            this.userId = userId;
            this.data = data;
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                result = utils.syncContacts( data, context );
                return result == 1 ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Unable to update transaction. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if( result != null && result == 1 ) {
                ((SyncContactListener) mListener).syncContactSuccess();
                Toast.makeText( context, data.size() + " Contacts synced to server Successfully", Toast.LENGTH_LONG ).show();
            }
            else {
                ((SyncContactListener) mListener).onError();
                Toast.makeText( context, "Contacts sync Failed", Toast.LENGTH_LONG ).show();
            }
        }
    }

    public void getNotices(Context context, INoticesListener noticesListener) {
        GetNoticesTask task = new GetNoticesTask(context, noticesListener);
        task.execute();
    }

    /**
     * Loads notices; a null list throws and ends as -1. After either callback it also dismisses
     * the dialog held by Utils.
     */
    private class GetNoticesTask extends MTask{

        private NotificationList notices;

        public GetNoticesTask(Context context, INoticesListener noticesListener){
            super(context);
            mListener = noticesListener;
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            try{
                notices =  utils.listNotices();

                return notices.getItems().size() > 0 ? 1 : 0;

            } catch (Exception ex) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception("Unable to fetch notices. " + error);
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if(result == 1){
                ((INoticesListener) mListener).getNotices(notices.getItems());
            }
            else{
                ((INoticesListener) mListener).onError();
            }
            mApp.getUtils().dismissProgressDialog();
        }
    }

    public static interface INoticesListener extends SessionListener {
        void getNotices( List<NotificationListItem> notices );
        void onError();
    }

    /**
     * The listener gets onSuccess or onFailure for the given notification id.
     */
    public void deleteJoinNowNotifications( Context context, IDeleteJoinNowNotificationsListener listener, String notificationId ) {
        DeleteJoinNowNotificationsTask task = new DeleteJoinNowNotificationsTask( context, listener, notificationId );
        task.execute();
    }

    /**
     * Success is the exact reply "true". Afterwards the Utils dialog is dismissed, as in
     * GetNoticesTask.
     */
    private class DeleteJoinNowNotificationsTask extends MTask {

        private String notificationId;

        public DeleteJoinNowNotificationsTask( Context context, IDeleteJoinNowNotificationsListener listener, String notificationId ) {
            super( context );
            mListener = listener;
            this.notificationId = notificationId;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                return utils.deleteJoinNowNotifications( notificationId ).equals("true") ? 1 : 0;
            }
            catch( Exception ex ) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception( "Unable to delete join now notifications. " + error );
                }
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if( result == 1 ) {
                ((IDeleteJoinNowNotificationsListener) mListener).onSuccess();
            }
            else {
                ((IDeleteJoinNowNotificationsListener) mListener).onFailure();
            }
            mApp.getUtils().dismissProgressDialog();
        }
    }

    public static interface IDeleteJoinNowNotificationsListener extends SessionListener {
        void onSuccess();
        void onFailure();
    }

    /**
     * Offset and limit select the page, and the keyword filters merchants near the current
     * location.
     */
    public void fetchPromotedMerchants(Context context, int offset, int limit, String keyword, IPromotedMerchantsListener listener) {
        FetchPromotedMerchantsTask task = new FetchPromotedMerchantsTask(context, offset, limit, keyword, listener);
        task.execute();
    }

    /**
     * Fetches a page of promoted merchants near the current location. Offset, limit and both
     * coordinates are sent as decimal strings; for example, offset 20 and limit 10 go as "20" and
     * "10".
     */
    private class FetchPromotedMerchantsTask extends MTask{

        private int offset;
        private int limit;
        private String searchCriteria;
        private PersonList merchants = new PersonList();

        public FetchPromotedMerchantsTask(Context context, int offset, int limit, String keyword, IPromotedMerchantsListener listener){
            super(context);
            mListener = listener;
            this.limit = limit;
            this.offset = offset;
            this.searchCriteria = keyword;
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            try{
                // Needs a known location. A null location throws at the first getLatitude and ends
                // as -1.
                mApp.getMyLocation();
                System.out.println("latttttttttt&&&&&&&&&&&&&&&&&&&&&&&&& :"+mApp.getMyLocation().getLatitude());
                merchants =  utils.fetchPromotedMerchants(
                        String.valueOf(mApp.getMyLocation().getLatitude()),
                        String.valueOf(mApp.getMyLocation().getLongitude()),
                        String.valueOf(offset),
                        String.valueOf(limit),
                        searchCriteria);

                return merchants != null ? 1 : 0;

            } catch (Exception ex) {
                String error = ex.getMessage() == null ? "" : ex.getMessage();
                if( !error.equals("") ) {
                    this.ex = new Exception("Could not fetch promoted merchants. " + error);
                }

                System.out.println("Exception in I CARD DATA PROVIDER 2747");
                ex.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            System.out.println("Result in I CARD DATA PROVIDER 2765===>"+result);
            if(result == 1){
                // Exceptions thrown by the listener are caught here, so the dialog below is still
                // dismissed.
                try{
                    ((IPromotedMerchantsListener) mListener).getPromotedMerchants(merchants);
                }catch (Exception e) {
                    System.out.println("Exception in I CARD DATA PROVIDER 2760");
                    e.printStackTrace();
                }

            }
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }
    }

    public static interface IPromotedMerchantsListener extends SessionListener {
        void getPromotedMerchants( PersonList merchants );
    }
}
