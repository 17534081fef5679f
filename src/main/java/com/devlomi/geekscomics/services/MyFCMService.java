/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications. onMessageReceived
 * reads title, body and img from the data payload, falls back to the notification payload when
 * there is no title, and routes two fixed titles to showComicNotification, which builds a
 * big-picture notification opening MainActivity; every other message goes to showNotification,
 * which opens UserActivity. The two id counters are static state shared across calls.
 */
package com.devlomi.geekscomics.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.devlomi.geekscomics.R;
import com.devlomi.geekscomics.activities.MainActivity;
import com.devlomi.geekscomics.activities.UserActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.ExecutionException;

/**
 * Shows incoming messages as notifications. The ids are static counters, so each
 * notification gets its own slot instead of replacing the previous one.
 */
public class MyFCMService extends FirebaseMessagingService {
    /**
     * The counters start far apart, so plain and comic ids don't collide until the comic counter
     * passes 5000; both restart at these values whenever the process starts.
     */
    static int notificationId = 5000;
    static int comicNotificationId = 100;

    private void showNotification(String title, String body) {

        // Incremented before use, so the first plain notification gets id 5001.
        notificationId++;
        Intent intent = new Intent(this, UserActivity.class);
        // If UserActivity is already in the task, the activities above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the tap intent fire only once.
        // The notification id as request code gives each notification its own intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);


        Uri sounduri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_noti)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(sounduri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    private void showComicNotification(String title, String desc, String imgLink) {

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("notiCotd", true);
        // The request code is read before the increment and the notify id after it, so both match:
        // with the counter at 100 the intent uses 101, the counter becomes 101 and notify uses
        // 101.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, comicNotificationId + 1 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
        comicNotificationId++;
        NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
        try {
            // get() blocks until Glide has loaded the image as a bitmap sized to 600 by 600;
            // FirebaseMessagingService calls onMessageReceived off the main thread, so waiting
            // here is allowed.
            s.setBigContentTitle(title).setSummaryText(desc).bigPicture(Glide.with(this)
                    .load(imgLink)
                    .asBitmap()
                    .into(600, 600)
                    .get());

        } catch (InterruptedException | ExecutionException e) {
            // If the load fails or is interrupted, the style keeps its title and summary but has
            // no picture.
            e.printStackTrace();
        }
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setColor(Color.WHITE)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_noti)
                        .setContentTitle(title)
                        .setContentText(desc)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pendingIntent)
                        .setStyle(s);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(comicNotificationId, builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);


        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
        String img = remoteMessage.getData().get("img");
        if (title == null) {
            // no title in the data payload: use the notification payload

            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            return;

        }

        // Only these two exact titles get the picture layout, and the comparison is
        // case-sensitive.
        if (title.equals("كوميك اليوم") || title.equals("Comic of The Day")) {

            showComicNotification(title, body, img);

        } else {
            showNotification(title, body);

        }


    }

}
