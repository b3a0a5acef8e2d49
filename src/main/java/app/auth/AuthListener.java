package app.auth;

import app.util.TransactionState;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;

/**
 * Receiver of an FSC/FSS access to the chip run by FelicaAccessController (the uploader of
 * ClientFactory.createUploader): asked whether it may start, then told how the access went, on
 * the looper of the thread that made the controller.
 */
public interface AuthListener {

    /** Whether the access may start now. */
    boolean canStart();

    /** The access was cancelled. */
    void onCanceled();

    /** The chip could not be activated (state holds the error). */
    void onActivateFailed(TransactionState state);

    /** The FSC could not be started (state holds the error). */
    void onStartFailed(TransactionState state);

    /** The FSC ended (finished, failed or cancelled). */
    void onFscFinished();

    /** The FSC started its exchange with the server. */
    void onFscStarted();

    /** The server's FSS result arrived and the request succeeded. */
    void onFssResultSuccess(FssGetFssResultResultBean result);

    /** The server's FSS result; finished tells whether the FSC ended with status 0 before it. */
    void onFssResult(FssGetFssResultResultBean result, boolean finished);
}
