/*
 * Exercises two background parts directly, without any activity: MyFirebaseMessagingService is
 * built by Robolectric and handed RemoteMessage objects, and UploadWorker is made by WorkManager's
 * default factory and started on the calling thread. The notification test reads what was posted
 * through the NotificationManager shadow; the worker test stores error logs, runs the worker, then
 * checks what the backend received and that the stored logs are gone. The message helper builds
 * notification-style payloads, and runUploadWorker asserts that every run ends in success.
 */
package com.garvario.trivia.trivia_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import com.garvario.trivia.trivia_android.FirebaseNotification.MyFirebaseMessagingService;
import com.garvario.trivia.trivia_android.Worker.UploadWorker;
import com.garvario.trivia.trivia_android.activity.MainActivity;
import com.garvario.trivia.trivia_android.database.DatabaseAccess;
import com.garvario.trivia.trivia_android.model.ErrorLog;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** The push-notification service and the error-log upload worker. */
public class ServicesTest extends AppTest {

    @Test
    public void pushMessagePostsNotificationThatOpensMain() {
        // setupService creates the service, so its context and system services are ready before
        // messages arrive.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(message("Quiz at 9 pm", "Win 500 taka"));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Quiz at 9 pm", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Win 500 taka", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's channel must exist, since the channel id alone does not show it was
        // created.
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        // Tapping the notification starts an activity, MainActivity, rather than a service or
        // broadcast.
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // a second message is posted beside the first, not over it
        service.onMessageReceived(message("Results", "You won"));
        // Two entries mean the second message got a different notification id.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());

        // a data-only message (no notification part) posts nothing, and does not end the service
        Bundle data = new Bundle();
        data.putString("quiz_id", "101");
        // Built from data only, without the notification keys the helper adds.
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void workerUploadsStoredLogsAndClearsThemOnConfirmation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseAccess db = new DatabaseAccess(app);
        // A run with nothing stored must still succeed; the single upload counted below shows it
        // sent nothing.
        runUploadWorker(app); // nothing stored: nothing sent

        db.insertErrorLog(new ErrorLog("Google", "Pixel 6", "35", "15", "2024-05-01 10:00:00", "1.0", "login", "7",
                "Login failed", "java.net.SocketTimeoutException: timeout\n\tat okhttp3.Call.execute"));
        db.insertErrorLog(new ErrorLog("Samsung", "A52", "33", "13", "2024-05-01 11:00:00", "1.0", "leaderboard", "8",
                "Leaderboard failed", "HTTP 500"));
        runUploadWorker(app);
        // The worker clears the stored logs once the backend confirms, so the test waits for the
        // table to empty.
        waitFor(() -> db.getErrorLogs().isEmpty());

        List<JsonArray> uploads = backend.logs();
        // One upload over both runs confirms the empty run sent nothing.
        assertEquals(1, uploads.size());
        JsonArray sent = uploads.get(0);
        assertEquals(2, sent.size());
        JsonObject first = sent.get(0).getAsJsonObject();
        assertEquals("Pixel 6", first.get("device_model").getAsString());
        assertEquals("15", first.get("version_release").getAsString());
        assertEquals("login", first.get("api_name").getAsString());
        assertEquals("7", first.get("user_id").getAsString());
        // Cut at the newline, dropping the stack-trace line.
        assertEquals("java.net.SocketTimeoutException: timeout", first.get("log").getAsString());
        // Entries are sent in the order they were stored.
        assertEquals("leaderboard", sent.get(1).getAsJsonObject().get("api_name").getAsString());
    }

    /** An FCM notification message as it reaches the service. */
    private static RemoteMessage message(String title, String body) {
        Bundle data = new Bundle();
        // "gcm.n.e" set to "1" marks the payload as a notification message, and the two keys after
        // it become its title and body.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.notification.title", title);
        data.putString("gcm.notification.body", body);
        return new RemoteMessage(data);
    }

    /**
     * Runs the worker once as WorkManager's WorkerWrapper does: made by the default WorkerFactory, started on its
     * background executor (here the calling thread). WorkManager itself is not used: its singleton keeps the first
     * test's Application for the whole JVM.
     */
    private static void runUploadWorker(Application app) throws Exception {
        // Run attempt 0 and Runnable::run as the task executor, so the worker runs synchronously
        // on this thread.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, WorkerFactory.getDefaultWorkerFactory(),
                null, null);
        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(app, UploadWorker.class.getName(), params);
        // startWork returns a future; get() blocks until the work ends, and the result must equal
        // success.
        assertEquals(ListenableWorker.Result.success(), worker.startWork().get());
    }
}
