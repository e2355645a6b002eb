/*
 * Stand-in for Firebase Messaging's RemoteMessage: holds what it is given, from a Bundle. No push
 * server is reached; the launcher or a test builds the message.
 *
 * Bundle keys (all strings, all optional):
 *   "from"  - the sender, returned by getFrom()
 *   "title" - the notification's title, returned by getNotification().getTitle()
 *   "body"  - the notification's body, returned by getNotification().getBody()
 * getNotification() returns null when neither "title" nor "body" is present.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

/** A push message, as handed to FirebaseMessagingService.onMessageReceived. */
public class RemoteMessage {

    private final Bundle data;

    /** Makes a message from a copy of the given keys (see the top of this file); null is empty. */
    public RemoteMessage(Bundle data) {
        this.data = data == null ? new Bundle() : new Bundle(data);
    }

    /** The sender, or null. */
    public String getFrom() {
        return data.getString("from");
    }

    /** The notification part, or null if the message has no title and no body. */
    public Notification getNotification() {
        if (!data.containsKey("title") && !data.containsKey("body")) {
            return null;
        }
        // Reads plain "title" and "body" keys, while Firebase's RemoteMessage takes the
        // notification from its own prefixed keys, such as gcm.n.title.
        return new Notification(data.getString("title"), data.getString("body"));
    }

    /** The title and body to show. */
    public static class Notification {

        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        /** The title, or null. */
        public String getTitle() {
            return title;
        }

        /** The body, or null. */
        public String getBody() {
            return body;
        }
    }
}
