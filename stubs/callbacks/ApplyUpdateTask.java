/*
 * Stand-in for Firebase Remote Config (firebase-config), which no registry reachable here serves: only the members
 * that app.config2.RemoteConfigManager, NoticeKey and BlockListKey call. There is no remote server: a fetch brings
 * nothing new, so values come from the defaults the app loads from its XML resource (and from values activated
 * earlier, if any).
 */
package callbacks;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.a_2;
import remoteconfig.ConfigClient;

/** Activates the fetched values: true when they differ from the activated ones and replaced them. */
public final class ApplyUpdateTask implements SuccessContinuation<Void, Boolean> {
    private final ConfigClient client;

    public ApplyUpdateTask(ConfigClient client) {
        this.client = client;
    }

    @Override
    public Task<Boolean> then(Void ignored) {
        a_2 fetched = client.fetchedConfigsCache.peek();
        a_2 activated = client.activatedConfigsCache.peek();
        if (fetched == null || (activated != null && !fetched.b.after(activated.b))) {
            return Tasks.forResult(false);
        }
        client.activatedConfigsCache.d(fetched);
        return Tasks.forResult(true);
    }
}
