/*
 * Runs the scheduled auto-charge and low-balance notification jobs handed over by the platform
 * JobScheduler. onStartJob first rejects jobs fired too soon after their stored timestamp, then
 * branches on the job id. Deferred auto-charge jobs only enqueue the real one. Auto-charge jobs
 * schedule their successor and hand the charge to an AutoChargeRunner under a TimeKeeper.
 * Notification jobs post a notification and schedule the next one, and other ids are cancelled.
 * Only the auto-charge path returns true; that job is ended by CompletionCallback calling
 * jobFinished.
 */
package jp.belvevio.edyapp.android.component.service.ac;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.PowerManager;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import jp.belvevio.edyapp.R;
import app.autocharge.AutoChargeRunner;
import app.charge.TimeKeeper;
import app.crash.ErrorReporter;
import app.format.DateFormatter;
import app.util.ExclusiveLock;
import app.util2.ToastHelper;
import autocharge.schedule.ChargeScheduler;
import autocharge.schedule.ChargeScheduler.ChargeJob;
import app.charge.PreferenceStore;
import jp.belvevio.edyapp.android.common.util.StringUtil;
import jp.belvevio.edyapp.android.feature.autocharge.AutoChargeDialog;
import jp.belvevio.edyapp.android.feature.notification.ChargeNotifier;

/**
 * <h1>プラットフォーム標準JobScheduler用Service</h1>
 * <dl>
 * <dt>処理概要</dt>
 * <dd>プラットフォーム標準JobSchedulerから指定時間に呼ばれるJobService。
 * 指定時刻になると起動されるので、そのBackGround処理を行う</dd>
 * </dl>
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class EdyAppJobService extends JobService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        PersistableBundle extras = jobParameters.getExtras();
        long startTimeStamp = extras.getLong("jp.belvevio.edyapp.JOB_TIMESTAMP");
        int jobId = jobParameters.getJobId();
        ChargeJob jobType = ChargeJob.fromId(jobId);

        // Jobs started within the minimum flex period are skipped
        boolean lastdiff = System.currentTimeMillis() - startTimeStamp < JobInfo.getMinFlexMillis() ? true : false;
        // Returning false here tells the scheduler the job is already complete. A missing
        // JOB_TIMESTAMP extra reads as 0, which makes the elapsed time huge, so such a job is
        // never skipped.
        if (lastdiff) {
            return false;
        }

        switch (jobType) {
        // Deferred starts do no charging themselves; they only queue the AUTO_CHARGE job, which
        // runs the branch below on its own later start.
        case AUTO_CHARGE_NEXT_MONTH:
        case AUTO_CHARGE_1DAY_LATER:
            ChargeScheduler.enqueue(this, ChargeJob.AUTO_CHARGE);
            break;
        case AUTO_CHARGE:
        case AUTO_CHARGE_PERIODIC: {
            PreferenceStore preferenceStore = PreferenceStore.getInstance(this);

            boolean isAcFlg = (Boolean) PreferenceStore.PrefKey.AUTO_CHARGE_FLAG.getManipulator().get(preferenceStore);
            boolean isAcSusFlg = (Boolean) PreferenceStore.PrefKey.AC_SUSPEND_FLAG.getManipulator().get(preferenceStore);
            // When auto-charge is off or suspended, the job ends without scheduling a successor.
            if (isAcFlg && !isAcSusFlg) {
                int errNo = (Integer) PreferenceStore.PrefKey.AC_ERROR_NO.getManipulator().get(preferenceStore);
                // Unlike the alarm receiver path, this dialog's callback never starts a charge; it
                // only shows a toast on failure.
                if (errNo != 0) {
                    AutoChargeDialog.show(this, errNo, new AutoChargeErrorCallback());
                } else {
                    ErrorReporter.getInstance().recordServiceStart();
                    String jobSource = jobParameters.getExtras().getString("jp.belvevio.edyapp.JOB_NAME");
                    ChargeJob sourceJobType = ChargeJob.getWorkType(jobSource);
                    logAutoChargeState(preferenceStore, sourceJobType);

                    // A one-shot AUTO_CHARGE start hands over to the periodic job. Any other
                    // source job type records or clears its next estimated run, depending on the
                    // auto-charge flag re-read here.
                    if (sourceJobType == ChargeJob.AUTO_CHARGE) {
                        ChargeScheduler.enqueue(this, ChargeJob.AUTO_CHARGE_PERIODIC);
                    } else {
                        PreferenceStore ps = PreferenceStore.getInstance(this);
                        if ((Boolean) PreferenceStore.PrefKey.AUTO_CHARGE_FLAG.getManipulator().get(ps)) {
                            sourceJobType.setNextEstimatedSchedule(this);
                        } else {
                            sourceJobType.clearNextEstimatedSchedule(this);
                        }
                    }
                    TimeKeeper.TimeoutCallback callback = new CompletionCallback(jobParameters);
                    // The runner gets a 240000 ms (four minute) limit, and whichever TimeKeeper
                    // callback fires ends the job.
                    TimeKeeper timer = new TimeKeeper(240000L, TimeUnit.MILLISECONDS, callback);
                    timer.postTask(new AutoChargeRunner(timer, this));
                    // The job runs on until the callback reports it finished.
                    return true;
                }
            }
            break;
        }
        case MINIMUM_BALANCE_NOTIFICATION:
        case MINIMUM_BALANCE_NOTIFICATION_PERIODIC:
            String jobSource = jobParameters.getExtras().getString("jp.belvevio.edyapp.JOB_NAME");

            PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
            if ((Boolean) PreferenceStore.PrefKey.CHARGE_NOTIFICATION_EXECUTE_FLAG.getManipulator().get(preferenceStore)) {
                ChargeJob info = ChargeJob.MINIMUM_BALANCE_NOTIFICATION;
                logAutoChargeState(preferenceStore, info);

                PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                // A missing PowerManager is treated as doze, so in that case only the one-shot job
                // can notify.
                boolean isInDozeMode = pm == null || pm.isDeviceIdleMode();
                // During doze the periodic job stays silent and only the one-shot
                // MINIMUM_BALANCE_NOTIFICATION job may post. In either case the notification is
                // skipped when the stored estimated time lies after the job's timestamp.
                if (!isInDozeMode ||
                        jobSource.equals(ChargeJob.MINIMUM_BALANCE_NOTIFICATION.toString())) {
                    if (!this.isEstimatedTimeNewer(jobParameters)) {
                        ChargeNotifier.show(this.getApplicationContext());
                    }
                }

                ChargeJob sourceJobType = ChargeJob.getWorkType(jobSource);

                // The one-shot notification job hands over to the periodic one, and a periodic
                // start sets its next estimated schedule. With the notification flag off, neither
                // happens.
                if (sourceJobType == ChargeJob.MINIMUM_BALANCE_NOTIFICATION) {
                    ChargeScheduler.enqueue(this, ChargeJob.MINIMUM_BALANCE_NOTIFICATION_PERIODIC);
                } else {
                    sourceJobType.setNextEstimatedSchedule(this);
                }
            }
            break;
        default:
            // Job ids outside the cases above are cancelled rather than run.
            ChargeScheduler.cancelJob(this, jobType);
            break;
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // The ExclusiveLock is released here, as on timeout; returning false means the stopped job
        // is not rescheduled.
        ExclusiveLock.release();
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true only when JOB_LAST_ESTIMATED_TIME_STRING parses as yyyyMMdd HH:mm:ss to a
     * moment strictly later than JOB_TIMESTAMP. For example, an estimate five minutes after the
     * timestamp gives true and suppresses the notification. An equal time, an empty string or a
     * parse failure gives false.
     */
    private static boolean isEstimatedTimeNewer(JobParameters jobParameters) {
        boolean isNewer = false;
        PersistableBundle extras = jobParameters.getExtras();
        long startTimeStamp = extras.getLong("jp.belvevio.edyapp.JOB_TIMESTAMP");
        String estimatedTime = extras.getString("jp.belvevio.edyapp.JOB_LAST_ESTIMATED_TIME_STRING");
        if (!StringUtil.isEmpty(estimatedTime)) {
            try {
                DateFormat format = DateFormatter.getFormat("yyyyMMdd HH:mm:ss");
                Date ed = format.parse(estimatedTime);
                isNewer = ed.getTime() > startTimeStamp;
            } catch (Exception ignore) { }
        }
        return isNewer;
    }

    /** Reads the current auto-charge settings for the given job type. */
    private static void logAutoChargeState(PreferenceStore preferenceStore, ChargeJob jobType) {
        boolean isAutoChargeFlag = (Boolean) PreferenceStore.PrefKey.AUTO_CHARGE_FLAG.getManipulator().get(preferenceStore);
        boolean isAcSuspendFlag = (Boolean) PreferenceStore.PrefKey.AC_SUSPEND_FLAG.getManipulator().get(preferenceStore);
        int acT = (Integer) PreferenceStore.PrefKey.AC_THRESHOLD.getManipulator().get(preferenceStore);
        boolean isScFlag = (Boolean) PreferenceStore.PrefKey.CHARGE_NOTIFICATION_EXECUTE_FLAG.getManipulator().get(preferenceStore);
    }

    /**
     * Ends the auto-charge job started in onStartJob. Each outcome calls jobFinished without
     * asking for a reschedule, and the timeout and interrupt outcomes also release the
     * ExclusiveLock.
     */
    private final class CompletionCallback implements TimeKeeper.TimeoutCallback {
        private final JobParameters jobParameters;

        CompletionCallback(JobParameters jobParameters) {
            this.jobParameters = jobParameters;
        }

        @Override
        public final void onTimedOut() {
            ExclusiveLock.release();
            jobFinished(jobParameters, false);
        }

        @Override
        public final void onInterrupted() {
            ExclusiveLock.release();
            jobFinished(jobParameters, false);
        }

        @Override
        public final void onReached() {
            jobFinished(jobParameters, false);
        }
    }

    /**
     * Error-dialog callback for the job path: success does nothing further, and failure shows the
     * default auto-charge error toast.
     */
    private static final class AutoChargeErrorCallback extends AutoChargeDialog.Callback {
        @Override
        public final void onResult(@NonNull Context context, boolean isSuccess) {
            if (!isSuccess) {
                ToastHelper.show(context, context.getString(R.string.toast_str_ac_err_def));
            }
        }
    }
}
