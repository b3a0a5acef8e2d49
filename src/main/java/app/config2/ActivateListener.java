/*
 * Completion listener that calls the manager's initialize once a Void task completes, whichever
 * way it ended.
 */
package app.config2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ActivateListener implements OnCompleteListener<Void> {

    public final RemoteConfigManager manager;

    public ActivateListener(final RemoteConfigManager remoteConfigManager) {
        this.manager = remoteConfigManager;
    }

    @Override
    public final void onComplete(final Task<Void> task) {
        task.isSuccessful();

        // Runs after success and failure alike, since the isSuccessful result above decides
        // nothing.
        manager.initialize();
    }

}
