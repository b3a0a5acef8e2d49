/*
 * Receives the outcome of the internal-storage step that TransactionCheckCallback starts. Both
 * errors and aborts reach the BalanceScreen as onCancel with the given state. A CardDetails result
 * raises progress to 10 and sends the next request through ErrorNotifier with the card's issuer ID
 * and Edy number; a new BalanceCheckCallback that shares the same listener handles it. Each
 * callback does nothing when the activity has been collected or is finishing.
 */
package app.charge2;

import java.lang.ref.WeakReference;

import androidx.fragment.app.FragmentActivity;
import app.edy.request.ErrorNotifier;
import app.util.TransactionState;
import felica.model.CardDetails;
import callback.AbstractTaskCallback;

public final class ErrorCallback extends AbstractTaskCallback {

    public final WeakReference<FragmentActivity> activityRef;

    public final BalanceScreen listener;

    public ErrorCallback(FragmentActivity activity, BalanceScreen fssListener) {
        activityRef = new WeakReference<>(activity);

        listener = fssListener;
    }

    @Override
    public void onError(TransactionState error) {
        FragmentActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing())
            return;
        listener.onCancel(activity, error);
    }

    @Override
    public void onAbort(TransactionState error) {
        FragmentActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing())
            return;
        listener.onCancel(activity, error);
    }

    @Override
    public void onResult(CardDetails result) {
        final FragmentActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing())
            return;
        BalanceScreen fssListener = listener;
        fssListener.onProgress(activity, 10);

        ErrorNotifier.sendRequest(activity, new BalanceCheckCallback(activity, fssListener),
                result.issuerId, result.edyNo, null);
    }
}
