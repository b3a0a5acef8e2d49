/*
 * Stand-in for firebase-iid's FirebaseInstanceIdService. The served firebase-iid (21.1.0) keeps the class only as an
 * empty shell that nothing starts, and the versions that started it are not served. As the library's service did:
 * started with INSTANCE_ID_EVENT (FirebaseInstanceId sends it when it has issued a new token), it runs
 * onTokenRefresh and stops.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** The action of the intent that announces a new token. */
    public static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";

    /** The instance's token has changed: read it with FirebaseInstanceId. */
    public void onTokenRefresh() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.attach(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_TOKEN_REFRESH.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
