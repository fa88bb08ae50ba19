/*
 * Persists one boolean, the connect address flag, in its own private preferences file. Reads
 * return false until setConnectAddressFlag commits a value.
 */
package com.garvario.trivia.trivia_android.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AddressFlagPrefs {

    int counter = 0;
    SharedPreferences prefs;
    android.content.SharedPreferences.Editor editor;

    Context context;

    String CFLAG = "connect_address_flag";

    public AddressFlagPrefs(Context context) {

        this.context = context;
        prefs = context.getSharedPreferences("addressflag", 0);
        editor = prefs.edit();
    }

    public boolean isConnectAddressFlag() {
        return prefs.getBoolean(CFLAG, false);
    }

    public void setConnectAddressFlag(boolean flags) {
        editor.putBoolean(CFLAG, flags);
        // commit writes synchronously, so a read right after sees the new value.
        editor.commit();
    }
}
