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

    /**
     * Selects the card, then runs the callback. Results go to eventHandler: what 4 means the
     * select failed, 5 carries the callback result and 6 a callback failure.
     */
    @Override
    public final void run() {
        FelicaCommand felicaCommand = FelicaCommand.SELECT_INTERNAL;
        TransactionState transactionState;
        // This path closes only when a handler is present. With no handler it returns without
        // calling close.
        if (!isReady()) {
            if (this.eventHandler != null) {
                TransactionState transactionState2 = new TransactionState();
                transactionState2.state = ResultState.ERROR;
                transactionState2.position = felicaCommand;
                Message obtain = Message.obtain();
                obtain.obj = transactionState2;
                obtain.what = 4;
                this.eventHandler.sendMessage(obtain);
                close();
                return;
            }
            return;
        }
        Felica felica = ((FelicaEdyReader) this.session).felica;
        try {
            felica.select(65024);
            transactionState = new TransactionState();
            transactionState.state = ResultState.SUCCESS;
            transactionState.position = felicaCommand;
        } catch (IllegalArgumentException e) {
            TransactionState transactionState3 = new TransactionState();
            transactionState3.state = ResultState.ERROR;
            transactionState3.additionalInfo = FelicaError.UNKNOWN_ERROR;
            transactionState3.position = felicaCommand;
            transactionState3.reference = e.getMessage();
            transactionState = transactionState3;
        } catch (FelicaException e2) {
            transactionState = FelicaErrors.map(felicaCommand, e2).value;
        } catch (Exception e3) {
            TransactionState transactionState32 = new TransactionState();
            transactionState32.state = ResultState.ERROR;
            transactionState32.additionalInfo = FelicaError.UNKNOWN_ERROR;
            transactionState32.position = felicaCommand;
            transactionState32.reference = e3.getMessage();
            transactionState = transactionState32;
        }
        // Only SUCCESS goes on to the callback. Any other state is forwarded unchanged as message
        // 4.
        switch (transactionState.state) {
            case SUCCESS:
                try {
                    // With no handler or no callback, nothing runs and nothing is sent, but the
                    // finally block still closes.
                    if (this.eventHandler != null && this.callback != null) {
                        Object result = this.callback.execute(this);
                        // Resources are released whether execute succeeds or throws. The catch
                        // repeats the call on the failure path.
                        releaseResources();
                        Message obtain2 = Message.obtain();
                        obtain2.obj = result;
                        obtain2.what = 5;
                        this.eventHandler.sendMessage(obtain2);
                    }
                } catch (Exception e4) {
                    releaseResources();
                    // SessionException already carries its own result. Other exceptions get a
                    // fresh ERROR state with no error code set.
                    if (e4 instanceof FelicaSession.SessionException) {
                        if (this.eventHandler != null) {
                            FelicaSession.SessionException sessionException = (FelicaSession.SessionException) e4;
                            Message obtain3 = Message.obtain();
                            obtain3.obj = sessionException.result;
                            obtain3.what = 6;
                            this.eventHandler.sendMessage(obtain3);
                        }
                    } else if (this.eventHandler != null) {
                        Message obtain4 = Message.obtain();
                        TransactionState transactionState4 = new TransactionState();
                        transactionState4.state = ResultState.ERROR;
                        transactionState4.position = felicaCommand;
                        transactionState4.reference = e4.getMessage();
                        obtain4.obj = transactionState4;
                        obtain4.what = 6;
                        this.eventHandler.sendMessage(obtain4);
                    }
                } finally {
                    close();
                }
                break;
            default:
                try {
                    if (this.eventHandler != null) {
                        Message obtain5 = Message.obtain();
                        obtain5.obj = transactionState;
                        obtain5.what = 4;
                        this.eventHandler.sendMessage(obtain5);
                    }
                    // The finally block still runs close after this return.
                    return;
                } finally {
                    close();
                }
        }
    }
}
