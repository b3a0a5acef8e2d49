/*
 * Callback for a card session run for the balance notification worker: execute reads card details,
 * and apply compares the balance with the stored threshold to post or cancel the balance
 * notification. Every callback except execute releases the wake lock and ExclusiveLock. Init,
 * begin, progress, failure and finish go through finishWork, which marks the worker result as
 * failure, while success and apply reset that result instead. The worker holder may be null.
 */
package app.notification.charge;

import android.app.NotificationManager;
import android.content.Context;
import android.os.PowerManager;

import androidx.work.ListenableWorker;

import app.charge.AppPrefs;
import app.charge.NotificationHelper;
import app.felica2.FelicaSession;
import app.format.NumberFormatter;
import app.util.ExclusiveLock;
import app.util.ListenerCallback;
import app.util.TransactionState;
import felica.model.CardDetails;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.util.AbstractAsyncWorker;

public final class ChargeNotificationJob implements ListenerCallback {
    public final PowerManager.WakeLock wakeLock;
    /**
     * May be null; each release path checks it before touching the worker's result.
     */
    public final SessionTracker workerHolder;

    public ChargeNotificationJob(PowerManager.WakeLock wakeLock, SoroSoroWorkerHolder soroSoroWorkerHolder) {
        this.wakeLock = wakeLock;
        this.workerHolder = soroSoroWorkerHolder;
    }

    @Override
    public final void onInit() {
        finishWork();
    }

    @Override
    public final void onBegin(TransactionState transactionState) {
        finishWork();
    }

    @Override
    public final void onProgress(TransactionState transactionState) {
        finishWork();
    }

    @Override
    public final Object execute(FelicaSession felicaSession) throws Exception {
        // All three one-slot arrays hold the same CardDetails, so the text, string and int reads
        // fill one object in that order, and that object is returned.
        CardDetails[] cardDetailsArr = new CardDetails[1];
        CardDetails[] stringReadTarget = new CardDetails[1];
        CardDetails[] textReadTarget = new CardDetails[1];
        CardDetails cardDetails = new CardDetails();
        textReadTarget[0] = cardDetails;
        stringReadTarget[0] = cardDetails;
        felicaSession.readText(textReadTarget);
        cardDetailsArr[0] = cardDetails;
        felicaSession.readString(stringReadTarget);
        felicaSession.readInt(cardDetailsArr);
        return cardDetails;
    }

    @Override
    public final void onSuccessState(TransactionState transactionState) {
        // On success the worker's result is reset instead of being set to failure, then both locks
        // are released.
        SessionTracker sessionTracker = this.workerHolder;
        if (sessionTracker != null) {
            ((SoroSoroWorkerHolder) sessionTracker).worker.resetResult();
        }
        this.wakeLock.release();
        ExclusiveLock.release();
    }

    @Override
    public final void onFailed(TransactionState transactionState) {
        finishWork();
    }

    @Override
    public final void apply(Context context, Object result) {
        CardDetails cardDetails = (CardDetails) result;
        if (context != null) {
            AppPrefs appPrefs = AppPrefs.getInstance(context);
            // recordIndex is used as the balance both for the threshold test and in the message.
            int balance = cardDetails.recordIndex;
            // The notification is cancelled when the balance is above the threshold or the execute
            // flag is off; with threshold 1000, balance 1200 cancels, while balance 800 or 1000
            // with the flag on shows it.
            if (((Integer) AppPrefs.PrefKey.CHARGE_NOTIFICATION_THRESHOLD.getManipulator().read(appPrefs)).intValue() < balance || !((Boolean) AppPrefs.PrefKey.CHARGE_NOTIFICATION_EXECUTE_FLAG.getManipulator().read(appPrefs)).booleanValue()) {
                ((NotificationManager) context.getSystemService("notification")).cancel(-31456918);
            } else {
                // The request also carries the card details that were read.
                NotificationHelper.NotificationRequest notificationRequest = new NotificationHelper.NotificationRequest();
                notificationRequest.context = context;
                notificationRequest.title = context.getString(R.string.charge_status_notification_title);
                notificationRequest.message = context.getString(R.string.charge_status_notification_title_2, NumberFormatter.formatNumber(cardDetails.recordIndex));
                notificationRequest.iconResId = R.drawable.icon_notice;
                notificationRequest.type = 2;
                notificationRequest.cardInfo = cardDetails;
                NotificationHelper.showNotification(notificationRequest);
            }
        }
        // Cleanup runs even when context is null, so the locks are released whether or not a
        // notification was handled.
        SessionTracker sessionTracker = this.workerHolder;
        if (sessionTracker != null) {
            ((SoroSoroWorkerHolder) sessionTracker).worker.resetResult();
        }
        this.wakeLock.release();
        ExclusiveLock.release();
    }

    @Override
    public final void onFinished(TransactionState transactionState) {
        finishWork();
    }

    /**
     * Shared end path for the non-success callbacks: writes a failure result into the worker's
     * holder and releases the wake lock and ExclusiveLock.
     */
    public final void finishWork() {
        SessionTracker sessionTracker = this.workerHolder;
        if (sessionTracker != null) {
            SoroSoroWorkerHolder soroSoroWorkerHolder = (SoroSoroWorkerHolder) sessionTracker;
            ExclusiveLock.release();
            AbstractAsyncWorker.ResultHolder resultHolder = soroSoroWorkerHolder.worker.resultHolder;
            resultHolder.result = ListenableWorker.Result.failure();
        }
        this.wakeLock.release();
        ExclusiveLock.release();
    }
}
