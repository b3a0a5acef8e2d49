/*
 * Stand-in for Firebase Remote Config (firebase-config), which no registry reachable here serves: only the members
 * that app.config2.RemoteConfigManager, NoticeKey and BlockListKey call. There is no remote server: a fetch brings
 * nothing new, so values come from the defaults the app loads from its XML resource (and from values activated
 * earlier, if any).
 */
package com.google.firebase.remoteconfig.internal;

import android.content.SharedPreferences;

/** Fetch metadata (fetch interval, developer mode, last fetch time) kept in shared preferences. */
public final class c_2 {
    public final SharedPreferences a;

    public c_2(SharedPreferences preferences) {
        this.a = preferences;
    }
}
