/*
 * Stand-in for Firebase Remote Config (firebase-config), which no registry reachable here serves: only the members
 * that app.config2.RemoteConfigManager, NoticeKey and BlockListKey call. There is no remote server: a fetch brings
 * nothing new, so values come from the defaults the app loads from its XML resource (and from values activated
 * earlier, if any).
 */
package configinternal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.a_2;

/** One cache of config values (defaults, fetched or activated): c() reads it, d() replaces it. */
public final class ConfigCache {
    private volatile a_2 current;

    public a_2 peek() {
        return current;
    }

    public Task<a_2> c() {
        return Tasks.forResult(current);
    }

    public Task<a_2> d(a_2 values) {
        current = values;
        return Tasks.forResult(values);
    }
}
