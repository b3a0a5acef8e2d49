/*
 * Runs one external FeliCa select on the session and reports the outcome to eventHandler as a
 * Message. Message codes are 4 for an error, 5 for a callback result, 6 for a callback failure and
 * 7 for a cancel. setSelectTimeout only stores its value, and run applies it just before the
 * select. After a select attempt, close always runs, whether or not a message is sent.
 */
package app.task;

import app.charge.FelicaError;
import app.charge.ResultState;
import app.felica2.FelicaSession;
import app.util.TransactionState;

import felica.model.FelicaCommand;
import felica.reader.FelicaEdyReader;

import android.content.Context;
import android.os.Message;

public final class ExternalSelectTask<T> extends FelicaSession<T> {
    public int requestCode;

    /** Set by FelicaControllerFactory when it makes the task; the select itself does not consult it. */
    public int retryCount;

    /**
     * The timeout is held in requestCode and not applied here, so it takes effect only when run
     * reaches the select.
     */
    @Override
    public final void setSelectTimeout(int param) {
        requestCode = param;
    }

    @Override
    public final void run() {
        FelicaCommand target = FelicaCommand.SELECT_EXTERNAL;
        // When the session is not ready, an ERROR state positioned at SELECT_EXTERNAL goes out as
        // code 4, and close runs only if a handler exists.
        if (!isReady()) {
            if (eventHandler != null) {
                TransactionState state = new TransactionState();
                state.state = ResultState.ERROR;
                state.position = target;
                Message message = Message.obtain();
                message.obj = state;
                message.what = 4;
                eventHandler.sendMessage(message);
                close();
            }
            return;
        }
        super.setSelectTimeout(requestCode);
        // session must be a FelicaEdyReader, or this cast throws ClassCastException.
        TransactionState state = ((FelicaEdyReader) session).selectExternal();
        switch (state.state) {
            case SUCCESS: {
                try {
                    // If either the handler or the callback is null, no message is sent, but the
                    // finally block still closes.
                    if (eventHandler != null && callback != null) {
                        Object result = callback.execute(this);
                        Message message = Message.obtain();
                        message.obj = result;
                        message.what = 5;
                        eventHandler.sendMessage(message);
                    }
                } catch (Exception exception) {
                    // A SessionException forwards its own result object unchanged. Any other
                    // exception is wrapped in an ERROR state whose reference holds the exception
                    // message.
                    if (exception instanceof SessionException) {
                        if (eventHandler != null) {
                            Object result = ((SessionException) exception).result;
                            Message message = Message.obtain();
                            message.obj = result;
                            message.what = 6;
                            eventHandler.sendMessage(message);
                        }
                    } else {
                        if (eventHandler != null) {
                            Message message = Message.obtain();
                            TransactionState result = new TransactionState();
                            result.state = ResultState.ERROR;
                            result.position = target;
                            result.reference = exception.getMessage();
                            message.obj = result;
                            message.what = 6;
                            eventHandler.sendMessage(message);
                        }
                    }
                } finally {
                    close();
                }
                break;
            }
            default: {
                try {
                    if (eventHandler != null) {
                        Message message = Message.obtain();
                        message.obj = state;
                        // For example, a select that failed with ERR_CANCELLED is sent as 7, and
                        // any other failure is sent as 4.
                        message.what = state.additionalInfo == FelicaError.ERR_CANCELLED
                                ? 7
                                : 4
                        ;
                        eventHandler.sendMessage(message);
                    }
                } finally {
                    close();
                }
                break;
            }
        }
    }
    public ExternalSelectTask(Context context) {
        super(context);
    }
}
