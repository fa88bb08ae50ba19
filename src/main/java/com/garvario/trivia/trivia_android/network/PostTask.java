/*
 * Sends one HTTP POST on a background thread and shows the response text in a toast.
 * doInBackground reads an access token from the default shared preferences and builds an OkHttp
 * request with a bearer Authorization header. It returns the body text, or an empty string on an
 * IO failure. onPostExecute then runs on the UI thread and sets the success flag from whether that
 * text is empty.
 */
package com.garvario.trivia.trivia_android.network;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.facebook.FacebookSdk;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;

public class PostTask extends AsyncTask<String, Void, String> {


    private String token;
    private OkHttpClient client;

    private static final MediaType FORM_TYPE = MediaType.parse("application/x-www-form-urlencoded");

    /**
     * Static, so isSuccess reports the outcome of the most recent PostTask to finish, which is not
     * necessarily this one.
     */
    static boolean success = false;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... params) {

        token = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext()).getString("access_token", "");
        client = new OkHttpClient();

        // params[0] is the URL and params[1] the body text; passing fewer than two params throws.
        String url = params[0];
        String json = params[1];

        RequestBody body = RequestBody.create(FORM_TYPE, json);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        String autho = "Bearer " + token;
        builder.addHeader("Content-Type", "application/json; charset=utf-8");
        builder.addHeader("Authorization", autho);
        builder.post(body);
        Request request = builder.build();

        try {
            // execute the call and read the response body as text
            return client.newCall(request).execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();

            return "";
        }
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.i("onPostExecute", result);

        // An empty result covers both an IO failure and a server reply with an empty body.
        if (!result.isEmpty()) {
            success = true;
            isSuccess();
            Toast.makeText(FacebookSdk.getApplicationContext(), result, Toast.LENGTH_LONG).show();


        } else {
            success = false;
            isSuccess();
            Toast.makeText(FacebookSdk.getApplicationContext(), "Server Send Empty Data", Toast.LENGTH_LONG).show();

        }
    }
}
