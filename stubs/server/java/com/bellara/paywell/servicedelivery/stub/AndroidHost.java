package com.bellara.paywell.servicedelivery.stub;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

import org.robolectric.Robolectric;

/**
 * Stand-in for the part of the Android host that Robolectric does not play: it starts the
 * app's content providers, as Android does when the app starts, and serves http URLs through
 * OkHttp, as Android's HttpURLConnection does (the JVM's own refuses a POST body unless
 * setDoOutput was called, which Android does not need).
 */
public final class AndroidHost {

    private static boolean urlFactorySet;

    private AndroidHost() {
    }

    public static void startApp() {
        if (!urlFactorySet) {
            try {
                URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
            } catch (Error alreadySet) {
                // set by an earlier sandbox of this JVM
            }
            urlFactorySet = true;
        }
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }
}
