/*
 * Background worker for the charge notification jobs. It ends early on runs stamped less than five
 * minutes ago, checks the job type and the stored execute flag, and schedules the next run. Then,
 * if the device is awake and the last estimated time has passed, it holds a wake lock while a
 * ChargeNotificationJob runs through an internal storage client. onStopped releases the shared
 * ExclusiveLock.
 */
package jp.belvevio.edyapp.android.logic.sorosoro;

import app.util.ClientFactory;
import app.util.ExclusiveLock;

import android.content.Context;
import android.os.PowerManager;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import app.charge.AppPrefs;
import app.charge.AppUtils;

import app.format.DateFormatter;

import java.util.Date;

import jp.belvevio.edyapp.android.common.util.AbstractAsyncWorker;

import app.notification.charge.ChargeNotificationJob;
import app.notification.charge.SoroSoroWorkerHolder;

import autocharge.schedule.ChargeScheduler;

public class SoroSoroNotificationWorker extends AbstractAsyncWorker {
    public SoroSoroNotificationWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @Override
    public final void doWork() {
        Data inputData = getInputData();
        inputData.getString("WORKTYPE");
        inputData.getLong("KEY_JOB_TIMESTAMP", 0L);

        inputData.getString("KEY_JOB_LAST_ESTIMATED_TIME_STRING");
        long scheduledTime = inputData.getLong("KEY_JOB_TIMESTAMP", 0L);
        // KEY_JOB_TIMESTAMP is in milliseconds, and a gap under 300000 ms ends the run at once. A
        // missing stamp reads as 0 and so passes, while a stamp in the future gives a negative gap
        // and is skipped.
        if (System.currentTimeMillis() - scheduledTime < 300000) {
            resetResult();
            return;
        }

        ChargeScheduler.ChargeJob workType = ChargeScheduler.ChargeJob.getWorkType(inputData.getString("WORKTYPE"));
        Context context = getApplicationContext();
        // Only the job types at ordinals 4 and 5 do notification work; any other type is cancelled
        // and the run ends.
        switch (workType.ordinal()) {
            case 4:
            case 5:
                AppPrefs appPrefs = AppPrefs.getInstance(context);
                // When the stored execute flag reads false, the run ends before anything is
                // rescheduled.
                if (!((Boolean) AppPrefs.PrefKey.CHARGE_NOTIFICATION_EXECUTE_FLAG.getManipulator().read(appPrefs)).booleanValue()) {
                    resetResult();
                    return;
                }
                ChargeScheduler.ChargeJob chargeJob = ChargeScheduler.ChargeJob.MINIMUM_BALANCE_NOTIFICATION;
                ChargeScheduler.readChargeFlags(appPrefs, chargeJob);
                // MINIMUM_BALANCE_NOTIFICATION enqueues MINIMUM_BALANCE_NOTIFICATION_PERIODIC, and
                // the other type sets its own next estimated run. Both happen before the idle and
                // due checks, so the next run is in place even if this one stops below.
                if (workType == chargeJob) {
                    ChargeScheduler.enqueue(context, ChargeScheduler.ChargeJob.MINIMUM_BALANCE_NOTIFICATION_PERIODIC);
                } else {
                    workType.setNextEstimatedSchedule(context);
                }
                PowerManager powerManager = (PowerManager) context.getSystemService("power");
                // A missing PowerManager or doze mode stops the run, except for
                // MINIMUM_BALANCE_NOTIFICATION, which continues either way.
                if ((powerManager == null || powerManager.isDeviceIdleMode()) && !workType.equals(chargeJob)) {
                    resetResult();
                    return;
                }
                Data jobData = getInputData();
                long nowTime = jobData.getLong("KEY_JOB_TIMESTAMP", 0L);
                String lastEstimatedTimeString = jobData.getString("KEY_JOB_LAST_ESTIMATED_TIME_STRING");
                // If the last estimated time, parsed with the same pattern, lies after the job
                // timestamp, the notification is not yet due. An empty string skips this check,
                // and a parse failure or null result leaves notYetDue false, so the run goes on.
                if (!AppUtils.isEmpty(lastEstimatedTimeString)) {
                    DateFormatter.getFormat("yyyyMMdd HH:mm:ss").format(Long.valueOf(nowTime));
                    boolean notYetDue = false;
                    try {
                        Date parse = DateFormatter.getFormat("yyyyMMdd HH:mm:ss").parse(lastEstimatedTimeString);
                        notYetDue = parse != null ? parse.getTime() > nowTime : false;
                    } catch (Exception ignored) {
                    }
                    if (notYetDue) {
                        resetResult();
                        return;
                    }
                }
                SoroSoroWorkerHolder soroSoroWorkerHolder = new SoroSoroWorkerHolder(this);
                // The wake lock is acquired before the client starts and is passed into the
                // ChargeNotificationJob. It is released here only when start returns false. This
                // path does not call resetResult; the worker itself is handed to
                // SoroSoroWorkerHolder.
                PowerManager.WakeLock newWakeLock = ((PowerManager) context.getSystemService("power")).newWakeLock(1, "edyapp");
                newWakeLock.acquire();
                if (!ClientFactory.createStorage(context, ClientFactory.StorageMode.INTERNAL, new ChargeNotificationJob(newWakeLock, soroSoroWorkerHolder)).start()) {
                    newWakeLock.release();
                }
                return;
            default:
                ChargeScheduler.cancelJob(context, workType);
                resetResult();
                return;
        }
    }

    @Override
    public final void onStopped() {
        // Releases the static ExclusiveLock when WorkManager stops this worker.
        ExclusiveLock.release();
    }
}
