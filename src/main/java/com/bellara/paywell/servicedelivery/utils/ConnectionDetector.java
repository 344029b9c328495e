/*
 * Asks the system ConnectivityManager for the active network. It answers true only when such a
 * network exists and is connected.
 */
package com.bellara.paywell.servicedelivery.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection before a request is sent.
 */
public class ConnectionDetector {

    private final Context mContext;

    public ConnectionDetector(Context context) {
        mContext = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, the device is reported offline instead of throwing.
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // True means there is a network link, not that the server can be reached, so the request
        // itself can still fail.
        return info != null && info.isConnected();
    }
}
