/*
 * Stand-in for firebase-iid's FirebaseInstanceId: only the members EdyFirebaseInstanceIdService calls, under the
 * app's obfuscated names (the served firebase-iid 21.1.0 keeps them package-private under its own: the stored token
 * d(), the app's metadata c, the sync b()). The instance-ID server is Google's and is not reached: a sync issues a new
 * random token here, keeps it in the app's preferences with the app's version and the time, and announces it with
 * INSTANCE_ID_EVENT to the app's FirebaseInstanceIdService, as the library does.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public class FirebaseInstanceId {

    private static Context appContext;
    private static FirebaseInstanceId instance;

    /** The app's metadata. */
    public final Metadata c;

    private final Context context;
    private final SharedPreferences store;

    private FirebaseInstanceId(Context context) {
        this.context = context;
        this.c = new Metadata(context);
        this.store = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
    }

    /** The application's context, handed in when the service starts (the library takes it from FirebaseApp). */
    static synchronized void attach(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null || instance.context != appContext) {
            if (appContext == null) {
                throw new IllegalStateException("FirebaseInstanceId has no application context");
            }
            instance = new FirebaseInstanceId(appContext);
        }
        return instance;
    }

    /** The stored token, without starting a sync; null when none was issued. */
    public aa d() {
        String token = store.getString("token", null);
        return token == null ? null : new aa(token, store.getString("appVersion", ""), store.getLong("timestamp", 0L));
    }

    /** Syncs the token: a new one is issued, stored and announced. */
    public void b() {
        store.edit().putString("token", UUID.randomUUID().toString()).putString("appVersion", c.b())
                .putLong("timestamp", System.currentTimeMillis()).apply();
        context.startService(new Intent(FirebaseInstanceIdService.ACTION_TOKEN_REFRESH).setPackage(context.getPackageName()));
    }

    /** The app's version, which a token is issued for. */
    public static final class Metadata {
        private final Context context;

        Metadata(Context context) {
            this.context = context;
        }

        /** The app's version code. */
        public String b() {
            try {
                return Long.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode());
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        }
    }
}
