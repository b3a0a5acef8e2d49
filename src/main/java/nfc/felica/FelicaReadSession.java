/*
 * Reads Edy card data from a FeliCa tag on a background thread and reports the outcome to a
 * FelicaCallback. start launches a HandlerThread whose ReadTask checks the NFC adapter, waits for
 * a tag through the shared TagWaiter, reads it with readTag and posts result codes to a
 * ResultHandler. ResultHandler logs analytics and routes each code to onError, onCancel,
 * onComplete or onFailure. On success it also refreshes the stored row of a card already in the
 * database.
 */
package nfc.felica;

import app.analytics.params.Analytics;
import app.charge.FelicaError;
import app.charge.ResultState;
import app.database.AppDatabaseHelper;
import app.edy.account.CardIdentity;
import app.edy.errors.ApplicationShareInfo;
import app.nfc.EdyCardReader;
import app.nfc.FelicaCallback;
import app.nfc.NfcFCard;
import app.nfc3.NfcHelper;
import app.nfc3.TagWaiter;
import app.util.CancellableTask;
import app.util.TransactionState;
import entry.AppEntry;
import edy.transaction.store.EdyInfoDao;
import felica.model.CardDetails;
import util.pair.SerializablePair;

import android.content.Context;
import android.nfc.Tag;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;

import java.io.IOException;
import java.lang.ref.WeakReference;

public final class FelicaReadSession implements CancellableTask {

    public WeakReference<Context> contextRef;
    public FelicaCallback         callback;
    /**
     * Passed unchanged to TagWaiter.waitForTag.
     */
    public int                    readMode;
    // Set by FelicaControllerFactory when it makes the session; the read itself does not consult them.
    public Tag                    tag;
    public boolean                cancelled;
    public int                    retryCount;

    /**
     * Created on each start; ReadTask quits it and clears it when it ends.
     */
    public HandlerThread readerThread;
    /**
     * Set by start; while it is true, start returns false.
     */
    public boolean       reading;

    /**
     * Opens the tag as an NfcFCard with a 300 timeout and up to 3 retries, and try-with-resources
     * closes the card. An IOException or a null read both give an ERROR state with NO_ADDED_INFO
     * and a string-resource message. Any non-null read, successful or not, vibrates for 125 ms.
     */
    public static TransactionState readTag(FelicaReadSession session,Context context, Tag tag) {

        TransactionState transactionState = null;

        try (NfcFCard nfcFCard = new NfcFCard(tag)) {
            nfcFCard.setTimeout(300);
            nfcFCard.maxRetries = 3;
            nfcFCard.open();

            EdyCardReader edyCardReader = new EdyCardReader();
            edyCardReader.card = nfcFCard;
            transactionState = edyCardReader.readEdyInfo();  // Reading data
        } catch (IOException e) {
            // Treated as a read failure below
        }

        if (transactionState == null) {
            transactionState = new TransactionState();
            transactionState.state = ResultState.ERROR;
            transactionState.additionalInfo = FelicaError.NO_ADDED_INFO;
            transactionState.reference = context.getString(2131755748);
        } else {
            ((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(125);
        }
        return transactionState;
    }

    @Override
    public void cancel() {
        // Acts only while this session is reading and TagWaiter is waiting; it just sets the
        // shared TagWaiter flag, and the outcome arrives later as whatever waitForTag returns.
        if (reading && TagWaiter.INSTANCE.waiting) {
            TagWaiter.INSTANCE.cancelled = true;
        }
    }

    @Override
    public boolean start() {
        if (reading) {
            return false;
        }
        reading = true;
        readerThread = new HandlerThread("NFC read FeliCa");
        readerThread.start();
        // ResultHandler is built here on the caller's thread, so Looper.myLooper ties result
        // delivery to that thread; the caller therefore needs a Looper.
        new Handler(readerThread.getLooper()).post(new ReadTask(new ResultHandler(contextRef.get(), callback)));
        return true;
    }

    public final class ReadTask implements Runnable {
        public final ResultHandler handler;

        public ReadTask(ResultHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            try {

                Context context = contextRef.get();
                final NfcHelper.AdapterState adapterState = NfcHelper.getAdapterState(context);

                // Adapter checks come before START, so a disabled or missing adapter produces a
                // single error message and no wait.
                if (adapterState == NfcHelper.AdapterState.DISABLED) {
                    handler.sendEmptyMessage(RESULTCODE_NFC_DISABLED);
                    return;
                }

                if (adapterState == NfcHelper.AdapterState.NOT_EXISTS) {
                    handler.sendEmptyMessage(RESULTCODE_NFC_NONAVAILABLE);
                    return;
                }

                handler.sendEmptyMessage(RESULTCODE_START);

                SerializablePair resultPair = TagWaiter.INSTANCE.waitForTag(readMode);
                // Each result other than SUCCESS ends the task; only SUCCESS goes on to read the
                // tag held in second.
                switch ((TagWaiter.WaitResult) resultPair.first) {
                    case CANCEL:
                        handler.sendEmptyMessage(RESULTCODE_CANCEL);
                        return;
                    case TIMEOUT:
                        handler.sendEmptyMessage(RESULTCODE_TIMEOUT);
                        return;
                    case FAILURE:
                        handler.sendEmptyMessage(RESULTCODE_FAILURE);
                        return;
                    case SUCCESS:
                        handler.sendEmptyMessage(RESULTCODE_CONTACTED);
                        break;
                }

                final TransactionState result = readTag(FelicaReadSession.this, context, (Tag) resultPair.second);
                Message message = handler.obtainMessage();
                // Any state other than SUCCESS, including the ERROR state built by readTag, is
                // sent as FAILED and reaches onFailure, not onError.
                if (result.state == ResultState.SUCCESS) {
                    message.what = RESULTCODE_SUCCESS;
                } else {
                    message.what = RESULTCODE_FAILED;
                }
                message.obj = result;
                handler.sendMessage(message);

            } finally {
                readerThread.quit();
                readerThread = null;

            }
        }
    }

    public static final class ResultHandler extends Handler {

        public final WeakReference<Context> contextRef;
        public final FelicaCallback         callback;

        public ResultHandler(Context context, FelicaCallback callback) {
            super(Looper.myLooper());

            this.contextRef = new WeakReference<>(context);
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            final Context context = contextRef.get();
            final int rc = msg.what;

            TransactionState transactionState;
            // Only SUCCESS and FAILED carry an object; the other codes get an empty
            // TransactionState.
            if (msg.obj != null && msg.obj instanceof TransactionState) {
                transactionState = (TransactionState) msg.obj;
            } else {
                transactionState = new TransactionState();
            }

            // FAILED and FAILURE share one analytics event; NFC_DISABLED, NFC_NONAVAILABLE, START
            // and CONTACTED log nothing.
            switch (rc) {
                case RESULTCODE_SUCCESS:
                    Analytics.logEvent("edycard_read_success");
                    break;
                case RESULTCODE_TIMEOUT:
                    Analytics.logEvent("edycard_read_timeout");
                    break;
                case RESULTCODE_CANCEL:
                    Analytics.logEvent("edycard_read_cancel");
                    break;
                case RESULTCODE_FAILED:
                case RESULTCODE_FAILURE:
                    Analytics.logEvent("edycard_read_failure");
                    break;
                default:
                    break;
            }

            // Adapter and wait failures get a fresh ERROR state with a FelicaError and a
            // string-resource message, passed to onError.
            switch (rc) {
                case RESULTCODE_NFC_DISABLED:
                case RESULTCODE_NFC_NONAVAILABLE:
                case RESULTCODE_TIMEOUT:
                case RESULTCODE_FAILURE:
                    String errorMessage;
                    FelicaError felicaError;
                    switch (rc) {
                        case RESULTCODE_NFC_DISABLED:
                            felicaError = FelicaError.NFC_DISABLED;
                            errorMessage = context.getString(2131755746);
                            break;
                        case RESULTCODE_NFC_NONAVAILABLE:
                            felicaError = FelicaError.NO_NFC_EXIST;
                            errorMessage = context.getString(2131755750);
                            break;
                        case RESULTCODE_TIMEOUT:
                            felicaError = FelicaError.ERR_TIMEOUT;
                            errorMessage = context.getString(2131755749);
                            break;
                        case RESULTCODE_FAILURE:
                            felicaError = FelicaError.NFC_TAG_LOST;
                            errorMessage = context.getString(2131755748);
                            break;
                        // Unreachable, because the enclosing case labels admit only the four codes
                        // above.
                        default:
                            throw new IllegalStateException();
                    }
                    TransactionState errorTransactionState = new TransactionState();
                    errorTransactionState.state = ResultState.ERROR;
                    errorTransactionState.additionalInfo = felicaError;
                    errorTransactionState.reference = errorMessage;
                    callback.onError(errorTransactionState);
                    break;
                case RESULTCODE_START:
                    break;
                case RESULTCODE_CANCEL:
                    callback.onCancel();
                    break;
                case RESULTCODE_CONTACTED:
                    break;
                case RESULTCODE_SUCCESS:
                    CardDetails cardDetails = transactionState.location;
                    // Only a card whose number is already stored is registered in
                    // ApplicationShareInfo under that number and has its stored idm refreshed;
                    // other cards go straight to onComplete.
                    if (EdyInfoDao.findOne(AppDatabaseHelper.getInstance(context), cardDetails.edyNo, null) != null) {
                        CardDetails cardInfo = transactionState.location;
                        AppEntry dialogData = new AppEntry(cardInfo, false);


                        ApplicationShareInfo applicationShareInfo = ApplicationShareInfo.getInstance();
                        applicationShareInfo.entries.put(dialogData.details.edyNo, dialogData);

                        updateCardInfo(context, cardInfo);
                    }
                    callback.onComplete(transactionState);
                    break;
                case RESULTCODE_FAILED:
                    callback.onFailure(transactionState);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Overwrites the stored idm with the card's issuerId; the caller has already checked that the
     * row exists.
     */
    private static void updateCardInfo(Context context, CardDetails cardDetails) {
        AppDatabaseHelper helper = AppDatabaseHelper.getInstance(context);
        CardIdentity cardInfoDBRow = EdyInfoDao.findOne(helper, cardDetails.edyNo, null);
        cardInfoDBRow.idm = cardDetails.issuerId;
        EdyInfoDao.update(helper, cardInfoDBRow);
    }

    /**
     * These are the what codes passed from ReadTask to ResultHandler; they must stay distinct
     * because they are used as switch case labels.
     */
    private static final int RESULTCODE_START = 3;
    private static final int RESULTCODE_CONTACTED = 7;
    private static final int RESULTCODE_FAILED = 9;
    private static final int RESULTCODE_SUCCESS = 8;
    private static final int RESULTCODE_NFC_DISABLED = 1;
    private static final int RESULTCODE_NFC_NONAVAILABLE = 2;
    private static final int RESULTCODE_TIMEOUT = 5;
    private static final int RESULTCODE_FAILURE = 6;
    private static final int RESULTCODE_CANCEL = 4;
}
