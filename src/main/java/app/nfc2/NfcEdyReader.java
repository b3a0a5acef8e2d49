/*
 * Reads an Edy card over NFC on a worker thread and runs any FSS sessions the card needs,
 * reporting every step to a TransactionCallback. start() creates a HandlerThread and posts
 * ReadTask to it. ReadTask checks the adapter, waits for a tag and reads the card, then optionally
 * runs a transaction check and resolves a queue of FSS endpoints, which processQueue drains. Each
 * outcome is an integer message code sent to ReadHandler, which turns the codes into listener
 * calls. fssMode picks the code set 11 to 16 or 20 to 25 for the same session steps.
 */
package app.nfc2;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.nfc.Tag;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.analytics.params.Analytics;
import app.charge.FelicaError;
import app.charge.FelicaHelper;
import app.charge.ResultState;
import app.edy.errors.ApplicationShareInfo;
import app.edy.request.FssResultRequests;
import app.fss.FssEndpoint;
import app.fss.FssSessionSource;
import app.nfc.EdyCardReader;
import app.nfc.NfcFCard;
import app.nfc3.NfcHelper;
import app.nfc3.TagWaiter;
import app.util.EventSink;
import app.util.TransactionCallback;
import app.util.TransactionState;
import edy.net.request.ApiRequestExecutor;
import felica.model.CardDetails;
import util.pair.SerializablePair;

import jp.belvevio.edyapp.android.common.felica.nfc.fss.FssTcapCommunicator;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyTransactionCheckRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyTransactionCheckResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;

public final class NfcEdyReader
implements EventSink {

    /**
     * Must be set with setResultHandler before start(), since start() hands it to the ReadHandler
     * it creates.
     */
    public TransactionCallback listener;
    public boolean started;
    /**
     * Created by each successful start(), then quit and cleared when ReadTask finishes.
     */
    public HandlerThread thread = null;
    /**
     * Held weakly; processQueue skips the FSS result fetch once the context is gone.
     */
    public final WeakReference<Context> contextRef;
    public ReadHandler handler;

    public NfcEdyReader(Context context) {
        if(context==null)throw new IllegalArgumentException("context must not be null!!");
        Context wrapped = context;
        // Activities and Services are swapped for the application context, so the reader keeps no
        // reference to the component's own context.
        if(context instanceof Activity||context instanceof Service) {
            wrapped = context.getApplicationContext();
        }

        contextRef = new WeakReference<>(wrapped);
    }

    // Reads the card; on failure returns an error state instead of null.
    public static TransactionState performRead(NfcEdyReader reader, Context context, NfcFCard card) {
        // Timeout 300 and three retries are set before open. ReadTask uses only the returned
        // state's location.
        TransactionState state = null;
        try {
            card.setTimeout(300);
            card.maxRetries = 3;
            card.open();
            EdyCardReader cardReader = new EdyCardReader();
            cardReader.card = card;
            state = cardReader.read();
        }
        catch(IOException ex) {
        }
        // Reached when open or read threw an IOException, or when read returned null; the error
        // state carries NO_ADDED_INFO and a string resource as its reference.
        if(state == null) {
            state = new TransactionState();
            state.state = ResultState.ERROR;
            state.additionalInfo = FelicaError.NO_ADDED_INFO;
            state.reference = context.getString(2131755748);
        }
        else {
            ((Vibrator) context.getSystemService("vibrator")).vibrate(125L);
        }
        return state;
    }

    // Runs the queued FSS sessions one after another, reporting each step to the handler.
    public void processQueue(Context context, NfcFCard provider) {
        // Requires a non-empty fssQueue and an existing handler. Each call runs only the head
        // entry, then recurses after a success, so the depth equals the number of successful
        // sessions.
        FssTcapResult result;
        handler.sendEmptyMessage(fssMode ? 11 : 20);
        Message msg;
        try {
            // Any exception from the exchange is folded into TCAP_FAILED, so code 13 or 22 is sent
            // instead of the exception escaping.
            result = FssTcapCommunicator.instance.communicate(fssQueue.get(0).url, new FelicaChipAccess(context, provider));
        }
        catch(Exception ex) {
            result = FssTcapResult.TCAP_FAILED;
        }

        if(result == FssTcapResult.TCAP_OK) {
            handler.sendEmptyMessage(fssMode ? 12 : 21);
        }
        else
        {
            handler.sendEmptyMessage(fssMode ? 13 : 22);
        }

        // If the context has been collected, feedback stays null and the session is reported as
        // failed below.
        Context current = contextRef.get();
        FssGetFssResultResultBean feedback = null;
        if(current != null) {
            feedback = FssResultRequests.fetchFssResultSync(current, mCardIdm, mCardNo, fssQueue.get(0).sessionId);
        }
        msg = handler.obtainMessage();
        // With three endpoints that all succeed and fssMode false, codes 20, 21 and 23 repeat
        // three times, then 25 follows, so onRecordsLoaded gets three beans. If the second fails
        // instead, the codes run 20, 21, 23, 20, 22, 24, and onBatchResult gets two beans with
        // readSucceeded false.
        if(feedback != null && feedback.isSuccess()) {
            // Trade history is applied only when ApplicationShareInfo already has an entry for the
            // returned Edy number.
            if(ApplicationShareInfo.getInstance().getEntry(feedback.getEdyNo()) != null) {
                FelicaHelper.applyTradeHistory(feedback);
            }
            msg.what = fssMode ? 14 : 23;
            msg.obj = feedback;
            handler.sendMessage(msg);
            // The head is removed only after a success, so on failure the failed endpoint stays
            // first in the queue.
            fssQueue.remove(0);
            if(fssQueue.isEmpty()) {
                msg = Message.obtain();
                msg.what = fssMode ? 16 : 25;
                msg.obj = feedback;
                handler.sendMessage(msg);
            }
            else {
                processQueue(context, provider);
            }
        }
        else {
            // Ends the queue here: no further sessions run, and feedback may be null.
            msg.what = fssMode ? 15 : 24;
            msg.obj = feedback;
            handler.sendMessage(msg);
        }
    }

    /**
     * Set true only when a transaction check in ReadTask reports a status; it selects codes 11 to
     * 16 over 20 to 25.
     */
    public boolean fssMode;
    public List<FssEndpoint> fssQueue = new ArrayList<>();
    /**
     * ReadTask fills these from the read details: mCardIdm gets edyNo and mCardNo gets issuerId.
     * Both go to the transaction check and the FSS result fetch.
     */
    public String mCardIdm;
    public String mCardNo;
    /**
     * Asked for FSS endpoints after a plain read when the queue is empty; null skips that step.
     */
    public FssSessionSource callback = null;


    /**
     * Set through setActive; when true, ReadTask sends a transaction check request after the read.
     */
    public boolean transactionCheck;

    @Override
    public void setActive(boolean active) {
        transactionCheck = active;
    }

    @Override
    public void setCallback(FssSessionSource callback) {
        this.callback = callback;
    }

    @Override
    public void setResultHandler(TransactionCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean start() {
        // A second call after a successful start returns false without starting anything.
        if(started) return false;

        thread = new HandlerThread("NFC R/W FeliCa process");
        try{
            // Waits up to two seconds on the thread's monitor, which HandlerThread notifies once
            // its looper exists; getLooper below also blocks until then. An interrupt ends start
            // before started is set.
            synchronized (thread) {
                thread.start();
                thread.wait(2000L);
            }
        }
        catch(InterruptedException ex) {
            return false;
        }
        started =true;
        Handler workerHandler = new Handler(thread.getLooper());
        // The handler must exist before ReadTask is posted, since the task sends to it. It binds
        // to the calling thread's looper, so listener calls run on that thread.
        handler = new ReadHandler(this.contextRef.get(), this.listener);
        workerHandler.post( new ReadTask());
        return true;
    }

public static final class ReadHandler
extends Handler {

    public final WeakReference<Context> contextRef;
    public final TransactionCallback listener;
    /**
     * Set by codes 12 and 21 and cleared by 22, so in the 20 to 25 set it holds the TCAP result of
     * the last session when code 24 reports the batch.
     */
    public boolean readSucceeded;
    /**
     * Each start() makes a new handler, so this list collects the beans of one run. Codes 23 and
     * 24 add to it, and 24 and 25 pass the same list on.
     */
    public final ArrayList pendingBeans = new ArrayList();

    public ReadHandler(Context context, TransactionCallback listener) {
        super(Looper.myLooper());
        contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        int what =0x0;
        Context context = contextRef.get();
        what = msg.what;
        String message;
        FelicaError error;
        TransactionState state;
        FssGetFssResultResultBean response = null;
        if(msg.obj instanceof FssGetFssResultResultBean) response = (FssGetFssResultResultBean) msg.obj;

        // This switch only logs analytics for codes 3 to 7; the next one makes the listener calls,
        // so code 3 is logged but calls no listener.
        switch(what) {
            case 3: {
                Analytics.logEvent("edycard_read_cancel");
                break;
            }
            case 4: {
                Analytics.logEvent("edycard_read_timeout");
                break;
            }

            case 5:
            case 6: {
                Analytics.logEvent("edycard_read_failure");
                break;
            }
            case 7: {
                Analytics.logEvent("edycard_read_success");
                break;
            }
        }

        switch(what) {
            default: {
                break;
            }
            case 10: {
                listener.onCancelled();
                break;
            }
            case 1:
            case 2:
            case 4:
            case 5: {

                // The outer cases admit only 1, 2, 4 and 5, so the default throw is not reached.
                // Each of the four maps to a FelicaError and a string resource for an ERROR state.
                switch(what) {
                    default: {
                        throw new IllegalStateException();
                    }
                    case 1: {
                        error = FelicaError.NFC_DISABLED;
                        message = context.getString(2131755746);
                        break;
                    }
                    case 2: {
                        error = FelicaError.NO_NFC_EXIST;
                        message = context.getString(2131755750);
                        break;
                    }
                    case 4: {
                        error = FelicaError.ERR_TIMEOUT;
                        message = context.getString(2131755749);
                        break;
                    }
                    case 5: {
                        error = FelicaError.NFC_TAG_LOST;
                        message = context.getString(2131755748);
                        break;
                    }
                }

                state = new TransactionState();
                state.state = ResultState.ERROR;
                state.additionalInfo = error;
                state.reference = message;
                listener.onStateChanged(state);
                break;
            }
            case 6: {
                // A failed tag setup or card read is reported as a null state.
                listener.onStateChanged(null);
                break;
            }
            case 7: {
                listener.onError((CardDetails) msg.obj);
                break;
            }
            case 8: {
                // Code 8 only marks that the transaction check began; it calls no listener method.
                break;
            }
            case 9: {
                listener.onTransactionChecked((EdyTransactionCheckResultBean) msg.obj);
                break;
            }
            case 11: {
                listener.onFinish();
                break;
            }
            case 12:
            case 21: {
                readSucceeded = true;
                listener.onStart();
                break;
            }
            case 13: {
                listener.onConnectionLost();
                break;
            }
            case 14: {
                listener.onComplete();
                break;
            }
            case 15: {
                listener.onFssResult(response);
                break;
            }
            case 17: {
                listener.onRetry();
                break;
            }
            case 18: {
                listener.onHistoryLoaded((List) msg.obj);
                break;
            }
            case 19: {
                listener.onSuccess(msg.obj);
                break;
            }
            case 20: {
                // The start of a session with the card, as FscEdyReader reports it (onStart), not a
                // timeout: the time-outs of the read come as code 4.
                listener.onStart();
                break;
            }
            case 22: {
                readSucceeded = false;
                listener.onStart();
                break;
            }
            case 23: {
                pendingBeans.add(response);
                break;
            }
            case 24: {
                pendingBeans.add(response);
                listener.onBatchResult(pendingBeans, readSucceeded);
                break;
            }
            case 25:
                listener.onRecordsLoaded(pendingBeans);
                break;
        }
    }
}

/**
 * Runs the whole read on the worker thread and stops at the first failure after sending its code.
 */
public final class ReadTask
implements Runnable {

    @Override
    public void run() {
        Context context;
        NfcHelper.AdapterState state;
        NfcFCard card = null;
        try {
            context = NfcEdyReader.this.contextRef.get();
            state = NfcHelper.getAdapterState(context);
            if(state == NfcHelper.AdapterState.DISABLED) {
                handler.sendEmptyMessage(1);
                return;
            }

            if(state == NfcHelper.AdapterState.NOT_EXISTS) {
                handler.sendEmptyMessage(2);
                return;
            }

            // The pair's first element is the WaitResult. For any result other than CANCEL,
            // TIMEOUT or FAILURE, the second element is used as the Tag.
            SerializablePair outcome = TagWaiter.INSTANCE.waitForTag(10);
            switch((TagWaiter.WaitResult) outcome.first) {
                case CANCEL: {
                    handler.sendEmptyMessage(3);
                    return;
                }
                case TIMEOUT: {
                    handler.sendEmptyMessage(4);
                    return;
                }
                case FAILURE: {
                    handler.sendEmptyMessage(5);
                    return;
                }
                default:
                    break;
            }
            try {
                card = new NfcFCard((Tag) outcome.second);
            }
            catch(IOException ex) {
                handler.sendEmptyMessage(6);
                return;
            }
            CardDetails details = NfcEdyReader.performRead(NfcEdyReader.this, context, card).location;

            // A null location ends the run with code 6, whatever the returned state holds.
            if(details == null) {
                handler.sendEmptyMessage(6);
                return;
            }

            Message msg;
            msg = Message.obtain();
            msg.what = 7;
            msg.obj = details;
            handler.sendMessage(msg);
            mCardIdm = details.edyNo;
            mCardNo = details.issuerId;

            // The check runs synchronously on this worker thread. A failed request ends with code
            // 9. A true status switches to fssMode with the returned endpoint at the head of the
            // queue and runs it. Otherwise code 10 reports onCancelled and the read continues
            // below.
            if(transactionCheck) {
                handler.sendEmptyMessage(8);
                EdyTransactionCheckRequestBean request = new EdyTransactionCheckRequestBean(context, mCardNo, mCardIdm, "AndNFC");
                EdyTransactionCheckResultBean result = (EdyTransactionCheckResultBean) (new ApiRequestExecutor()).execute(context, request, new ApiTransformer(), new EdyTransactionCheckResultBean());

                if(!result.isSuccess()) {
                    msg = Message.obtain();
                    msg.what = 9;
                    msg.obj = result;
                    handler.sendMessage(msg);
                    return;
                }

                if(result.isStatus()) {
                    fssMode = true;
                    fssQueue.add(0, new FssEndpoint(result.getFssUrl(), result.getSessionId()));
                    processQueue(context, card);
                    return;
                }

                handler.sendEmptyMessage(10);
            }

            Object extra;
            // The callback is asked only when no endpoints are queued. Its pair gives the new
            // queue and an extra object, which code 19 hands to onSuccess; without the callback,
            // extra is null.
            if(fssQueue.isEmpty() && callback!=null) {
                msg = Message.obtain();
                msg.what = 17;
                handler.sendMessage(msg);
                SerializablePair result = callback.resolve(details);
                fssQueue = (List) result.first;
                extra = result.second;
            }
            else {
                extra = null;
            }

            // With nothing to run, the read ends with onSuccess. Otherwise the queue goes to
            // onHistoryLoaded, and processQueue runs it with codes 20 to 25 unless an earlier run
            // set fssMode.
            if(fssQueue.isEmpty()) {
                msg = Message.obtain();
                msg.what = 19;
                msg.obj = extra;
                handler.sendMessage(msg);
            }
            else {
                msg = Message.obtain();
                msg.what = 18;
                msg.obj = fssQueue;
                handler.sendMessage(msg);
                processQueue(context, card);
            }
        }
        finally {
            // Runs on every exit, including the early returns. The card is closed, and quitting
            // the looper ends the worker thread after this task, so each later start() creates a
            // fresh thread.
            if(card!= null){
                card.close();
            }
            if(thread != null) {
                thread.quit();
            }
            thread = null;
        }
    }
}

}
