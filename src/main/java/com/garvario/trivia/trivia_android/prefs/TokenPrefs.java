/*
 * Saves and reads an access token string in a private preferences file; a read before any save
 * returns an empty string.
 */
package com.garvario.trivia.trivia_android.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenPrefs {

    int counter = 0;
    SharedPreferences prefs;
    android.content.SharedPreferences.Editor editor;

    Context context;

    String ACCESS_TOKEN = "access_token";

    public TokenPrefs(Context context) {

        this.context = context;
        prefs = context.getSharedPreferences("token", 0);
        editor = prefs.edit();
    }

    public String getAccessToken() {
        String accessToken = prefs.getString(ACCESS_TOKEN, "");
        return accessToken;
    }

    /**
     * commit writes synchronously, so getAccessToken on any instance sees the new token right
     * after this call.
     */
    public void setAccessToken(String token) {
        editor.putString(ACCESS_TOKEN, token);
        editor.commit();
    }


}
