/*
 * Runs as a WorkManager job that uploads locally stored error logs. doWork builds a JSON payload
 * from the database and uses it only to check for emptiness. postLogs then builds the payload
 * again, counts its entries and posts it asynchronously through OkHttp. The callback clears that
 * many logs when the server confirms. doWork returns before the request finishes.
 */
package com.garvario.trivia.trivia_android.Worker;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.garvario.trivia.trivia_android.database.DatabaseAccess;
import com.garvario.trivia.trivia_android.model.ErrorLog;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadWorker extends Worker {
    private String uploadUrl = "https://user-log.example/api/v1/log/store-user-log";
    public UploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super( context, workerParams );
    }

    /**
     * Throws JSONException if the rebuilt payload is not a JSON array. For example, when the logs
     * were cleared after the first build, "" fails to parse. sendLogsIfPresent catches this.
     */
    private void postLogs() throws JSONException {

        MediaType mediaType = MediaType.parse( "application/json" );
        String payload = buildLogPayload();
        // How many stored logs this upload carries: only these are cleared when it is confirmed, so
        // logs stored while it is on its way stay for the next run.
        final int sent = new JSONArray( payload ).length();
        RequestBody body = RequestBody.create( mediaType, payload );

        OkHttpClient client = new OkHttpClient();

        Request.Builder request = new Request.Builder();
        request.url( uploadUrl );
        request.addHeader("Content-Type", "application/json");
        request.post( body );

        // enqueue runs the call on OkHttp's own thread. This method and the worker do not wait for
        // the response.
        client.newCall( request.build() ).enqueue( new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The logs are not touched on failure, so they are sent again on a later run.
                Log.i( "workerError", "Log upload failed" );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s1 = "" + response.body().string();
                // The sent logs are cleared only when the body is exactly this text. Any
                // other body, whatever the HTTP status, keeps the logs for the next run.
                if(s1.equals("Log submitted successfully")){
                    // Clear the sent logs when they are submitted
                    DatabaseAccess databaseAccess = new DatabaseAccess(getApplicationContext());
                    databaseAccess.clearErrorLogs( sent );
                }
            }
        } );
    }

    /**
     * The payload argument only decides whether to send. postLogs reads the database again rather
     * than using this string.
     */
    private void sendLogsIfPresent(String payload) {
        OkHttpClient client = new OkHttpClient.Builder().build();

        try {
            // An empty string means either no stored logs or a formatting error in
            // buildLogPayload.
            if(!payload.equals( "" ))
                postLogs();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        // Reports success whatever the upload's outcome, so WorkManager never retries this run.
        // Unsent logs simply stay in the database.
        sendLogsIfPresent(buildLogPayload());
        return Result.success();
    }

    /**
     * Returns a JSON array string with one object per stored log. It returns "" rather than "[]"
     * when there are no logs or when any log fails to format.
     */
    public String buildLogPayload(){
        DatabaseAccess databaseAccess = new DatabaseAccess(getApplicationContext());
        ArrayList<ErrorLog> errorLogs = databaseAccess.getErrorLogs();
        JSONArray jsonArray = new JSONArray();
        if(errorLogs.size() > 0) {
            try {
                // Formating log payload
                for (ErrorLog errorLog : errorLogs) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put( "manufacturer", errorLog.getManufacturer() );
                    jsonObject.put( "device_model", errorLog.getDeviceModel() );
                    jsonObject.put( "version", errorLog.getVersion() );
                    jsonObject.put( "version_release", errorLog.getVersionRelease() );
                    jsonObject.put( "current_date_time", errorLog.getCurrentDateTime() );
                    jsonObject.put( "app_version", errorLog.getAppVersion() );
                    jsonObject.put( "api_name", errorLog.getApiName() );
                    jsonObject.put( "user_id", errorLog.getUserId() );
                    jsonObject.put( "comment", errorLog.getComment() );

                    // Keeps only the first line of the log
                    String log = errorLog.getLog().replaceAll( "[ \\t]+", " " );
                    // The whitespace collapse keeps newlines, so the split still works. For
                    // example, "at  Foo\tbar\nnext" becomes "at Foo bar\nnext", and index 0 is "at
                    // Foo bar". Text with no newline gives a single element, so index 0 always
                    // exists.
                    String[] log_array = log.split( "\n", 2);
                    jsonObject.put( "log", log_array[ 0 ] );

                    jsonArray.put( jsonObject );
                }
                // Any exception in the loop, such as a null log text, drops the whole batch:
                // control falls to the final return "" and nothing is sent.
                return jsonArray.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
