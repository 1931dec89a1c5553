/*
 * Holds the ad preference keys and a connectivity check that is true only when an active network
 * exists and is connected.
 */
package com.example.ayurnew.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Ad settings keys and the network check used before loading an ad.
 */
public class Constant {
    public static final String type_ads = "type_ads";
    public static final String ADS_FB = "ads_fb";
    public static final String ADS_GOOGLE = "ads_google";

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null with no network at all, so null is read as offline.
        return info != null && info.isConnected();
    }
}
