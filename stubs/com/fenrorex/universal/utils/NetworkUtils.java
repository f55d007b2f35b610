package com.fenrorex.universal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the maker's network helper, which can't be had: asks ConnectivityManager.
 */
public class NetworkUtils {

    public static final NetworkUtils INSTANCE = new NetworkUtils();

    public boolean hasNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
