/*
 * Failure listener for the fetch chain. When a callback exists, it marks the startup checker's
 * remote config state COMPLETE_FAILED and asks the checker to proceed.
 */
package app.config2;

import com.google.android.gms.tasks.OnFailureListener;

import app.provider.RequestProvider;
import app.provider.StartupChecker;
import startup.StartState;

public final class FetchFailureListener implements OnFailureListener {

    public final FetchCallback callback;

    /**
     * コンストラクタ
     * <p>
     * callbackがnullの場合、何もしない
     *
     * @param callback callback
     */
    public FetchFailureListener(final RequestProvider callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(final Exception exception) {
        final FetchCallback callback = this.callback;
        // A null callback, as in the fetch started by initialize, makes this a no-op.
        if (callback != null) {
            // The RequestProvider cast reaches its StartupChecker, whose checkAndProceed then sees
            // the updated state.
            final StartupChecker startupChecker = ((RequestProvider) callback).request;
            startupChecker.state.remoteConfigState = StartState.IssueState.COMPLETE_FAILED;
            startupChecker.checkAndProceed();
        }
    }
}
