/*
 * Holds process-wide state for the app. At startup it sets preference defaults, reads the
 * telephony device id where it can, and builds the single web-service Utils client with that id.
 * After that, screens and the data service read and replace the signed-in member, the location and
 * the fetched lists through plain getters and setters with no synchronisation, so each value is
 * whatever was set last. A static flag records whether one of the screens is in front, and
 * startWaiter ties the idle lock to the saved lock time.
 */
package com.android.cashww.icard;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.android.cashww.icard.utils.Waiter;
import com.android.cashww.icard.webservice.BigDeal;
import com.android.cashww.icard.webservice.Card;
import com.android.cashww.icard.webservice.CouponList;
import com.android.cashww.icard.webservice.Member;
import com.android.cashww.icard.webservice.Merchant;
import com.android.cashww.icard.webservice.MerchantDetails;
import com.android.cashww.icard.webservice.PersonList;
import com.android.cashww.icard.webservice.Utils;

import java.util.ArrayList;

/**
 * Application state shared by the service and the screens: the web-service client, the signed-in
 * member, the last location fix and the lists fetched for the screens.
 */
public class App extends Application {

    private static final String PASS_WALLET_PACKAGE = "com.attidomobile.passwallet";
    private static final String GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps";

    /**
     * Static and shared by all screens: each ICardServiceActivity sets it in onResume and clears
     * it in onPause, so it is true only while one of those screens is in front.
     */
    private static boolean activityVisible = false;

    private Utils utils;
    private Member loggedInMember;
    private Location myLocation;
    private ArrayList<Merchant> merchants;
    private PersonList allMerchants;
    private CouponList couponList;
    private BigDeal bigDeal;
    private ArrayList<Card> loggedInUserCards;
    private MerchantDetails merchantDetails;
    private String merchantDisplayId;
    private String regNo;
    /**
     * Changed only through its setter here; App itself never flips it.
     */
    private boolean lockScreenShowing = false;
    /**
     * Created by the first startWaiter call that finds a saved lock time. Nothing in App clears it
     * afterwards.
     */
    private Waiter waiter;

    public interface ImageListener {
        void draw(Drawable d);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Defaults go in first, before getUid, startWaiter or Utils read any preference.
        ICardPreferences.setUpDefaults(this);
        // Stays null when the telephony service is missing or the read throws, for example without
        // the phone-state permission; Utils then receives null as the device id.
        String deviceId = null;
        try {
            TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tManager.getDeviceId();
        }
        catch( Exception ex ) {
            ex.printStackTrace();
        }
        // The one client for the process; setUtils can swap it later.
        setUtils(new Utils("https://payments.example/app/", deviceId, this));
    }

    /**
     * The uid saved by the last sign-in, or null.
     */
    public static String getUid() {
        return ICardPreferences.getUid();
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public boolean isLockScreenShowing() {
        return lockScreenShowing;
    }

    public void setLockScreenShowing(boolean lockScreenShowing) {
        this.lockScreenShowing = lockScreenShowing;
    }

    /**
     * Once a lock time is saved (in milliseconds, as Waiter counts), starts the one Waiter with it;
     * later calls give the Waiter the saved period again, which it drops when it opens the lock
     * screen, and restart its idle time.
     */
    public void startWaiter() {
        String lockTime = ICardPreferences.getLockTime(this);
        // With no saved lock time, nothing is created or touched, and an already running Waiter
        // keeps its current period.
        if (lockTime == null) {
            return;
        }
        if (waiter == null) {
            // The saved string must parse as a long. For example, "300000" gives a 300000 ms,
            // five-minute idle period.
            waiter = new Waiter(Long.parseLong(lockTime), this, this);
            waiter.start();
        }
        else {
            // The period is set before touch, so the restarted idle time runs against the value
            // saved now.
            waiter.setPeriod(Long.parseLong(lockTime));
            waiter.touch();
        }
    }

    /**
     * The Waiter, or null while no lock time is saved.
     */
    public Waiter getWaiter() {
        return waiter;
    }

    public boolean isOnline() {
        // True only when there is an active network that reports itself connected. A missing
        // connectivity service, or any exception, counts as offline instead of propagating.
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
        catch( Exception ex ) {
            return false;
        }
    }

    public boolean checkPassWalletInstalledInDevice() {
        return isPackageInstalled(PASS_WALLET_PACKAGE);
    }

    public boolean checkGoogleMapsInstalledInDevice() {
        return isPackageInstalled(GOOGLE_MAPS_PACKAGE);
    }

    private boolean isPackageInstalled(String packageName) {
        // getApplicationInfo throws NameNotFoundException for an absent package, so a normal
        // return means it is installed; flags 0 asks for no extra data.
        try {
            getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        }
        catch( PackageManager.NameNotFoundException ex ) {
            return false;
        }
    }

    public void debugToast(String msg) {
        // Uses the application context, so the toast shows whichever screen is in front; it must
        // be called on a thread with a Looper, normally the main one.
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public Utils getUtils() {
        return utils;
    }

    public void setUtils(Utils utils) {
        this.utils = utils;
    }

    public Member getLoggedInMember() {
        return loggedInMember;
    }

    public void setLoggedInMember(Member loggedInMember) {
        this.loggedInMember = loggedInMember;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void setMyLocation(Location myLocation) {
        this.myLocation = myLocation;
    }

    public ArrayList<Merchant> getMerchants() {
        return merchants;
    }

    public void setMerchants(ArrayList<Merchant> merchants) {
        this.merchants = merchants;
    }

    public PersonList getAllMerchants() {
        return allMerchants;
    }

    public void setAllMerchants(PersonList allMerchants) {
        this.allMerchants = allMerchants;
    }

    public CouponList getCouponList() {
        return couponList;
    }

    public void setCouponList(CouponList couponList) {
        this.couponList = couponList;
    }

    public void setBigDeal(BigDeal bigDeal) {
        this.bigDeal = bigDeal;
    }

    public void setLoggedInUserCards(ArrayList<Card> loggedInUserCards) {
        this.loggedInUserCards = loggedInUserCards;
    }

    public void setMerchantDetails(MerchantDetails merchantDetails) {
        this.merchantDetails = merchantDetails;
    }

    /**
     * The display id of the merchant chosen on a map for the Pay tab, or null.
     */
    public String getMerchantDisplayId() {
        return merchantDisplayId;
    }

    public void setMerchantDisplayId(String merchantDisplayId) {
        this.merchantDisplayId = merchantDisplayId;
    }

    /**
     * The register number at that merchant, or null.
     */
    public String getRegNo() {
        return regNo;
    }

    public void setRegNo(String regNo) {
        this.regNo = regNo;
    }
}
