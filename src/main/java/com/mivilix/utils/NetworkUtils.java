/*
 * Answers whether the device currently has a connected network, using the ConnectivityManager from
 * the context given to the constructor.
 */
package com.mivilix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils {
    private Context context = null;

    public NetworkUtils(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        boolean wifi = false;
        boolean mobile = false;
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (cm != null) {
                // From API 21 every known network is inspected, but only Wi-Fi and mobile types
                // count, so a device connected solely over another type reports false.
                for (Network network : cm.getAllNetworks()) {
                    NetworkInfo networkInfo = cm.getNetworkInfo(network);
                    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        // |= keeps a flag true once any matching network is connected.
                        wifi |= networkInfo.isConnected();
                    }
                    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        mobile |= networkInfo.isConnected();
                    }
                }
            }
        } else {
            NetworkInfo activeInfo = cm != null ? cm.getActiveNetworkInfo() : null;
            // Before API 21 only the active network is consulted, and a connected network of any
            // type sets wifi, so here the flag just means connected.
            if (activeInfo == null || !activeInfo.isConnected()) {
                wifi = false;
                mobile = false;
            } else {
                wifi = true;
                mobile = false;
            }
        }
        if (wifi || mobile) {
            return true;
        }
        return false;
    }
}
