/*
 * Stand-in for firebase-iid's stored token (Store.Token) under the app's obfuscated name aa: the served firebase-iid
 * keeps it package-private under its own name. The token (a), and whether it must be renewed (b).
 */
package com.google.firebase.iid;

public final class aa {

    private static final long REFRESH_PERIOD_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /** The token. */
    public final String a;

    final String appVersion;
    final long timestamp;

    aa(String token, String appVersion, long timestamp) {
        this.a = token;
        this.appVersion = appVersion;
        this.timestamp = timestamp;
    }

    /** Whether the token must be renewed: issued for another version of the app, or a week ago or earlier. */
    public boolean b(String currentAppVersion) {
        return System.currentTimeMillis() > timestamp + REFRESH_PERIOD_MILLIS || !currentAppVersion.equals(appVersion);
    }
}
