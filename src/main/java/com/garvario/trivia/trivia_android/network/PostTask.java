package com.garvario.trivia.trivia_android.network;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.facebook.j;

import g.a0;
import g.c0;
import g.e0;
import g.f0;

import java.io.IOException;

public class PostTask extends AsyncTask<String, Void, String> {


    private String token;
    private c0 client;

    private static final a0 FORM_TYPE = a0.e("application/x-www-form-urlencoded");

    static boolean success = false;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... params) {

        token = PreferenceManager.getDefaultSharedPreferences(j.e()).getString("access_token", "");
        client = new c0();

        String url = params[0];
        String json = params[1];

        f0 body = f0.d(FORM_TYPE, json);
        e0.a_2 builder = new e0.a_2();
        builder.j(url);
        String autho = "Bearer " + token;
        builder.a("Content-Type", "application/json; charset=utf-8");
        builder.a("Authorization", autho);
        builder.g(body);
        e0 request = builder.b();

        try {
            // execute the call and read the response body as text
            return client.b(request).e().a().A();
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

        if (!result.isEmpty()) {
            success = true;
            isSuccess();
            Toast.makeText(j.e(), result, Toast.LENGTH_LONG).show();


        } else {
            success = false;
            isSuccess();
            Toast.makeText(j.e(), "Server Send Empty Data", Toast.LENGTH_LONG).show();

        }
    }
}
