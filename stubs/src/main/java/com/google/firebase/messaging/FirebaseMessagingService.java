// Stand-in for Firebase Cloud Messaging's service (com.google.firebase.messaging): the base class of
// the app's push receiver. Google's push service can't be had here, so nothing delivers messages to
// it but a direct call.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
