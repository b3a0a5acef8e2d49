/*
 * Runs one select on an Edy FeliCa reader session, turns the outcome into a TransactionState, and
 * reports it to the session's event handler as a Message. On success, the session's callback is
 * executed with this task and its result is posted. A failure in the readiness check, the select
 * or the callback is posted as an error state instead. Resources are released before a callback
 * result or callback failure is posted. Once the select has been attempted, the session is closed
 * in a finally block.
 */
package app.felica3;

import app.charge.FelicaError;
import app.charge.ResultState;
import app.felica2.FelicaSession;
import app.util.TransactionState;
import felica.model.FelicaCommand;
import felica.reader.FelicaErrors;
import felica.reader.FelicaEdyReader;

import android.content.Context;
import android.os.Message;

import com.felicanetworks.mfc.Felica;
import com.felicanetworks.mfc.FelicaException;

public final class SelectTask<T> extends FelicaSession<T> {
    public SelectTask(Context context) {
        super(context);
    }

    @Override
    public final void run() {
        // Every state built here records this command as its position, so the receiver can tell
        // which step produced it.
        FelicaCommand felicaCommand = FelicaCommand.SELECT_INTERNAL;
        TransactionState transactionState;
        // When the session is not ready, no select is attempted; if a handler is present, an ERROR
        // state goes out as what 4 and the session is closed.
        if (!isReady()) {
            if (this.eventHandler != null) {
                TransactionState error = new TransactionState();
                error.state = ResultState.ERROR;
                error.position = felicaCommand;
                Message message = Message.obtain();
                message.obj = error;
                message.what = 4;
                this.eventHandler.sendMessage(message);
                close();
                return;
            }
            return;
        }
        // The select works on the Felica object held by the reader session.
        Felica felica = ((FelicaEdyReader) this.session).felica;
        try {
            felica.select(65024);
            transactionState = new TransactionState();
            transactionState.state = ResultState.SUCCESS;
            transactionState.position = felicaCommand;
        } catch (IllegalArgumentException e) {
            TransactionState error = new TransactionState();
            error.state = ResultState.ERROR;
            error.additionalInfo = FelicaError.UNKNOWN_ERROR;
            error.position = felicaCommand;
            error.reference = e.getMessage();
            transactionState = error;
        } catch (FelicaException e) {
            transactionState = FelicaErrors.map(felicaCommand, e).value;
        } catch (Exception e) {
            TransactionState error = new TransactionState();
            error.state = ResultState.ERROR;
            error.additionalInfo = FelicaError.UNKNOWN_ERROR;
            error.position = felicaCommand;
            error.reference = e.getMessage();
            transactionState = error;
        }
        switch (transactionState.state) {
            case SUCCESS:
                try {
                    // The callback runs only when both a handler and a callback are set; otherwise
                    // nothing is posted, though close still runs in the finally block.
                    if (this.eventHandler != null && this.callback != null) {
                        Object result = this.callback.execute(this);
                        releaseResources();
                        Message message = Message.obtain();
                        message.obj = result;
                        message.what = 5;
                        this.eventHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Resources are released before either failure message is built, as on the
                    // success path; a SessionException carries its own result, which is posted
                    // unchanged as what 6.
                    releaseResources();
                    if (e instanceof FelicaSession.SessionException) {
                        if (this.eventHandler != null) {
                            FelicaSession.SessionException sessionException = (FelicaSession.SessionException) e;
                            Message message = Message.obtain();
                            message.obj = sessionException.result;
                            message.what = 6;
                            this.eventHandler.sendMessage(message);
                        }
                    } else if (this.eventHandler != null) {
                        Message message = Message.obtain();
                        TransactionState error = new TransactionState();
                        error.state = ResultState.ERROR;
                        error.position = felicaCommand;
                        error.reference = e.getMessage();
                        message.obj = error;
                        message.what = 6;
                        this.eventHandler.sendMessage(message);
                    }
                } finally {
                    close();
                }
                break;
            // Any non-SUCCESS state, including one mapped from a FelicaException, is forwarded
            // unchanged with what 4.
            default:
                try {
                    if (this.eventHandler != null) {
                        Message message = Message.obtain();
                        message.obj = transactionState;
                        message.what = 4;
                        this.eventHandler.sendMessage(message);
                    }
                    return;
                } finally {
                    close();
                }
        }
    }
}
