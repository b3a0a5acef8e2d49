/*
 * Stand-in for Firebase JobDispatcher's GooglePlayDriver (com.firebase:firebase-jobdispatcher is not served by any
 * registry here). The library's driver scheduled through Google Play services; this one names the context whose
 * platform JobScheduler FirebaseJobDispatcher uses.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

public final class GooglePlayDriver {

    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }
}
