/*
 * Stand-in for Firebase's FirebaseMessagingService, used under Robolectric in place of the unserved
 * Cloud Messaging client: the Service base class whose onMessageReceived a subclass overrides; a
 * run or test delivers a message by calling onMessageReceived with a RemoteMessage.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
