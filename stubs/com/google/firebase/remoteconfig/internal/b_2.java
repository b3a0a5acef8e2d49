/*
 * Stand-in for Firebase Remote Config (firebase-config), which no registry reachable here serves: only the members
 * that app.config2.RemoteConfigManager, NoticeKey and BlockListKey call. There is no remote server: a fetch brings
 * nothing new, so values come from the defaults the app loads from its XML resource (and from values activated
 * earlier, if any).
 */
package com.google.firebase.remoteconfig.internal;

import configinternal.ConfigCache;
import java.util.concurrent.Executor;

/** The fetch handler: its metadata (h), the cache of fetched values (f) and the executor it runs on (c). */
public final class b_2 {
    /** Default minimum interval between fetches, in seconds (12 hours). */
    public static final long j = 43200L;
    /** Back-off durations in minutes after throttled fetches. */
    public static final int[] k = {2, 4, 8, 16, 32, 64, 128, 256};

    public final Executor c;
    public final ConfigCache f;
    public final c_2 h;

    public b_2(Executor executor, ConfigCache fetched, c_2 metadata) {
        this.c = executor;
        this.f = fetched;
        this.h = metadata;
    }
}
