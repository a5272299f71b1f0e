/*
 * Static helpers that keep the uid, pwd, radius, login status, keep-alive flag, lock time and
 * passcode values in the default SharedPreferences. setUpDefaults must run first: until it does,
 * every setter silently does nothing, each getter returns its default (null, "10" or false), and
 * clear throws NullPointerException. All methods use the one static preferences object set by
 * setUpDefaults, whatever Context they are given.
 */
package com.android.cashww.icard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ICardPreferences {
    private static SharedPreferences sharedPref;
    private static final String UID = "user_uid";
    private static final String PWD = "user_pwd";
    private static final String KM_VALUE = "mmRadius";
    /**
     * The key text equals the status value "normal" that CouponDetailsActivity compares against;
     * the key and the stored value are unrelated.
     */
    private static final String LOGIN_STATUS = "normal";
    private static final String IS_KEEP_APP_ALIVE_ON = "keep_app_alive";
    private static final String LOCK_TIME_DURATION = "timeDuration";
    private static final String PASS_CODE = "passcode";

    public static void setUpDefaults(Context context) {
        // Uses the application's default preferences file; calling it again only replaces the
        // static reference.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    }
    public static void saveUid(Context context, String uid) {
        if (null != sharedPref) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(UID, uid);
            // commit writes synchronously before returning; the setters below all do the same.
            editor.commit();
        }
    }
    public static String getUid(Context context) {
        String uid = null;
        if (null != sharedPref) {
            uid = sharedPref.getString(UID, null);
        }
        return uid;
    }

    public static void setRadius(Context context, String km) {
        if (null != sharedPref) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(KM_VALUE, km);
            editor.commit();
        }
    }
    public static String getRadius(Context context) {
        // The radius is kept as text; "10" is returned both before setUpDefaults and when nothing
        // was saved.
        String km = "10";
        if (null != sharedPref) {
            km = sharedPref.getString(KM_VALUE, "10");
        }
        return km;
    }

    public static void setStatus(Context context, String status) {
        if (null != sharedPref) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(LOGIN_STATUS, status);
            editor.commit();
        }
    }
    public static String getStatus(Context context) {
        // Null when nothing is saved or setUpDefaults has not run, so callers must check before
        // calling equals on it.
        String status = null;
        if (null != sharedPref) {
            status = sharedPref.getString(LOGIN_STATUS, null);
        }
        return status;
    }

    /**
     * Same as getUid(Context), for callers with no Context at hand.
     */
    public static String getUid() {
        String uid = null;
        if (null != sharedPref) {
            uid = sharedPref.getString(UID, null);
        }
        return uid;
    }

    public static void savePwd(Context context, String pwd) {
        if (null != sharedPref) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(PWD, pwd);
            editor.commit();
        }
    }
    public static String getPwd(Context context) {
        String pwd = null;
        if (null != sharedPref) {
            pwd = sharedPref.getString(PWD, null);
        }
        return pwd;
    }

    public static String getPwd() {
        String pwd = null;
        if (null != sharedPref) {
            pwd = sharedPref.getString(PWD, null);
        }
        return pwd;
    }

    public static void setKeepAppAlive(Context context, boolean isAlive) {
        if (null != sharedPref) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(IS_KEEP_APP_ALIVE_ON, isAlive);
            editor.commit();
        }
    }
    public static boolean isKeepAppAlive(Context context) {
        // False unless true was saved.
        boolean isAlive = false;
        if (null != sharedPref) {
            isAlive = sharedPref.getBoolean(IS_KEEP_APP_ALIVE_ON, false);
        }
        return isAlive;
    }

    public static boolean clear(){
        // Removes every key, including uid and passcode, and returns commit's result;
        // setUpDefaults must have run first or this throws NullPointerException.
        return sharedPref.edit().clear().commit();
    }

    /**
     * The duration is stored as text exactly as given; nothing here parses it.
     */
    public static void saveLockTime(Context context,String timeDuration){
    	if (null != sharedPref) {

	        SharedPreferences.Editor editor = sharedPref.edit();
	        editor.putString(LOCK_TIME_DURATION, timeDuration);
	        editor.commit();
	    }
    }

    public static String getLockTime(Context context){
        String lockTime = null;
        if (null != sharedPref) {
        	lockTime = sharedPref.getString(LOCK_TIME_DURATION, null);
        }
        return lockTime;
    }

    public static void savePassCode(Context context,String passcode){
    	if (null != sharedPref) {

	        SharedPreferences.Editor editor = sharedPref.edit();
	        editor.putString(PASS_CODE, passcode);
	        editor.commit();
	    }
    }

    /**
     * Null until a passcode is saved.
     */
    public static String getPassCode(Context context){
        String passcode = null;
        if (null != sharedPref) {
        	passcode = sharedPref.getString(PASS_CODE, null);
        }
        return passcode;
    }
}
