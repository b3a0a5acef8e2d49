package jp.belvevio.edyapp.android.feature.notification;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import autocharge.schedule.ChargeScheduler;
import jp.belvevio.edyapp.android.logic.sorosoro.SoroSoroNotificationWorker;

/** The low-balance charge reminder. */
public final class ChargeNotifier {

    private ChargeNotifier() {
    }

    /**
     * Runs the reminder's check once now (SoroSoroNotificationWorker as the reminder job): the chip is read, and a
     * balance at or under the set minimum posts the reminder. The job carries no request time, so the worker's
     * guard against a repeat within five minutes of its request lets it run.
     */
    public static void show(Context context) {
        Data input = new Data.Builder()
                .putString("WORKTYPE", ChargeScheduler.ChargeJob.MINIMUM_BALANCE_NOTIFICATION.getName()).build();
        WorkManager.getInstance(context).enqueue(
                new OneTimeWorkRequest.Builder(SoroSoroNotificationWorker.class).setInputData(input).build());
    }
}
