/*
 * Relays the events of the FSS uploader that BalanceCheckCallback starts to a BalanceScreen. The
 * start and finish of the FSC exchange move progress to 30 and 80, continuing from the 10 set in
 * ErrorCallback. A successful FSS result goes to onCompleted, while onFssResult goes to onSuccess,
 * and its recoverable flag is not passed on. Cancels, activation failures and start failures all
 * go through reportError into onError; a cancel has no state of its own, so one with ERROR is
 * built for it.
 */
package app.charge2;

import java.lang.ref.WeakReference;

import androidx.fragment.app.FragmentActivity;
import app.charge.ResultState;
import app.util.TransactionState;
import app.auth.AuthListener;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;

public final class FssCallback implements AuthListener {

	public final WeakReference<FragmentActivity> activityRef;

    public final BalanceScreen listener;

	public FssCallback(FragmentActivity activity,
            final BalanceScreen fssListener) {
		activityRef = new WeakReference<>(activity);
		listener = fssListener;
	}

    @Override
    public void onCanceled() {
        TransactionState state = new TransactionState();
        state.state = ResultState.ERROR;
        reportError(state);
    }

    @Override
    public void onActivateFailed(TransactionState failure) {
        reportError(failure);
    }

    @Override
    public void onStartFailed(TransactionState canceled) {
        reportError(canceled);
    }

    @Override
    public void onFscStarted() {
        FragmentActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing())
            return;
        BalanceScreen fssListener =  listener;
        fssListener.onProgress(activity, 30);
    }

    /**
     * Always lets the uploader start; no condition is checked here.
     */
    @Override
    public boolean canStart() {
        return true;
    }

    @Override
    public void onFscFinished() {
        FragmentActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing())
            return;
        BalanceScreen fssListener =  listener;
        fssListener.onProgress(activity, 80);
    }

    @Override
    public void onFssResultSuccess(FssGetFssResultResultBean result) {
        FragmentActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing())
            return;
        BalanceScreen fssListener =  listener;
        fssListener.onCompleted(activity, result);
    }

    @Override
    public void onFssResult(FssGetFssResultResultBean bean, boolean isRecovable) {
        FragmentActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing())
            return;
        BalanceScreen fssListener =  listener;
        fssListener.onSuccess(activity, bean);
    }

    /**
     * The shared sink for every failure callback; it drops the error when the activity is
     * collected or finishing instead of reporting it late.
     */
    public void reportError(TransactionState error) {
        FragmentActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing())
            return;
        BalanceScreen fssListener =  listener;
        fssListener.onError(activity, error);
    }
}
