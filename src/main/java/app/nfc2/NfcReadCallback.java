/*
 * Receives the stages of a read started through FeliCaNfcReader: canStart() can veto the start,
 * and the other methods are called on the thread that called start().
 */
package app.nfc2;

import app.util.TransactionState;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;

public interface NfcReadCallback {

    boolean canStart();

    void onTagDetected();

    void onAuthSuccess();

    void onReadFinished();

    void onResultSuccess(FssGetFssResultResultBean result);

    void onResultFailed(FssGetFssResultResultBean result, boolean cardReadSucceeded);

    void onError(TransactionState transactionState);
}
