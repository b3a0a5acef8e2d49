/*
 * Runs one FeliCa card read on a background HandlerThread and reports its progress to an
 * NfcReadCallback. start() launches the thread and posts ReadRunnable, which checks the NFC
 * adapter, waits for a tag, talks to the card through FssTcapCommunicator with sessionId, then
 * fetches the server result with requestId, userId and deviceId. Each stage is posted as an
 * integer code to ReadResultHandler, which runs on the thread that called start() and turns the
 * codes into callback calls. The setters belong before start(): the callback is captured when
 * start() runs and the ids are read afterwards on the reader thread.
 */
package app.nfc2;

import app.analytics.params.Analytics;
import app.charge.FelicaError;
import app.charge.FelicaHelper;
import app.charge.ResultState;
import app.edy.errors.ApplicationShareInfo;
import app.edy.request.FssResultRequests;
import app.nfc.NfcFCard;
import app.nfc3.NfcHelper;
import app.nfc3.TagWaiter;
import app.util.TransactionState;
import util.pair.SerializablePair;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.nfc.Tag;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.android.common.felica.nfc.fss.FssTcapCommunicator;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;

public final class FeliCaNfcReader implements NfcReader {
    /**
     * run() reads this again before the server fetch and treats a cleared reference as a failed
     * result.
     */
    public final WeakReference<Context> contextRef;
    public String sessionId;
    public String userId;
    public String deviceId;
    public String requestId;
    public NfcReadCallback callback;
    public HandlerThread readerThread;
    /**
     * Only ever set to true in this class, so each instance can be started once and a second
     * start() returns false.
     */
    public boolean started;

    public FeliCaNfcReader(Context context) {
        readerThread = null;

        if (context == null) {
            throw new IllegalArgumentException("context must not be null!!");
        } else {
            WeakReference<Context> reference;
            // An Activity or Service is replaced by its application context, so even the weak
            // reference does not point at the component itself.
            if (context instanceof Activity || context instanceof Service) {
                reference = new WeakReference<>(context.getApplicationContext());
            } else {
                reference = new WeakReference<>(context);
            }

            this.contextRef = reference;
        }
    }

    @Override
    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public final void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public final void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @Override
    public final void setCallback(NfcReadCallback callback) {
        this.callback = callback;
    }

    @Override
    public final boolean start() {
        if (this.started) {
            return false;
        } else {
            NfcReadCallback callback = this.callback;
            // A callback that answers false to canStart() stops the read before any thread is
            // created; with no callback the read still proceeds.
            if (callback != null && !callback.canStart()) {
                return false;
            } else {
                HandlerThread thread = new HandlerThread("NFC R/W FeliCa process");
                this.readerThread = thread;

                try {
                    // Waits up to 2000 ms on the thread's monitor, and an interrupt only ends the
                    // wait early; getLooper() below blocks on its own until the new thread's
                    // looper exists, so the post does not depend on this wait.
                    synchronized (thread) {
                        this.readerThread.start();
                        // Wait up to 2 seconds for readerThread to start
                        this.readerThread.wait(2000L);
                    }
                } catch (InterruptedException e) {
                    // Interrupted.
                }

                this.started = true;
                // The next statement builds ReadResultHandler with Looper.myLooper(), so the
                // thread calling start() must have a Looper, such as the main thread, and every
                // callback is delivered on it.
                Looper looper = this.readerThread.getLooper();
                (new Handler(looper)).post(this.new ReadRunnable(new FeliCaNfcReader.ReadResultHandler(this.contextRef.get(), this.callback)));
                return true;
            }
        }
    }


    /**
     * Inner class so run() can read the outer reader's ids and context and clear readerThread when
     * it finishes.
     */
    public final class ReadRunnable implements Runnable {
        public final FeliCaNfcReader.ReadResultHandler handler;

        public ReadRunnable(FeliCaNfcReader.ReadResultHandler handler) {
            this.handler = handler;
        }

        /**
         * Logs one analytics event per wait outcome; any other outcome logs nothing.
         */
        public static void logReadResult(TagWaiter.WaitResult result) {
            switch (result) {
                case SUCCESS:
                    Analytics.logEvent("edycard_read_success");
                    break;
                case FAILURE:
                    Analytics.logEvent("edycard_read_failure");
                    break;
                case CANCEL:
                    Analytics.logEvent("edycard_read_cancel");
                    break;
                case TIMEOUT:
                    Analytics.logEvent("edycard_read_timeout");
                    break;
                default:
                    break;
            }
        }

        @Override
        public final void run() {
            try {
                FssTcapResult tcapResult;
                Context context;
                NfcHelper.AdapterState adapterState;
                FssGetFssResultResultBean result;

                context = FeliCaNfcReader.this.contextRef.get();
                // Adapter problems end the read before any waiting: code 1 for a disabled adapter,
                // code 2 when none exists.
                adapterState = NfcHelper.getAdapterState(context);
                if (adapterState == NfcHelper.AdapterState.DISABLED) {
                    this.handler.sendEmptyMessage(1);
                    return;
                }

                if (adapterState == NfcHelper.AdapterState.NOT_EXISTS) {
                    this.handler.sendEmptyMessage(2);
                    return;
                }

                // Code 3 reaches the handler as onTagDetected() and is sent before the wait
                // starts.
                this.handler.sendEmptyMessage(3);
                // Blocks this reader thread while waiting with the argument 10; outcome.first is
                // the wait result and outcome.second is cast to the Tag used below.
                SerializablePair outcome = TagWaiter.INSTANCE.waitForTag(10);
                TagWaiter.WaitResult waitResult = (TagWaiter.WaitResult)outcome.first;
                logReadResult(waitResult);
                // SUCCESS sends 7 and goes on to the card; FAILURE, CANCEL and TIMEOUT send 6, 4
                // and 5 and stop.
                switch (waitResult) {
                    case SUCCESS:
                        this.handler.sendEmptyMessage(7);
                        break;
                    case FAILURE:
                        this.handler.sendEmptyMessage(6);
                        return;
                    case CANCEL:
                        this.handler.sendEmptyMessage(4);
                        return;
                    case TIMEOUT:
                        this.handler.sendEmptyMessage(5);
                        return;
                    default:
                        break;
                }

                // try-with-resources closes the card after communicating; any exception, including
                // one from opening the card, becomes TCAP_FAILED.
                try (NfcFCard felicaCard = new NfcFCard((Tag)outcome.second)) {
                    FelicaChipAccess felicaChipAccess = new FelicaChipAccess(context, felicaCard);

                    tcapResult = FssTcapCommunicator.instance.communicate(FeliCaNfcReader.this.sessionId, felicaChipAccess);
                } catch (Exception exception) {
                    tcapResult = FssTcapResult.TCAP_FAILED;
                }

                // Code 8 or 9 reports whether the card exchange succeeded; the server result is
                // fetched in both cases.
                if (tcapResult == FssTcapResult.TCAP_OK) {
                    this.handler.sendEmptyMessage(8);
                } else {
                    this.handler.sendEmptyMessage(9);
                }

                // The context is read again because it may have been cleared during the card
                // exchange; a cleared context skips the fetch and leads to code 11.
                context = FeliCaNfcReader.this.contextRef.get();
                if (context == null) {
                    result = null;
                } else {
                    result = FssResultRequests.fetchFssResultSync(context, FeliCaNfcReader.this.requestId, FeliCaNfcReader.this.userId, FeliCaNfcReader.this.deviceId);
                }

                Message message = this.handler.obtainMessage();
                // Code 11 covers both a missing result and one whose isSuccess() is false;
                // message.obj carries the result either way, possibly null.
                if (result == null || !result.isSuccess()) {
                    message.what = 11;
                } else {
                    // Trade history is applied only for an Edy number that ApplicationShareInfo
                    // already holds.
                    if (ApplicationShareInfo.getInstance().hasEntry(result.getEdyNo())) {
                        FelicaHelper.applyTradeHistory(result);
                    }

                    message.what = 10;
                }

                message.obj = result;
                this.handler.sendMessage(message);
            } finally {
                Looper.myLooper().quitSafely();
                FeliCaNfcReader.this.readerThread = null;
            }
        }
    }

    /**
     * Turns the numeric stage codes into NfcReadCallback calls on the looper of the thread that
     * constructed it.
     */
    public static final class ReadResultHandler extends Handler {
        public final WeakReference<Context> contextRef;
        public final NfcReadCallback callback;
        /**
         * Set by code 8 and passed to onResultFailed, so a failed result can still report that the
         * card exchange succeeded; for example codes 8 then 11 give onReadFinished() followed by
         * onResultFailed(result, true).
         */
        public boolean cardReadSucceeded;

        public ReadResultHandler(Context context, NfcReadCallback callback) {
            super(Looper.myLooper());
            this.contextRef = new WeakReference<>(context);
            this.callback = callback;
        }

        @Override
        public final void handleMessage(Message message) {
            Context context = this.contextRef.get();
            int what = message.what;

            FssGetFssResultResultBean result = null;
            Object payload = message.obj;
            // Only a FssGetFssResultResultBean payload is passed on; codes sent without one get
            // null.
            if (payload != null && payload instanceof FssGetFssResultResultBean) {
                result = (FssGetFssResultResultBean) payload;
            }

            NfcReadCallback callback = this.callback;
            if (callback == null) {
                return;
            }
            FelicaError error;
            String errorMessage;
            // Code 4 from a cancelled wait has no case, so it produces no callback; unknown codes
            // are ignored the same way.
            switch (what) {
                case 1:
                case 2:
                case 5:
                case 6:
                    // Each error code maps to a FelicaError and a message read from a string
                    // resource; the default cannot be reached because the outer cases admit only
                    // 1, 2, 5 and 6.
                    switch (what) {
                        case 1:
                            error = FelicaError.NFC_DISABLED;
                            errorMessage = context.getString(2131755746);
                            break;
                        case 2:
                            error = FelicaError.NO_NFC_EXIST;
                            errorMessage = context.getString(2131755750);
                            break;
                        case 5:
                            error = FelicaError.ERR_TIMEOUT;
                            errorMessage = context.getString(2131755749);
                            break;
                        case 6:
                            error = FelicaError.NFC_TAG_LOST;
                            errorMessage = context.getString(2131755748);
                            break;
                        default:
                            throw new IllegalStateException();
                    }

                    TransactionState transactionState = new TransactionState();
                    transactionState.state = ResultState.ERROR;
                    transactionState.additionalInfo = error;
                    transactionState.reference = errorMessage;
                    callback.onError(transactionState);
                    return;
                case 7:
                    callback.onAuthSuccess();
                    return;
                case 3:
                    callback.onTagDetected();
                    return;
                case 8:
                    // Falls through so both 8 and 9 call onReadFinished().
                    this.cardReadSucceeded = true;
                    // falls through
                case 9:
                    callback.onReadFinished();
                    return;
                case 11:
                    callback.onResultFailed(result, this.cardReadSucceeded);
                    return;
                case 10:
                    callback.onResultSuccess(result);
                    return;
                default:
            }
        }
    }

}
