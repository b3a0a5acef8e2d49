package jp.belvevio.edyapp.android.logic.autocharge;

import android.content.Context;
import android.os.AsyncTask;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import eb.DelayedTask;
import app.charge.PreferenceStore;
import app.util2.ToastHelper;

import h9.Logger;

import i6.MetricsManager;

import java.util.concurrent.TimeUnit;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.GetErrorInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GetErrorInfoResultBean;
import jp.belvevio.edyapp.android.common.util.AbstractAsyncWorker;

import ka.ErrorInfoParser;

import pb.ChargeErrorCallback;
import pb.TimeoutListener;

import uc.WorkScheduler;

import za.RequestTask;

public class AutoChargeWorker extends AbstractAsyncWorker {

    /**
     * Turns the delayed task's outcome into the worker result.
     */
    public final class ChargeTimerCallback implements DelayedTask.DelayedTaskCallback {

        public final AbstractAsyncWorker.ResultHolder resultHolder;

        public ChargeTimerCallback(AbstractAsyncWorker.ResultHolder resultHolder) {
            this.resultHolder = resultHolder;
        }

        @Override
        public final void onSuccess() {
            this.resultHolder.result = new ListenableWorker.a_2.c_2();
        }

        @Override
        public final void onFailure() {
            Logger.log();
            this.resultHolder.result = new ListenableWorker.a_2.a_3();
        }

        @Override
        public final void onTimeout() {
            // A timeout yields the same failure result and log entry as an explicit failure.
            onFailure();
        }
    }

    public static final class ChargeErrorHandler extends ChargeErrorCallback {

        public final AbstractAsyncWorker.ResultHolder resultHolder;

        public ChargeErrorHandler(AbstractAsyncWorker.ResultHolder resultHolder) {
            this.resultHolder = resultHolder;
        }

        @Override
        public final void onChargeResult(Context context, boolean z9) {
            PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
            PreferenceStore.PrefKey.AUTO_CHARGE_FLAG.getManipulator().get(preferenceStore);
            PreferenceStore.PrefKey.AC_SUSPEND_FLAG.getManipulator().get(preferenceStore);
            PreferenceStore.PrefKey.AC_ERROR_NO.getManipulator().get(preferenceStore);
            if (!z9) {
                ToastHelper.show(context, context.getString(R.string.toast_str_ac_err_def));
            }
            // The result is always the failure value, whatever z9 is; z9 only decides whether the
            // default error toast appears.
            this.resultHolder.result = new ListenableWorker.a_2.a_3();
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
    public final void runAutoCharge() {
        Context context = this.appContext;
        androidx.work.b_2 inputData = this.workerParameters.b;
        inputData.c("WORKTYPE");
        inputData.b();
        inputData.c("KEY_JOB_LAST_ESTIMATED_TIME_STRING");
        // Skip when the previous run happened less than five minutes ago
        if (System.currentTimeMillis() - inputData.b() < 300000) {
            completeWork();
            return;
        }
        WorkScheduler.WorkType workType2 = WorkScheduler.WorkType.getWorkType(inputData.c("WORKTYPE"));
        switch (workType2) {
            // Delayed variants do not charge themselves; they only hand off to a plain AUTO_CHARGE
            // run.
            case AUTO_CHARGE_1DAY_LATER:
            case AUTO_CHARGE_NEXT_MONTH:
                WorkScheduler.schedule(context, WorkScheduler.WorkType.AUTO_CHARGE);
                return;
            case AUTO_CHARGE:
            case AUTO_CHARGE_PERIODIC:
                PreferenceStore preferenceStore = PreferenceStore.getInstance(this.appContext);
                PreferenceStore.PrefKey preferenceBooleanKey = PreferenceStore.PrefKey.AUTO_CHARGE_FLAG;
                boolean booleanValue = ((Boolean) preferenceBooleanKey.getManipulator().get(preferenceStore)).booleanValue();
                boolean suspended = ((Boolean) PreferenceStore.PrefKey.AC_SUSPEND_FLAG.getManipulator().get(preferenceStore)).booleanValue();
                // Auto charge turned off or suspended: finish without charging or rescheduling.
                if (!booleanValue || suspended) {
                    completeWork();
                    return;
                }
                int intValue = ((Integer) PreferenceStore.PrefKey.AC_ERROR_NO.getManipulator().get(preferenceStore)).intValue();
                // A stored nonzero error number means an earlier charge failed, so fetch its error
                // info in the background instead of charging; the handler sets the result, so
                // return without completing here.
                if (intValue != 0) {
                    Context context2 = this.appContext;
                    ChargeErrorHandler chargeErrorHandler = new ChargeErrorHandler(this.resultHolder);
                    GetErrorInfoRequestBean getErrorInfoRequestBean = new GetErrorInfoRequestBean(context2, intValue);
                    new RequestTask<>(context2, getErrorInfoRequestBean, new ErrorInfoParser(), new GetErrorInfoResultBean(), chargeErrorHandler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    return;
                }
                Context context3 = this.appContext;
                MetricsManager.getInstance().refresh();
                // Record this run before scheduling follow-up work.
                WorkScheduler.updateLastRun(preferenceStore, workType2);
                workType2.getName();
                // A one-shot AUTO_CHARGE starts the periodic work; a periodic run instead
                // refreshes or clears its next estimate.
                if (workType2 == WorkScheduler.WorkType.AUTO_CHARGE) {
                    WorkScheduler.schedule(context3, WorkScheduler.WorkType.AUTO_CHARGE_PERIODIC);
                } else {
                    // The flag is read again from the store here rather than reusing booleanValue.
                    if (((Boolean) preferenceBooleanKey.getManipulator().get(PreferenceStore.getInstance(context3))).booleanValue()) {
                        workType2.setNextEstimatedSchedule(context3);
                    } else {
                        workType2.clearNextEstimatedSchedule(context3);
                    }
                }
                // Wait 4 minutes (TimeUnit.MINUTES.toMillis(4L) = 240000 ms, given in
                // MILLISECONDS) before the callback writes the work result into the shared holder.
                DelayedTask delayedTask = new DelayedTask(TimeUnit.MINUTES.toMillis(4L), TimeUnit.MILLISECONDS, new ChargeTimerCallback(this.resultHolder));
                delayedTask.start(new TimeoutListener(delayedTask, context3));
                return;
            // Any other work type is cancelled and finished.
            default:
                WorkScheduler.cancel(context, workType2);
                completeWork();
                return;
        }
    }
}
