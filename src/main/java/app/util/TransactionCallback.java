/*
 * Listener for the stages of a card transaction flow: start, state changes, loaded records and
 * history, server check results and success, plus the error, timeout, cancellation,
 * lost-connection and retry paths.
 */
package app.util;

import app.fss.FssEndpoint;

import felica.model.CardDetails;

import java.util.ArrayList;
import java.util.List;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyTransactionCheckResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;

public interface TransactionCallback {
    /**
     * records is a raw ArrayList, so this interface does not fix its element type.
     */
    void onBatchResult(ArrayList records, boolean success);

    void onCancelled();

    void onComplete();

    void onConnectionLost();

    void onError(CardDetails error);

    void onFinish();

    void onHistoryLoaded(List<FssEndpoint> history);

    void onRecordsLoaded(ArrayList transactions);

    void onFssResult(FssGetFssResultResultBean result);

    void onRetry();

    void onStart();

    void onStateChanged(TransactionState state);

    void onSuccess(Object message);

    void onTimeout();

    void onTransactionChecked(EdyTransactionCheckResultBean result);
}
