package ui;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.FragmentActivity;

import app.charge.FelicaHelper;
import app.fss.FssEndpoint;
import app.nfc3.NfcHelper;
import app.util.ClientFactory;
import app.util.EventSink;
import app.util.TransactionCallback;
import app.util.TransactionState;
import entry.AppEntry;
import app.edy.errors.ApplicationShareInfo;
import entry.EntryInfo;
import felica.model.CardDetails;
import flow.ApplyFlow;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyTransactionCheckResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;

/**
 * How the public point programme's selection screens learn the e-money the user chose: the phone's chip (the
 * card number the app read from it) or a card held to the reader (read over NFC). The screen is told the
 * e-money (onApply) or why none could be had (onError).
 */
public final class StatementFlow {

    private StatementFlow() {
    }

    public interface Callbacks {
        void onApply(EntryInfo entry);

        void onError(String message);

        void onClose();
    }

    /** The e-money of the phone's chip, as the app read it at start. */
    public static <T extends FragmentActivity & Callbacks> void startOsaifu(T activity) {
        List<AppEntry> chip = ApplicationShareInfo.getInstance().listActive();
        CardDetails card = chip.isEmpty() ? null : chip.get(0).details;
        if (card == null || card.edyNo == null) {
            activity.onError(activity.getString(R.string.mnp_no_osaifu));
            return;
        }
        deliver(activity, new EntryInfo(card.edyNo, card.issuerId, EntryInfo.TYPE_OSAIFU));
    }

    /** Reads the card held to the reader (reader mode on until the read ends). */
    public static <T extends FragmentActivity & Callbacks> void startCard(final T activity) {
        NfcHelper.enableReaderMode(activity);
        EventSink session = ClientFactory.createSession(activity);
        CardReadCallback callback = new CardReadCallback(activity);
        session.setResultHandler(callback);
        session.setActive(false);
        if (!session.start()) {
            callback.onStateChanged(null);
        }
    }

    static <T extends FragmentActivity & Callbacks> void deliver(T activity, EntryInfo entry) {
        ApplyFlow.StatementIdm.last = entry;
        activity.onApply(entry);
    }

    /** The card read of startCard: the read card (onError carries it) or the reader's failure. */
    static final class CardReadCallback<T extends FragmentActivity & Callbacks> implements TransactionCallback {
        private final T activity;
        private boolean done;

        CardReadCallback(T activity) {
            this.activity = activity;
        }

        private boolean finish() {
            if (done || activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }
            done = true;
            NfcHelper.scheduleDisableReaderMode(activity);
            return true;
        }

        @Override
        public void onError(CardDetails card) {
            if (finish()) {
                deliver(activity, new EntryInfo(card.edyNo, card.issuerId, EntryInfo.TYPE_CARD));
            }
        }

        @Override
        public void onStateChanged(TransactionState state) {
            if (finish()) {
                activity.onError(FelicaHelper.getErrorText(activity, state));
            }
        }

        @Override public void onBatchResult(ArrayList records, boolean success) { }
        @Override public void onCancelled() { }
        @Override public void onComplete() { }
        @Override public void onConnectionLost() { }
        @Override public void onFinish() { }
        @Override public void onHistoryLoaded(List<FssEndpoint> history) { }
        @Override public void onRecordsLoaded(ArrayList transactions) { }
        @Override public void onFssResult(FssGetFssResultResultBean result) { }
        @Override public void onRetry() { }
        @Override public void onStart() { }
        @Override public void onSuccess(Object message) { }
        @Override public void onTimeout() { }
        @Override public void onTransactionChecked(EdyTransactionCheckResultBean result) { }
    }
}
