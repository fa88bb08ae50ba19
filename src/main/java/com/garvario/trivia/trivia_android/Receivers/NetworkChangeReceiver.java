/*
 * Reads the active network from ConnectivityManager on every broadcast it receives and passes one
 * boolean to a static method, so no HomeActivity instance is needed.
 */
package com.garvario.trivia.trivia_android.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garvario.trivia.trivia_android.HomeActivity;

/**
 * Tells HomeActivity whether the device is online each time connectivity changes.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo gives null, which this check turns into
        // false instead of a NullPointerException.
        HomeActivity.showConnectionStatus(activeNetwork != null && activeNetwork.isConnected());
    }
}
