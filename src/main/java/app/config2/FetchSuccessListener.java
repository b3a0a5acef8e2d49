/*
 * Completion listener for the fetch chain. Only for a successful task does it mark the startup
 * checker's remote config state COMPLETE_SUCCESS and call checkAndProceed; failures are left to
 * FetchFailureListener.
 */
package app.config2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.provider.RequestProvider;
import app.provider.StartupChecker;
import startup.StartState;

public final class FetchSuccessListener implements OnCompleteListener<Boolean> {

    public final FetchCallback callback;

    public FetchSuccessListener(final RequestProvider callback) {
        this.callback = callback;
    }

    @Override
    public final void onComplete(final Task<Boolean> task) {
        if (task.isSuccessful()) {
            task.getResult();
            final FetchCallback callback = this.callback;
            // A null callback, as passed by initialize's own fetch, skips the startup update.
            if (callback != null) {
                final StartupChecker startupChecker = ((RequestProvider) callback).request;
                startupChecker.state.remoteConfigState = StartState.IssueState.COMPLETE_SUCCESS;
                startupChecker.checkAndProceed();
            }
        }
    }
}
