package jp.belvevio.edyapp.android.feature.notification;

import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import jp.belvevio.edyapp.android.logic.sorosoro.SoroSoroNotificationWorker;

/** The low-balance charge reminder. */
public final class ChargeNotifier {

    private ChargeNotifier() {
    }

    /**
     * Runs the reminder's check once now (SoroSoroNotificationWorker): the chip is read, and a balance under the
     * set minimum posts the reminder.
     */
    public static void show(Context context) {
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(SoroSoroNotificationWorker.class));
    }
}
