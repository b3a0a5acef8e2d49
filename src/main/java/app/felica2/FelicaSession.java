package app.felica2;

import app.charge.FelicaError;
import app.charge.ResultState;

import app.felica3.FelicaTask;

import app.util.ExclusiveLock;
import app.util.ListenerCallback;
import app.util.TaskQueue;
import app.util.TransactionState;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.felicanetworks.mfc.Felica;
import com.felicanetworks.mfc.FelicaException;

import felica.error.FelicaBaseException;

import felica.model.CardDetails;
import felica.model.FelicaCommand;

import felica.reader.FelicaErrors;
import felica.reader.CardReader;
import felica.reader.FelicaConnector;
import felica.reader.FelicaEdyReader;
import felica.reader.ReaderCallback;

import java.lang.ref.WeakReference;

/**
 * Queued task that connects to FeliCa on a dedicated access thread, activates it, selects, then
 * runs the subclass work. Progress and results are delivered through EventHandler on the looper of
 * the thread that constructed the session.
 */
public abstract class FelicaSession<T> extends TaskQueue.QueuedTask implements FelicaTask<T> {
    public WeakReference<Context> contextRef = null;
    public FelicaConnector connection = null;
    public CardReader session = null;
    public ListenerCallback<T> callback = null;
    public HandlerThread accessThread = null;
    public EventHandler<T> eventHandler = null;
    public boolean opened = false;
    public boolean activated = false;
    public boolean connected = false;
    public final int selectTimeout;
    public final Looper looper;

    /**
     * The state is refreshed only when both a context and a reader exist; otherwise the
     * transaction is returned unchanged.
     */
    public static TransactionState resolveError(CardReader felica, TransactionState transaction, Context context) {
        if (context != null && felica != null) {
            return FelicaEdyReader.normalizeResult(context, transaction);
        }
        return transaction;
    }

    @Override
    public final void cancel() {
        TaskQueue queue = TaskQueue.getInstance();
        synchronized (queue) {
            // The task at the head of the queue is already running and stays there.
            if (queue.queue.peek() != this) {
                queue.queue.remove(this);
            }
        }
        // A session that already has a reader is flagged as cancelled on that reader; the cast
        // requires it to be a FelicaEdyReader.
        CardReader session = this.session;
        if (session != null) {
            ((FelicaEdyReader) session).cancelled.set(true);
        }

    }

    public FelicaSession(Context context) {
        this.selectTimeout = 10;
        if (context != null) {
            // Activities and services are swapped for the application context, so the weak
            // reference never points at a component.
            if (context instanceof Activity || context instanceof Service) {
                context = context.getApplicationContext();
            }

            this.contextRef = new WeakReference(context);
            // A thread without a looper uses the main looper, since a looper prepared here would
            // never run and its messages would never be handled.
            Looper looper = Looper.myLooper();
            if (looper == null) {
                looper = Looper.getMainLooper();
            }

            this.looper = looper;
        } else {
            throw new IllegalArgumentException("context must not be null!!");
        }
    }

    @Override
    public final boolean canRun() {
        // Once opened, later calls return true without reconnecting.
        if (this.opened) {
            return true;
        } else if (!ExclusiveLock.tryAcquire()) {
            return this.opened;
        } else {
            HandlerThread thread = this.accessThread = new HandlerThread("EdyFeliCaAccessThread");

            try {
                // HandlerThread notifies on its own monitor once its looper exists, so this wait
                // usually ends before the 2000 ms cap.
                synchronized (thread) {
                    this.accessThread.start();
                    this.accessThread.wait(2000L);
                }
            } catch (InterruptedException ignored) {}

            Looper looper = this.accessThread.getLooper();

            // No looper means the access thread never started; the lock is released so another
            // session can try.
            if (looper == null) {
                this.accessThread.getName();

                ExclusiveLock.release();
                return this.opened;
            } else {
                new Handler(looper);
                this.eventHandler = new EventHandler<>(callback, this.looper, this.getContext());
                this.connection = new FelicaConnector();
                FelicaConnector connection = this.connection;
                // Connector callbacks are handled on the access thread through this handler.
                ActivationHandler<T> handler = new ActivationHandler<>(this.accessThread.getLooper());
                handler.target = this;
                connection.callback = handler;
                Context context = this.getContext();
                if (context != null) {
                    connection.connect(context);
                    // activated and connected become true only later, in CommandHandler, after
                    // activation and select succeed.
                    this.opened = true;
                    this.activated = false;
                    this.connected = false;
                }

                return this.opened;
            }
        }
    }

    @Override
    public final void onSkipped() {
        // eventHandler may still be null when canRun did not reach the connect step.
        if (this.eventHandler == null) {
            this.eventHandler = new EventHandler<>(callback, this.looper, this.getContext());
        }
        this.eventHandler.sendEmptyMessage(1);
    }

    /**
     * Every read requires the connector, the reader and the opened flag; the exception carries
     * code 1.
     */
    public final void checkOpen() throws FelicaBaseException {
        if (!this.isReady()) {
            throw new FelicaBaseException("Invalid Operation!! this should call after select().", 1);
        }
    }

    /**
     * releaseResources must run before contextRef is cleared, since it needs the context to
     * disconnect; getContext throws once contextRef is null.
     */
    public final void close() {
        this.releaseResources();
        this.callback = null;
        this.contextRef = null;
        HandlerThread thread = this.accessThread;
        if (thread != null) {
            thread.quit();
            this.accessThread = null;
        }

        this.eventHandler = null;
        this.opened = false;
        this.finish();
    }

    /**
     * The reader is closed before FeliCa is inactivated, each step only if its flag is set, and
     * each flag is cleared, so a second call skips finished steps. Exceptions are swallowed so the
     * later steps still run.
     */
    public final void releaseResources() {
        CardReader session = this.session;
        if (session != null) {
            Felica felica;
            if (this.connected) {
                felica = ((FelicaEdyReader) session).felica;
                try {
                    felica.close();
                } catch (Exception ignored) {}

                this.connected = false;
            }

            if (this.activated) {
                felica = ((FelicaEdyReader) this.session).felica;
                try {
                    felica.inactivateFelica();
                } catch (Exception ignored) {}

                this.activated = false;
            }

            this.session = null;
        }

        if (this.connection != null) {
            Context context = this.getContext();
            if (context != null) {
                connection.disconnect(context);
            }

            this.connection = null;
        }

        ExclusiveLock.release();
    }

    /**
     * Every read checks readiness first and wraps any non-success state, after resolveError, in a
     * SessionException.
     */
    public final String readText(CardDetails... record) throws Exception {
        this.checkOpen();
        TransactionState result = ((FelicaEdyReader) this.session).getIdm(record);
        Object location;
        switch (result.state) {
            case SUCCESS:
                location = result.location.issuerId;
                break;
            default:
                throw new SessionException(resolveError(this.session, result, this.getContext()));
        }

        return (String)location;
    }

    public final byte[] readContainerIssueInformation(CardDetails... record) throws Exception {
        this.checkOpen();
        FelicaEdyReader reader = (FelicaEdyReader) this.session;
        CardDetails details;
        // The first record is filled when given; otherwise a new CardDetails is used.
        if (record.length > 0) {
            details = record[0];
        } else {
            details = new CardDetails();
        }
        Felica felica = reader.felica;
        FelicaCommand command = FelicaCommand.GET_CONTAINER_ISSUE_INFORMATION;
        TransactionState result;
        try {
            details.containerIssueInformation = felica.getContainerIssueInformation();
            result = new TransactionState();
            result.state = ResultState.SUCCESS;
            result.position = command;
            result.location = details;
        } catch (FelicaException e) {
            result = FelicaErrors.map(command, e).value;
        } catch (Exception e) {
            result = new TransactionState();
            result.state = ResultState.ERROR;
            result.additionalInfo = FelicaError.UNKNOWN_ERROR;
            result.position = command;
            result.reference = e.getMessage();
        }
        Object location;
        switch (result.state) {
            case SUCCESS:
                location = result.location.containerIssueInformation;
                break;
            default:
                throw new SessionException(resolveError(this.session, result, this.getContext()));
        }

        return (byte[])location;
    }

    /**
     * Throws after close, because contextRef is then null.
     */
    public final Context getContext() {
        return this.contextRef.get();
    }

    public final int readInt(CardDetails... record) throws Exception {
        this.checkOpen();
        TransactionState result = ((FelicaEdyReader) this.session).getEdyBalance(record);
        Object location;
        switch (result.state) {
            case SUCCESS:
                location = result.location.recordIndex;
                break;
            default:
                throw new SessionException(resolveError(this.session, result, this.getContext()));
        }

        return (Integer)location;
    }

    public final String readString(CardDetails... record) throws Exception {
        this.checkOpen();
        TransactionState result = ((FelicaEdyReader) this.session).getEdyNo(record);
        Object location;
        switch (result.state) {
            case SUCCESS:
                location = result.location.edyNo;
                break;
            default:
                throw new SessionException(resolveError(this.session, result, this.getContext()));
        }

        return (String)location;
    }

    public final byte[] readBytes(CardDetails... record) throws Exception {
        this.checkOpen();
        TransactionState result = ((FelicaEdyReader) this.session).getIcCode(record);
        Object location;
        switch (result.state) {
            case SUCCESS:
                location = result.location.icCode;
                break;
            default:
                throw new SessionException(resolveError(this.session, result, this.getContext()));
        }

        return (byte[])location;
    }

    public final int readCount(CardDetails... record) throws Exception {
        this.checkOpen();
        TransactionState result = ((FelicaEdyReader) this.session).getKeyVersion(record);
        Object location;
        switch (result.state) {
            case SUCCESS:
                location = result.location.cardType;
                break;
            default:
                throw new SessionException(resolveError(this.session, result, this.getContext()));
        }

        return (Integer)location;
    }

    /**
     * session is set only after the connector hands over a Felica instance, so this is false until
     * then.
     */
    public final boolean isReady() {
        return this.opened && this.connection != null && this.session != null;
    }

    public void setSelectTimeout(int timeout) {
        // Ignored unless ready; the timeout is stored on the reader.
        if (this.isReady()) {
            FelicaEdyReader reader = (FelicaEdyReader) this.session;
            FelicaCommand command = FelicaCommand.SET_SELECT_TIMEOUT;
            reader.retryCount = timeout;
            TransactionState result = new TransactionState();
            result.state = ResultState.SUCCESS;
            result.position = command;
        }

    }

    /**
     * Forwards messages to the listener on the given looper: 1 start, 2 begin, 3 failed, 4
     * finished, 5 apply, 6 progress, 7 success state.
     */
    public final class EventHandler<T> extends Handler {
        public final ListenerCallback<T> callback;
        public final WeakReference<Context> contextRef;

        public EventHandler(ListenerCallback<T> callback, Looper looper, Context context) {
            super(looper);
            this.callback = callback;
            this.contextRef = new WeakReference(context);
        }

        @Override
        public final void handleMessage(Message msg) {
            // With no listener captured at construction, every message is dropped.
            if (this.callback == null) {
                return;
            }

            Object payload = msg.obj;
            Object data = null;
            TransactionState transactionState = null;
            if (payload != null) {
                // A TransactionState goes to the state callbacks; any other object is passed to
                // apply as data.
                if (payload instanceof TransactionState) {
                    transactionState = (TransactionState) payload;
                    payload = null;
                }
                data = payload;
            }

            switch (msg.what) {
                case 1:
                    callback.onInit();
                    break;
                case 2:
                    callback.onBegin(transactionState);
                    break;
                case 3:
                    callback.onFailed(transactionState);
                    break;
                case 4:
                    callback.onFinished(transactionState);
                    break;
                case 5:
                    // The context is held weakly and may be null here.
                    callback.apply(contextRef.get(), (T) data);
                    break;
                case 6:
                    callback.onProgress(transactionState);
                    break;
                case 7:
                    callback.onSuccessState(transactionState);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Turns connector callbacks into messages so they are handled on the access thread: 2 carries
     * the Felica instance, 1 marks a connection.
     */
    public static final class ActivationHandler<T> extends Handler implements FelicaConnector.ConnectorCallback {
        public FelicaTask<T> target;

        @Override
        public final void onFelicaObtained(Felica felica) {
            Message msg = Message.obtain();
            msg.obj = felica;
            msg.what = 2;
            this.sendMessage(msg);
        }

        @Override
        public final void onConnected() {
            this.sendEmptyMessage(1);
        }

        @Override
        public final void onFailure() {
            this.sendEmptyMessage(3);
        }

        @Override
        public final void handleMessage(Message msg) {
            FelicaTask<T> target = this.target;
            switch (msg.what) {
                case 1:
                    if (target != null && target instanceof FelicaSession) {
                        FelicaSession<T> session = (FelicaSession<T>) target;
                        session.eventHandler.sendEmptyMessage(1);
                        // On message 1 the listener is told to start and the session is closed
                        // right away.
                        session.close();
                    }
                    break;
                case 2:
                    if (target != null) {
                        FelicaEdyReader reader = new FelicaEdyReader();
                        reader.felica = (Felica) msg.obj;
                        FelicaSession<T> activateSession = (FelicaSession<T>) target;
                        activateSession.session = reader;
                        // Created on the access thread, so its implicit no-arg Handler constructor
                        // binds it to that thread's looper.
                        CommandHandler<T> handler = new CommandHandler<>();
                        handler.target = target;
                        Felica felica = reader.felica;
                        FelicaCommand info = FelicaCommand.ACTIVATE;
                        TransactionState result;
                        try {
                            String[] certificates = FelicaEdyReader.STRING_TABLE;
                            FelicaEdyReader.ReaderEventListener listener = new FelicaEdyReader.ReaderEventListener();
                            listener.handler = handler;
                            // The activation outcome reaches CommandHandler through the listener;
                            // this result covers only whether the call itself was accepted.
                            felica.activateFelica(certificates, listener);
                            result = new TransactionState();
                            result.state = ResultState.SUCCESS;
                            result.position = info;
                        } catch (IllegalArgumentException e) {
                            result = new TransactionState();
                            result.state = ResultState.ERROR;
                            result.additionalInfo = FelicaError.UNKNOWN_ERROR;
                            result.position = info;
                            result.reference = e.getMessage();
                        } catch (FelicaException e) {
                            result = FelicaErrors.map(info, e).value;
                        } catch (Exception e) {
                            result = new TransactionState();
                            result.state = ResultState.ERROR;
                            result.additionalInfo = FelicaError.UNKNOWN_ERROR;
                            result.position = info;
                            result.reference = e.getMessage();
                        }

                        // A rejected activation is reported as message 2 and the session is
                        // closed.
                        if (result.state != ResultState.SUCCESS && target instanceof FelicaSession) {
                            Message message = Message.obtain();
                            message.obj = resolveError(reader, result, activateSession.getContext());
                            message.what = 2;
                            activateSession.eventHandler.sendMessage(message);
                            activateSession.close();
                        }
                    }
                    break;
                case 3:
                    if (target != null && target instanceof FelicaSession) {
                        FelicaSession<T> session = (FelicaSession<T>) target;
                        if (session.eventHandler != null) {
                            TransactionState error = new TransactionState();
                            error.state = ResultState.ERROR;
                            error.position = FelicaCommand.OPEN;
                            Message message = Message.obtain();
                            message.obj = error;
                            message.what = 3;
                            session.eventHandler.sendMessage(message);
                            session.close();
                        }
                    }
                    break;
                default:
                    break;
            }

        }

        public ActivationHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * Handles the activation outcome: on success it selects and runs the task; any failure is
     * reported and the session is closed.
     */
    public static final class CommandHandler<T> extends Handler implements ReaderCallback {
        public FelicaTask<T> target;

        @Override
        public final void handleMessage(Message msg) {
            TransactionState transaction = (TransactionState) msg.obj;
            FelicaTask<T> target = this.target;
            switch (transaction.state) {
                case SUCCESS: {
                    FelicaSession<T> session = (FelicaSession<T>) target;
                    session.activated = true;
                    FelicaCommand command = FelicaCommand.OPEN;
                    // Readiness can be lost if the session was closed while activation was
                    // pending; failure is then reported only when eventHandler still exists.
                    if (!session.isReady()) {
                        if (session.eventHandler != null) {
                            TransactionState error = new TransactionState();
                            error.state = ResultState.ERROR;
                            error.position = command;
                            Message message = Message.obtain();
                            message.obj = error;
                            message.what = 3;
                            session.eventHandler.sendMessage(message);
                            session.close();
                        }
                        break;
                    }

                    // The reader is opened, with its timeout retries set, before the select.
                    session.setSelectTimeout(session.selectTimeout);
                    TransactionState selectResult = ((FelicaEdyReader) session.session).open();
                    if (selectResult.state == ResultState.SUCCESS) selectResult = ((FelicaEdyReader) session.session).selectExternal();
                    switch (selectResult.state) {
                        case SUCCESS:
                            session.connected = true;
                            // Safe ordering for the timeout call: isReady held above, so the
                            // stored timeout of 10 reaches the reader.
                            session.setSelectTimeout(session.selectTimeout);
                            // The subclass work runs only after activation and select both
                            // succeed.
                            session.run();
                            return;
                        default:
                            try {
                                TransactionState error = resolveError(session.session, selectResult, session.getContext());
                                if (session.eventHandler != null) {
                                    Message message = Message.obtain();
                                    message.obj = error;
                                    message.what = 3;
                                    session.eventHandler.sendMessage(message);
                                }
                            } finally {
                                // The session is closed even if reporting the failure throws.
                                session.close();
                            }
                            return;
                    }
                }
                default:
                    try {
                        FelicaSession<T> session = (FelicaSession<T>) target;
                        Context context = session.getContext();
                        // A failed activation is reported as message 2, unlike a failed select,
                        // which uses 3.
                        TransactionState error = resolveError(((FelicaSession<T>) target).session, transaction, context);
                        Message message = Message.obtain();
                        message.obj = error;
                        message.what = 2;
                        session.eventHandler.sendMessage(message);
                    } finally {
                        ((FelicaSession<T>) target).close();
                    }
                    break;
            }

        }
    }

    /**
     * Carries the resolved transaction state of a failed read.
     */
    public static final class SessionException extends FelicaBaseException {
        public final TransactionState result;

        public SessionException(TransactionState result) {
            this.result = result;
        }
    }
}
