/*
 * Wraps one private SharedPreferences file, so every AppHandler on any context sees the same
 * values. Each write uses apply: other reads see it at once, and it is saved to disk in the
 * background. setLoginData writes the login keys together, and deleteSessionData removes them
 * together. The device id, push token and allocation flag survive a logout.
 */
package com.bellara.paywell.servicedelivery.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps the signed-in user's data in SharedPreferences: what the login reply gives, the typed
 * credentials, the login time (the session) and the last push token sent to the server.
 */
public class AppHandler {

    private static final String PREF_NAME = "sda_app";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_SHADOW_ID = "shadow_id";
    private static final String KEY_DEALER_NAME = "dealer_name";
    private static final String KEY_SESSION = "session";
    private static final String KEY_IMEI = "imei_no";
    private static final String KEY_FIREBASE_ID = "firebase_id";
    private static final String KEY_ALLOCATION_TRX = "allocation_trx";

    private final SharedPreferences mPref;

    public AppHandler(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // Stores a successful login; the session counts from now, in seconds
    public void setLoginData(String username, String password, String userId, String shadowId, String dealerName) {
        // The session is stored in whole seconds; integer division drops the rest, so 90500 ms is
        // stored as 90.
        mPref.edit()
                .putString(KEY_USERNAME, username)
                .putString(KEY_PASSWORD, password)
                .putString(KEY_USER_ID, userId)
                .putString(KEY_SHADOW_ID, shadowId)
                .putString(KEY_DEALER_NAME, dealerName)
                .putLong(KEY_SESSION, System.currentTimeMillis() / 1000L)
                .apply();
    }

    public void deleteSessionData() {
        // Only the six login keys are removed, so imei_no, firebase_id and allocation_trx outlive
        // a logout.
        mPref.edit()
                .remove(KEY_USERNAME)
                .remove(KEY_PASSWORD)
                .remove(KEY_USER_ID)
                .remove(KEY_SHADOW_ID)
                .remove(KEY_DEALER_NAME)
                .remove(KEY_SESSION)
                .apply();
    }

    public String getUsername() {
        // After deleteSessionData this returns "unknown", the same as a stored username of
        // "unknown".
        return mPref.getString(KEY_USERNAME, "unknown");
    }

    public void setUsername(String username) {
        mPref.edit().putString(KEY_USERNAME, username).apply();
    }

    public String getUserPassword() {
        // Empty when nobody has signed in.
        return mPref.getString(KEY_PASSWORD, "");
    }

    public String getUserID() {
        return mPref.getString(KEY_USER_ID, "");
    }

    public String getUserShadowID() {
        return mPref.getString(KEY_SHADOW_ID, "");
    }

    public String getDealerName() {
        return mPref.getString(KEY_DEALER_NAME, "");
    }

    public long getSession() {
        // 0 when nobody has signed in or after a logout.
        return mPref.getLong(KEY_SESSION, 0L);
    }

    // A device id made once on this device and kept
    public String getImeiNo() {
        // The id is made on first use and then reused, so it changes only when the preference file
        // is cleared.
        String imei = mPref.getString(KEY_IMEI, null);
        if (imei == null) {
            // Math.abs of the UUID's high 64 bits, written in decimal. Math.abs(Long.MIN_VALUE)
            // stays negative, so in that single case the id starts with a minus sign.
            imei = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
            mPref.edit().putString(KEY_IMEI, imei).apply();
        }
        return imei;
    }

    public String getFirebaseId() {
        return mPref.getString(KEY_FIREBASE_ID, "");
    }

    public void setFirebaseId(String firebaseId) {
        mPref.edit().putString(KEY_FIREBASE_ID, firebaseId).apply();
    }

    public String getStatusOfAllocationTrx() {
        // The flag is text and defaults to "false", so callers compare strings, not booleans.
        return mPref.getString(KEY_ALLOCATION_TRX, "false");
    }

    public void setStatusOfAllocationTrx(String status) {
        mPref.edit().putString(KEY_ALLOCATION_TRX, status).apply();
    }
}
