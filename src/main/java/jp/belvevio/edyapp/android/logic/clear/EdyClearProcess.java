package jp.belvevio.edyapp.android.logic.clear;

import androidx.fragment.app.FragmentActivity;

import app.edy.flow.EdyClearStartFlow;
import app.util.TransactionState;
import jp.belvevio.edyapp.android.common.felica.EdyCardInformationBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyClearStartResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;

/**
 * The removal of the e-money from the chip (clear start, then the server's delete session), told to
 * a {@link ProcessListener}: runs {@link EdyClearStartFlow} and reports its endings.
 */
public class EdyClearProcess {

    public interface ProcessListener {
        void onProcessError(int systemStatus);

        void onProcessCanceled();

        void onProcessCompleted();

        /** The chip could not be read (or the chip session failed). */
        void onCardInformationFailed(EdyCardInformationBean edyCardInformationBean);

        /** The server refused the clear start. */
        void onClearStartFailed(EdyClearStartResultBean edyClearStartResultBean);

        /** The chip session stopped at this step. */
        void onStatusCodeFailed(int resultCode);

        /** The server's delete session ended in error. */
        void onFssResultFailed(EdyCardInformationBean edyCardInformationBean, FssGetFssResultResultBean fssGetFssResultResultBean);
    }

    private final EdyClearStartFlow flow;

    public EdyClearProcess(ProcessListener listener, FragmentActivity activity, boolean isRetry) {
        flow = new EdyClearStartFlow(new FlowEnding(listener), activity, isRetry);
    }

    public void start() {
        flow.startInternalFlow();
    }

    private EdyCardInformationBean card() {
        return new EdyCardInformationBean(flow.cardPin, flow.cardId);
    }

    /** Maps the flow's endings (onFlowRetry is its success) onto the listener. */
    private final class FlowEnding implements EdyClearStartFlow.FlowCallback {
        private final ProcessListener listener;

        FlowEnding(ProcessListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFlowStart() {
            // each ending below follows
        }

        @Override
        public void onStepProgress(int progress) {
            // the screen's progress dialog stays as it is
        }

        @Override
        public void onFlowRetry() {
            listener.onProcessCompleted();
        }

        @Override
        public void onFlowError(TransactionState state) {
            listener.onCardInformationFailed(card());
        }

        @Override
        public void onStepAdvance(int advancedFnStepCode) {
            listener.onStatusCodeFailed(advancedFnStepCode);
        }

        @Override
        public void onClearStartResult(EdyClearStartResultBean fail) {
            listener.onClearStartFailed(fail);
        }

        @Override
        public void onFssResult(TransactionState state, FssGetFssResultResultBean result) {
            listener.onFssResultFailed(card(), result);
        }
    }
}
