/*
 * Runs a background card check for NegaService and reports one success or failure back to it. The
 * constructor stores PROCESSING in preferences, then asks the card controller factory for card
 * details. NegaStartCallback sends those details in a start request and, when the response carries
 * an FSS start URL, starts an uploader whose FssStartCallback reports the outcome. Each failure
 * path goes through notifyResult, which reruns the whole sequence up to three times, counted in
 * preferences, before storing DONE and posting the result to the main thread.
 */
package app.nega.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

import app.charge.AppPrefs;
import app.charge.AppUtils;
import app.charge.FelicaControllerFactory;
import app.auth.AuthListener;
import app.util.ClientFactory;
import app.util.TransactionState;
import felica.model.CardDetails;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.NegaStartNegaRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.NegaStartNegaResultBean;
import jp.belvevio.edyapp.android.component.service.push.NegaResultNotifier;
import jp.belvevio.edyapp.android.component.service.push.NegaService;

import edy.net.request.ApiRequestExecutor;

public final class NegaPushController {

    /**
     * Held weakly so the controller does not keep the service alive; each use reads it again and
     * may get null, in which case notifyResult returns without retrying or reporting.
     */
    public final WeakReference<Context> contextRef;
    public final StatusListener listener;

    public NegaPushController(NegaService service, StatusListener listener) {
        contextRef = new WeakReference<Context>(service);
        this.listener = listener;
        // Storing PROCESSING also resets the retry count to 0, so each new controller starts with
        // the full number of retries.
        PushStatus.PROCESSING.registerNewStatus(service);
        FelicaControllerFactory.createController(contextRef.get(), new NegaStartCallback(), ClientFactory.StorageMode.INTERNAL);
    }

    /**
     * Example of the retry count: stored values 0, 1 and 2 become 1, 2 and 3 and each restarts the
     * card read; at 3 the failure is final, so one run makes at most four attempts.
     */
    public static void notifyResult(NegaPushController controller, boolean success) {
        Context context = controller.contextRef.get();
        if (context == null) {
            return;
        }
        if (!success) {
            AppPrefs prefs = AppPrefs.getInstance(context);
            int retryCount = (Integer) AppPrefs.PrefKey.PUSH_NEGA_RETRY_COUNT.getManipulator().get(prefs);
            if (retryCount < 3) {
                retryCount += 1;
                saveRetryCount(context, retryCount);
                // A fresh NegaStartCallback is passed on each retry, and the outcome of this
                // attempt arrives through it later, not through this call.
                FelicaControllerFactory.createController(controller.contextRef.get(), controller.new NegaStartCallback(), ClientFactory.StorageMode.INTERNAL);
                return;
            }
        }
        // DONE does not reset the retry count, so the last value stays until PROCESSING or NONE is
        // stored again.
        PushStatus.DONE.registerNewStatus(context);
        StatusListener listener = controller.listener;
        if (listener != null) {
            // The cast requires the constructor's listener to be a NegaService.NegaTask; any other
            // StatusListener fails here with a ClassCastException.
            NegaService.NegaTask resultListener = (NegaService.NegaTask) listener;
            // Posting to the main looper delivers the result on the UI thread, whichever thread
            // the callback ran on.
            new Handler(Looper.getMainLooper()).post(new NegaResultNotifier(resultListener, success));
        }
    }

    /**
     * Static synchronized, so writes from different callbacks are serialized on the class lock.
     */
    public static synchronized void saveRetryCount(Context context, int retryCount) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        AppPrefs.Manipulator manipulator = AppPrefs.PrefKey.PUSH_NEGA_RETRY_COUNT.getManipulator();
        manipulator.set(retryCount, prefs);
    }

    public interface StatusListener {
    }

    public final class NegaStartCallback implements FelicaControllerFactory.FelicaCallback<Context> {

        /**
         * Both the error callback and the plain message callback count as failures and go through
         * the retry logic.
         */
        @Override
        public final void showError(Context context, String errorMessage) {
            notifyResult(NegaPushController.this, false);
        }

        @Override
        public final void showMessage(Context context, String message) {
            notifyResult(NegaPushController.this, false);
        }

        @Override
        public final void onCardInfo(Context context, CardDetails cardDetails) {
            // Only a card type of exactly 65535 makes this flag false, and the raw type is still
            // sent alongside it.
            boolean isHasCardType = cardDetails.cardType != 65535;

            String accountingNumber = cardDetails.issuerId;
            String negaDateInfo = cardDetails.edyNo;

            NegaStartNegaRequestBean requestBean = new NegaStartNegaRequestBean(context, accountingNumber, negaDateInfo, isHasCardType, cardDetails.cardType);
            NegaStartNegaResultBean resultBean = new NegaStartNegaResultBean();
            ApiTransformer transformer = new ApiTransformer<>();

            // The call blocks this callback's thread until a result bean comes back.
            NegaStartNegaResultBean result = (NegaStartNegaResultBean) new ApiRequestExecutor<>().execute(context, requestBean, transformer, resultBean);
            if (!result.isSuccess()) {
                notifyResult(NegaPushController.this, false);
                return;
            }
            // An empty FSS start URL means there is no further step, so the run succeeds at once.
            if (AppUtils.isEmpty(result.getFssStartUrl())) {
                notifyResult(NegaPushController.this, true);
            } else {
                // Only a false return from start() fails here; after a true return, the outcome
                // comes later through FssStartCallback.
                if (!ClientFactory.createUploader(context, result.getFssStartUrl(), NegaPushController.this.new FssStartCallback(), accountingNumber, negaDateInfo, result.getFssSessionId()).start()) {
                    notifyResult(NegaPushController.this, false);
                }
            }
        }
    }


    public final class FssStartCallback implements AuthListener {
        @Override
        public final void onCanceled() {
            notifyResult(NegaPushController.this, false);
        }

        @Override
        public final void onActivateFailed(TransactionState transactionState) {
            notifyResult(NegaPushController.this, false);
        }

        @Override
        public final void onStartFailed(TransactionState transactionState) {
            notifyResult(NegaPushController.this, false);
        }

        /**
         * Start and finish notices do not end the flow; only the result, cancel and failure
         * callbacks call notifyResult.
         */
        @Override
        public final void onFscStarted() {
        }

        @Override
        public final boolean canStart() {
            return true;
        }

        @Override
        public final void onFscFinished() {
        }

        @Override
        public final void onFssResultSuccess(FssGetFssResultResultBean fssGetFssResultResultBean) {
            notifyResult(NegaPushController.this, true);
        }

        /**
         * Treated as failure whether finished is true or not; only onFssResultSuccess reports
         * success.
         */
        @Override
        public final void onFssResult(FssGetFssResultResultBean fssGetFssResultResultBean, boolean finished) {
            notifyResult(NegaPushController.this, false);
        }
    }

    public enum PushStatus {
        NONE,
        PROCESSING,
        DONE;

        /**
         * Falls back to NONE for an ordinal outside the enum, such as -1 or 3.
         */
        private static PushStatus getStatusFromOrdinal(int ordinal) {
            PushStatus[] values = PushStatus.values();
            return (ordinal < 0 || ordinal >= values.length) ? PushStatus.NONE : values[ordinal];
        }

        /**
         * Synchronized on the enum constant itself, so writes of two different statuses can still
         * run at the same time.
         */
        public synchronized void registerNewStatus(Context context) {
            AppPrefs prefs = AppPrefs.getInstance(context);
            AppPrefs.Manipulator manipulator = AppPrefs.PrefKey.PUSH_NEGA_STATE.getManipulator();
            getStatusFromOrdinal(((Integer) manipulator.get(prefs)).intValue());
            // Statuses are stored by ordinal, so reordering the constants changes what values
            // already in preferences mean.
            manipulator.set(ordinal(), prefs);
            if (this == PROCESSING || this == NONE) {
                saveRetryCount(context, 0);
            }
        }

    }

}
