/*
 * Stores a single logged-in flag in a private SharedPreferences file and reads it back, defaulting
 * to false when nothing has been saved.
 */
package com.garvario.trivia.trivia_android.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class LoginSessionPrefs {

    private static String TAG = "d";
    int counter = 0;
    SharedPreferences prefs;
    android.content.SharedPreferences.Editor editor;

    Context context;

    String LFLAG = "isLoggedIn";

    public LoginSessionPrefs(Context context) {

        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences("mightyegg", 0);
        editor = prefs.edit();
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean(LFLAG, false);
    }


    public void setLoggedIn(boolean flags) {
        editor.putBoolean(LFLAG, flags);

        // commit writes synchronously on the calling thread, so the flag is on disk before the log
        // line runs.
        editor.commit();
        Log.d(TAG, "User login session modified");
    }

}
