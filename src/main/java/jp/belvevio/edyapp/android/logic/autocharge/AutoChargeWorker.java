/*
 * Runs a background auto-charge job chosen by the "WORKTYPE" input value, which either re-enqueues
 * an immediate job, cancels the job, fetches error details for a stored error number, or starts a
 * charge run bounded by a four-minute timer. Outcomes are written into the inherited resultHolder
 * by two nested callbacks: ChargeTimerCallback maps timer outcomes to success or failure, and
 * ChargeErrorHandler records failure after the error lookup. Early exits call resetResult instead.
 * The stored flags AUTO_CHARGE_FLAG, AC_SUSPEND_FLAG and AC_ERROR_NO decide whether the charge
 * path runs.
 */
package jp.belvevio.edyapp.android.logic.autocharge;

import android.content.Context;
import android.os.AsyncTask;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.charge.TimeKeeper;
import app.charge.AppPrefs;
import app.charge.PreferenceStore;
import app.util2.ToastHelper;

import h9.Logger;

import app.crash.ErrorReporter;

import java.util.concurrent.TimeUnit;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.GetErrorInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GetErrorInfoResultBean;
import jp.belvevio.edyapp.android.common.util.AbstractAsyncWorker;

import duc.ErrorInfoApi;

import app.autocharge.ErrorInfoCallback;
import app.autocharge.AutoChargeRunner;

import autocharge.schedule.ChargeScheduler;

import edy.net.request.ApiAsyncTask;

public class AutoChargeWorker extends AbstractAsyncWorker {

    /**
     * Turns TimeKeeper outcomes into the worker result: reaching the target records success, while
     * a timeout or an interruption records failure.
     */
    public final class ChargeTimerCallback implements TimeKeeper.TimeoutCallback {

        public final AbstractAsyncWorker.ResultHolder resultHolder;

        public ChargeTimerCallback(AbstractAsyncWorker.ResultHolder resultHolder) {
            this.resultHolder = resultHolder;
        }

        @Override
        public final void onReached() {
            this.resultHolder.result = ListenableWorker.Result.success();
        }

        @Override
        public final void onTimedOut() {
            Logger.log();
            this.resultHolder.result = ListenableWorker.Result.failure();
        }

        /**
         * An interruption takes the timeout path, so it also logs and records failure.
         */
        @Override
        public final void onInterrupted() {
            onTimedOut();
        }
    }

    /**
     * Being static, it keeps only the shared result holder and no reference to the enclosing
     * worker.
     */
    public static final class ChargeErrorHandler extends ErrorInfoCallback {

        public final AbstractAsyncWorker.ResultHolder resultHolder;

        public ChargeErrorHandler(AbstractAsyncWorker.ResultHolder resultHolder) {
            this.resultHolder = resultHolder;
        }

        @Override
        public final void showErrorAlert(Context context, boolean isInformed) {
            PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
            PreferenceStore.PrefKey.AUTO_CHARGE_FLAG.getManipulator().get(preferenceStore);
            PreferenceStore.PrefKey.AC_SUSPEND_FLAG.getManipulator().get(preferenceStore);
            PreferenceStore.PrefKey.AC_ERROR_NO.getManipulator().get(preferenceStore);
            if (!isInformed) {
                ToastHelper.show(context, context.getString(R.string.toast_str_ac_err_def));
            }
            // The result is always the failure value; isInformed only decides whether the
            // default error toast appears.
            this.resultHolder.result = ListenableWorker.Result.failure();
        }
    }

    public AutoChargeWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @Override
    public final void onStopped() {
        Logger.log();
    }

    @Override
    public final void doWork() {
        Context context = getApplicationContext();
        androidx.work.Data inputData = getInputData();
        inputData.getString("WORKTYPE");
        inputData.getLong("KEY_JOB_TIMESTAMP", 0L);
        inputData.getString("KEY_JOB_LAST_ESTIMATED_TIME_STRING");
        // Skip when the previous run happened less than five minutes ago
        if (System.currentTimeMillis() - inputData.getLong("KEY_JOB_TIMESTAMP", 0L) < 300000) {
            resetResult();
            return;
        }
        // Job types not listed in the cases below fall to the default branch.
        ChargeScheduler.ChargeJob workType = ChargeScheduler.ChargeJob.getWorkType(inputData.getString("WORKTYPE"));
        switch (workType) {
            // Delayed job types do no charging themselves; they enqueue an immediate AUTO_CHARGE
            // job and return without setting a result here.
            case AUTO_CHARGE_1DAY_LATER:
            case AUTO_CHARGE_NEXT_MONTH:
                ChargeScheduler.enqueue(context, ChargeScheduler.ChargeJob.AUTO_CHARGE);
                return;
            case AUTO_CHARGE:
            case AUTO_CHARGE_PERIODIC:
                PreferenceStore preferenceStore = PreferenceStore.getInstance(getApplicationContext());
                PreferenceStore.PrefKey preferenceBooleanKey = PreferenceStore.PrefKey.AUTO_CHARGE_FLAG;
                boolean booleanValue = ((Boolean) preferenceBooleanKey.getManipulator().get(preferenceStore)).booleanValue();
                boolean suspended = ((Boolean) PreferenceStore.PrefKey.AC_SUSPEND_FLAG.getManipulator().get(preferenceStore)).booleanValue();
                // Charging requires auto-charge to be enabled and not suspended; otherwise the run
                // ends through resetResult.
                if (!booleanValue || suspended) {
                    resetResult();
                    return;
                }
                int intValue = ((Integer) PreferenceStore.PrefKey.AC_ERROR_NO.getManipulator().get(preferenceStore)).intValue();
                // A nonzero stored error number blocks charging. The request runs asynchronously
                // on the thread pool, and ChargeErrorHandler sets the failure result when it is
                // called back, so doWork returns right away.
                if (intValue != 0) {
                    Context errorInfoContext = getApplicationContext();
                    ChargeErrorHandler chargeErrorHandler = new ChargeErrorHandler(this.resultHolder);
                    GetErrorInfoRequestBean getErrorInfoRequestBean = new GetErrorInfoRequestBean(errorInfoContext, intValue);
                    new ApiAsyncTask<>(errorInfoContext, getErrorInfoRequestBean, new ErrorInfoApi<>(), new GetErrorInfoResultBean(), chargeErrorHandler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    return;
                }
                Context chargeContext = getApplicationContext();
                ErrorReporter.getInstance().recordServiceStart();
                ChargeScheduler.readChargeFlags(AppPrefs.getInstance(chargeContext), workType);
                workType.getName();
                // A one-off AUTO_CHARGE run sets up the periodic job. A periodic run instead
                // re-reads the auto-charge flag and either sets or clears its next estimated
                // schedule.
                if (workType == ChargeScheduler.ChargeJob.AUTO_CHARGE) {
                    ChargeScheduler.enqueue(chargeContext, ChargeScheduler.ChargeJob.AUTO_CHARGE_PERIODIC);
                } else {
                    if (((Boolean) preferenceBooleanKey.getManipulator().get(PreferenceStore.getInstance(chargeContext))).booleanValue()) {
                        workType.setNextEstimatedSchedule(chargeContext);
                    } else {
                        workType.clearNextEstimatedSchedule(chargeContext);
                    }
                }
                // Four minutes becomes 240000 ms here; the callback stores the final result when
                // the timer is reached, times out or is interrupted.
                TimeKeeper delayedTask = new TimeKeeper(TimeUnit.MINUTES.toMillis(4L), TimeUnit.MILLISECONDS, new ChargeTimerCallback(this.resultHolder));
                // The runner is given the same TimeKeeper it is posted to.
                delayedTask.postTask(new AutoChargeRunner(delayedTask, chargeContext));
                return;
            default:
                // Any other job type has its scheduled job cancelled before the result is reset.
                ChargeScheduler.cancelJob(context, workType);
                resetResult();
                return;
        }
    }
}
