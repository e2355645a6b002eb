/*
 * Receives Firebase Cloud Messaging messages and, for those carrying a notification part, posts a
 * local notification built from its title and body. onMessageReceived logs the sender and hands
 * the title and body to showNotification. showNotification builds a notification whose tap opens
 * MainActivity.
 */
package com.ixvolix.mediadownloader.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixvolix.mediadownloader.MainActivity;
import com.ixvolix.mediadownloader.R;

public class MyFirebaseMessagingService  extends FirebaseMessagingService {
    private void showNotification(String title, String message) {

        // If MainActivity is already in the task, CLEAR_TOP closes the activities above it instead
        // of stacking another copy on top.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once. The request code is fixed at 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(pendingIntent);
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setAutoCancel(true);
        // Only the default vibration is requested; sound and lights are not enabled here.
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        builder.setSmallIcon(R.mipmap.notification_imagedownloader);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the one still shown.
        notificationManager.notify(0, builder.build());

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Logs the sender at error level for every message, including data-only ones.
        Log.e("MyFirebaseMessagingServ", "onMessageReceived: " + remoteMessage.getFrom());

        // A data-only message has no notification part, and nothing is shown for it.
        RemoteMessage.Notification message = remoteMessage.getNotification();
        if (message != null) {
            showNotification(message.getTitle(), message.getBody());
        }
    }
}
