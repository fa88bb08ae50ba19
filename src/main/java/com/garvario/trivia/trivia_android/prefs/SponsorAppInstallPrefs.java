/*
 * Remembers in a private preferences file whether the sponsor app has been installed. The flag
 * reads false until setSponsorAppInstalled commits true.
 */
package com.garvario.trivia.trivia_android.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SponsorAppInstallPrefs {

    int counter = 0;
    SharedPreferences prefs;
    android.content.SharedPreferences.Editor editor;

    Context context;

    String CFLAG = "sponsorAppInstallFlag";

    public SponsorAppInstallPrefs(Context context) {

        this.context = context;
        prefs = context.getSharedPreferences("SponsorAppInstallflag", 0);
        editor = prefs.edit();
    }

    public boolean isSponsorAppInstalled() {
        return prefs.getBoolean(CFLAG, false);
    }

    public void setSponsorAppInstalled(boolean flags) {
        // commit writes synchronously on the calling thread, so the next read sees the new value.
        editor.putBoolean(CFLAG, flags);
        editor.commit();
    }
}
