/*
 * Stand-in for Firebase Messaging's FirebaseMessagingService: a plain Service. No push server
 * is reached; whoever hosts the service (the launcher or a test) hands a RemoteMessage to
 * onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Base class for a service that is handed push messages. */
public class FirebaseMessagingService extends Service {

    /** Called with each message; does nothing unless overridden. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Not bindable: returns null. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
