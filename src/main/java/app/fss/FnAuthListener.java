package app.fss;

import app.util.TransactionState;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;

/**
 * Receiver of an FSC access run by app.felica.FelicaSession (the downloader of
 * ClientFactory.createDownloader), told on the looper of the thread that made the session.
 */
public interface FnAuthListener {

    /** The session was cancelled (or skipped by the queue). */
    void onCanceled();

    /** The chip could not be activated or opened. */
    void onFelicaFailed(TransactionState state);

    /** The FSC could not be started. */
    void onFscStartFailed(TransactionState state);

    /** The FSC reported an error or finished with a failing status (given). */
    void onFscFailed(int status);

    /** The FSC finished with a succeeding status. */
    void onFscSucceeded();

    /** The FSC started its exchange with the server. */
    void onFscStarted();

    /** The server's FSS result (null when the reply held none). */
    void onFssResultReceived(FssGetFssResultResultBean result);
}
