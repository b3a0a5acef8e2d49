/*
 * Checks at the service whether points can be set for the card when the explanation's login button
 * is tapped, then hands the answer back to the explanation screen. onClick shows a progress view
 * and runs an ApiAsyncTask with the card's idm and card ID. CheckCallback then parses the active
 * result into an ActivePointStatus and passes it to applyChargeState, or shows the error dialog on
 * failure. Both classes hold the screen only weakly and do nothing once it is gone or finishing.
 */
package jp.belvevio.edyapp.android.view.rspexchange;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import java.lang.ref.WeakReference;

import app.charge.ErrorHandler;
import dialog.ProgressHelper;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.PointCheckActivePointRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointCheckActivePointResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import point.linkage.ActivePointStatus;

/**
 * The explanation's login button: the card's point programme is checked at the service (ポイントの設定可否),
 * and the point charge goes on from that state (PointChargeExplain.applyChargeState).
 */
public final class LoginClickListener implements View.OnClickListener {
    /**
     * Weak, so a pending tap handler does not keep a closed screen alive.
     */
    private final WeakReference<PointChargeExplain> explainRef;

    public LoginClickListener(PointChargeExplain explain) {
        this.explainRef = new WeakReference<>(explain);
    }

    @Override
    public void onClick(View v) {
        PointChargeExplain explain = explainRef.get();
        // A collected or finishing screen gets no progress view and no request.
        if (explain == null || explain.isFinishing()) {
            return;
        }
        ProgressHelper.show(explain);
        // The thread-pool executor lets this request run beside other AsyncTasks instead of
        // waiting behind them on the default serial executor.
        new ApiAsyncTask<>(explain,
                new PointCheckActivePointRequestBean(explain, explain.model.params.idm, explain.model.params.cardId),
                new ApiTransformer<>(), new PointCheckActivePointResultBean(), new CheckCallback(explain))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /** The check's answer: the state goes on to the screen, a refusal is shown. */
    static final class CheckCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        private final WeakReference<PointChargeExplain> explainRef;

        CheckCallback(PointChargeExplain explain) {
            this.explainRef = new WeakReference<>(explain);
        }

        /**
         * Nothing to do at start, because onClick has already shown the progress view.
         */
        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask task) {
        }

        @Override
        public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            PointChargeExplain explain = explainRef.get();
            if (explain == null || explain.isFinishing()) {
                return;
            }
            // The cast relies on onClick having given the task a PointCheckActivePointResultBean
            // as its response object.
            String result = ((PointCheckActivePointResultBean) response).getActiveResult();
            // The raw result string is turned into an ActivePointStatus before the screen decides
            // how the charge goes on.
            PointChargeExplain.applyChargeState(explain, ActivePointStatus.parseActivePointStatusString(result));
        }

        @Override
        public void onFailure(ApiResponse response, Context context, ApiRequest request) {
            PointChargeExplain explain = explainRef.get();
            if (explain != null && !explain.isFinishing()) {
                // The failure response goes to the shared error dialog. A gone or finishing screen
                // drops the error without showing anything.
                ErrorHandler.showErrorWithDialog(explain, (PointCheckActivePointResultBean) response, null, null);
            }
        }
    }
}
