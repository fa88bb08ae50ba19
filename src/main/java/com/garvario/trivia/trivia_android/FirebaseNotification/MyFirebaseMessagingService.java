/*
 * Receives Firebase Cloud Messaging pushes and shows each notification part as a local
 * notification that opens MainActivity when tapped. onMessageReceived passes the title and body to
 * showNotification. That method makes sure the channel exists, builds the notification and posts
 * it under a random id. New registration tokens are only logged.
 */
package com.garvario.trivia.trivia_android.FirebaseNotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garvario.trivia.trivia_android.R;
import com.garvario.trivia.trivia_android.activity.MainActivity;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Called once per received message. On Android 8.0 and later it re-creates the channel on
     * every call. Re-creating an existing channel leaves its importance, lights and vibration as
     * first set, so edits to those values reach only fresh installs.
     */
    private void showNotification(String title, String body) {

        String NOTIFICATION_CHANNEL_ID = "com.garvario.trivia.trivia_android.test";
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. On older releases the builder ignores the channel id
        // and uses its own sound setting instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notification",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Trivia Channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            // Pattern in milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
            notificationChannel.setVibrationPattern(new long[]{0,1000,500,1000});
            notificationManager.createNotificationChannel(notificationChannel);
        }

        //sound notification
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        // On API 26 and later the channel's sound applies and setSound here has no effect. Request
        // code 0 means every notification shares one PendingIntent, and each tap opens
        // MainActivity.
        builder
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.quizstarbigicon))
                .setContentText(body)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(PendingIntent.getActivity(this, 0,
                        new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));

        // A fresh random id gives each notification its own slot instead of replacing the last
        // one. Only two equal random values would overwrite each other.
        notificationManager.notify(new Random().nextInt(), builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the notification title and body are used. Any data payload in the message is
        // ignored, and a message that carries no notification part posts nothing.
        if (remoteMessage.getNotification() != null)
        showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
    }

    /**
     * The new token is not stored or sent anywhere here. Only a fixed message is logged, never the
     * token itself.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d("firebasetoken", "New token received");
    }
}
