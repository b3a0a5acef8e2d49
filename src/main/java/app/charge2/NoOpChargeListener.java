/*
 * Implements BalanceScreen with every callback left empty, so it can be passed wherever a
 * BalanceScreen is required but its start, progress, result, error and cancel events should have
 * no effect.
 */
package app.charge2;

import androidx.fragment.app.FragmentActivity;

import app.util.TransactionState;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;

public final class NoOpChargeListener implements BalanceScreen {
    @Override
    public final void onStart(FragmentActivity activity) {
    }

    @Override
    public final void onFinish(FragmentActivity activity) {
    }

    @Override
    public final void onSuccess(FragmentActivity activity, FssGetFssResultResultBean data) {
    }

    @Override
    public final void onProgress(FragmentActivity activity, int type) {
    }

    @Override
    public final void onCompleted(FragmentActivity activity, FssGetFssResultResultBean result) {
    }

    /**
     * The TransactionState of an error is dropped, so nothing is shown or recorded for it.
     */
    @Override
    public final void onError(FragmentActivity activity, TransactionState state) {
    }

    @Override
    public final void onCancel(FragmentActivity activity, TransactionState state) {
    }
}
