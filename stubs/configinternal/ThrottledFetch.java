/*
 * Stand-in for Firebase Remote Config (firebase-config), which no registry reachable here serves: only the members
 * that app.config2.RemoteConfigManager, NoticeKey and BlockListKey call. There is no remote server: a fetch brings
 * nothing new, so values come from the defaults the app loads from its XML resource (and from values activated
 * earlier, if any).
 */
package configinternal;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.a_2;
import com.google.firebase.remoteconfig.internal.b_2;

/**
 * The fetch, run after the fetched cache was read: within the minimum interval since the last fetch the cached
 * values are answered; otherwise the fetch time is recorded and, as no remote server exists here, the fetch
 * brings the values already fetched (none at first).
 */
public final class ThrottledFetch implements Continuation<a_2, Task<a_2>> {
    private final b_2 handler;
    private final long minimumFetchIntervalSeconds;

    public ThrottledFetch(b_2 handler, long minimumFetchIntervalSeconds) {
        this.handler = handler;
        this.minimumFetchIntervalSeconds = minimumFetchIntervalSeconds;
    }

    @Override
    public Task<a_2> then(Task<a_2> cached) {
        long now = System.currentTimeMillis();
        long last = handler.h.a.getLong("last_fetch_time_in_millis", -1L);
        a_2 values = cached.isSuccessful() ? cached.getResult() : null;
        if (last >= 0 && now - last < minimumFetchIntervalSeconds * 1000L) {
            return Tasks.forResult(values);
        }
        handler.h.a.edit().putLong("last_fetch_time_in_millis", now).putInt("last_fetch_status", 0).apply();
        return handler.f.d(values);
    }
}
