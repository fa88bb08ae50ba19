/*
 * Posts a list of key/value form parameters to a URL off the UI thread through HttpPoster. It then
 * toasts the returned text, or "Failed" when that text is empty.
 */
package com.garvario.trivia.trivia_android.network;

import android.os.AsyncTask;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.garvario.trivia.trivia_android.model.FormParam;
import com.garvario.trivia.trivia_android.http.HttpPoster;

import java.util.HashMap;
import java.util.List;

public class SendListTask extends AsyncTask<Void, Void, String> {
    List<FormParam> items;
    String url;

    public SendListTask(List<FormParam> items, String url) {
        this.items = items;
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpPoster httpPoster = new HttpPoster();
        // Copying into a HashMap means a later item with a duplicate key replaces the earlier one,
        // and the list order is not kept.
        HashMap<String, String> parameters = new HashMap<String, String>();
        for (int i = 0; i < items.size(); i++) {
            parameters.put(items.get(i).getKey(), items.get(i).getValue());
        }

        return httpPoster.post(url, parameters);
    }

    /**
     * Runs on the UI thread after doInBackground returns, so the toast can be shown here.
     */
    protected void onPostExecute(String msg) {
        super.onPostExecute(msg);

        Toast toast;
        if (!msg.isEmpty()) {
            toast = Toast.makeText(FacebookSdk.getApplicationContext(), msg, Toast.LENGTH_LONG);
        } else {
            toast = Toast.makeText(FacebookSdk.getApplicationContext(), "Failed", Toast.LENGTH_LONG);
        }
        toast.show();
    }
}
