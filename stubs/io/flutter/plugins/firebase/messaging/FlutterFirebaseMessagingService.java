// Stand-in for the Flutter Firebase Messaging plug-in's service (not served): it hands each token and
// message on to the Flutter side by a local broadcast sent from its own context.
package io.flutter.plugins.firebase.messaging;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FlutterFirebaseMessagingService extends FirebaseMessagingService {
    public static final String ACTION_TOKEN = "io.flutter.plugins.firebase.messaging.TOKEN";
    public static final String ACTION_REMOTE_MESSAGE = "io.flutter.plugins.firebase.messaging.NOTIFICATION";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_REMOTE_MESSAGE = "notification";

    @Override
    public void onNewToken(@NonNull String token) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_TOKEN).putExtra(EXTRA_TOKEN, token));
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent(ACTION_REMOTE_MESSAGE).putExtra(EXTRA_REMOTE_MESSAGE, remoteMessage));
    }
}
