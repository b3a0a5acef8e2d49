/*
 * Stand-in for Firebase Remote Config (firebase-config), which no registry reachable here serves: only the members
 * that app.config2.RemoteConfigManager, NoticeKey and BlockListKey call. There is no remote server: a fetch brings
 * nothing new, so values come from the defaults the app loads from its XML resource (and from values activated
 * earlier, if any).
 */
package remoteconfig;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.a_2;

/** Maps the stored defaults to a plain completion. */
public final class ActivateMapper implements SuccessContinuation<a_2, Void> {
    public static final ActivateMapper INSTANCE = new ActivateMapper();

    @Override
    public Task<Void> then(a_2 stored) {
        return Tasks.forResult(null);
    }
}
