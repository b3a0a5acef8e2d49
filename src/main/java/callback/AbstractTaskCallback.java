package callback;

import android.content.Context;

import app.charge.ResultState;
import app.felica2.FelicaSession;
import app.felica3.FelicaTask;
import app.util.ListenerCallback;
import app.util.TransactionState;
import felica.model.CardDetails;
import felica.reader.FelicaEdyReader;

/**
 * Callback of a chip session made by ClientFactory.createStorage that reads the e-money's card
 * details: execute runs on the session's access thread once the chip is open and selected, and
 * reads, in this order, the IDm, the key version (getEdyNo needs it to tell an incomplete issue or
 * removal), the card number, the balance, the charge/retention/payment limits and the history into
 * one CardDetails. A failed read ends it with the reader's result, resolved as the session
 * resolves errors.
 * <p>
 * The outcome is told on the looper of the thread that made the session, as one of three events.
 * The callers name the events differently, so each event is told under every name the callers use
 * and a subclass overrides the ones it uses (the others do nothing):
 * <ul>
 * <li>the card was read: onResult, onCardRead, onFeliCaRead, onTaskResult (the card details);</li>
 * <li>the chip could not be reached (activation, open or select failed): onFailure, onTaskException
 *     (the session's result state);</li>
 * <li>reading the card failed, e.g. the e-money is not issued (ERR_NOT_ISSUED): onError, onSuccess,
 *     onTaskError, onAbort (the resolved result state);</li>
 * <li>the session was cancelled or skipped, or the chip service could not be bound: onCancelled(),
 *     onCancelled(state) with a null state.</li>
 * </ul>
 */
public abstract class AbstractTaskCallback implements ListenerCallback<CardDetails> {

    /** Reads the card details on the opened session; a failed read throws its result. */
    public CardDetails execute(FelicaTask task) throws Exception {
        FelicaSession<?> session = (FelicaSession<?>) task;
        session.checkOpen();
        FelicaEdyReader reader = (FelicaEdyReader) session.session;
        CardDetails details = new CardDetails();
        check(session, reader.getIdm(details));
        check(session, reader.getKeyVersion(details));
        check(session, reader.getEdyNo(details));
        check(session, reader.getEdyBalance(details));
        check(session, reader.getChargeLimit(details));
        check(session, reader.getRetentionLimit(details));
        check(session, reader.getPayLimitOfOnce(details));
        check(session, reader.getEdyHistory(details));
        return details;
    }

    private static void check(FelicaSession<?> session, TransactionState result) throws FelicaSession.SessionException {
        if (result.state != ResultState.SUCCESS) {
            throw new FelicaSession.SessionException(
                    FelicaSession.resolveError(session.session, result, session.getContext()));
        }
    }

    @Override
    public final Object execute(FelicaSession session) throws Exception {
        return execute((FelicaTask) session);
    }

    // ------------------------------------------------------------ session events

    @Override
    public final void onInit() {
        onCancelled();
        onCancelled(null);
    }

    @Override
    public final void onBegin(TransactionState state) {
        notifyUnreachable(state);
    }

    @Override
    public final void onFailed(TransactionState state) {
        notifyUnreachable(state);
    }

    @Override
    public final void onFinished(TransactionState state) {
        notifyUnreachable(state);
    }

    @Override
    public final void onProgress(TransactionState state) {
        onError(state);
        onSuccess(state);
        onTaskError(state);
        onAbort(state);
    }

    @Override
    public final void onSuccessState(TransactionState state) {
        onSuccess(state);
    }

    @Override
    public final void apply(Context context, CardDetails result) {
        // The chip's card is the phone's own: request beans for it (e.g. Start's gift recovery) find it as "Android".
        if (result != null && result.edyNo != null) {
            app.edy.errors.ApplicationShareInfo.getInstance().entries.put(result.edyNo, new entry.AppEntry(result, true));
        }
        onResult(result);
        onCardRead(result);
        onFeliCaRead(result);
        onTaskResult(result);
    }

    private void notifyUnreachable(TransactionState state) {
        onFailure(state);
        onTaskException(state);
    }

    // ------------------------------------------------------------ names of the events

    public void onResult(CardDetails details) {
    }

    public void onCardRead(CardDetails details) {
    }

    public void onFeliCaRead(CardDetails details) {
    }

    public void onTaskResult(CardDetails details) {
    }

    public void onFailure(TransactionState state) {
    }

    public void onTaskException(TransactionState state) {
    }

    public void onError(TransactionState state) {
    }

    public void onSuccess(TransactionState state) {
    }

    public void onTaskError(TransactionState state) {
    }

    public void onAbort(TransactionState state) {
    }

    public void onCancelled() {
    }

    public void onCancelled(TransactionState state) {
    }
}
