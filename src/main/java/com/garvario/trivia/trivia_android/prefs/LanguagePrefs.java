/*
 * Keeps the chosen language code in a private preferences file, and getLanguage returns "EN" until
 * a code has been saved.
 */
package com.garvario.trivia.trivia_android.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class LanguagePrefs {

    int counter = 0;
    SharedPreferences prefs;
    android.content.SharedPreferences.Editor editor;

    Context context;

    String LFLAG = "ls";

    public LanguagePrefs(Context context) {

        this.context = context;
        prefs = context.getSharedPreferences("languageflag", 0);
        editor = prefs.edit();
    }

    /**
     * Removes every key in this file, so getLanguage falls back to "EN" afterwards.
     */
    public void clear() {
        editor.clear().commit();
    }

    public String getLanguage() {
        String ln = prefs.getString(LFLAG, "EN");
        return ln;
    }

    /**
     * Stores the code exactly as given, with no check; commit blocks until the value is written.
     */
    public void setLanguage(String ln) {
        editor.putString(LFLAG, ln);
        editor.commit();
    }

}
