/*
 * Passes the stored notification execute flag to ChargeScheduler for the minimum balance
 * notification job, so the scheduling decision follows the saved setting.
 */
package app.notification.charge;

import app.charge.AppPrefs;
import autocharge.schedule.ChargeScheduler;

import android.content.Context;

public final class MinimumBalanceSetting {
    public static void updateMinimumBalanceSetting(Context context) {
        AppPrefs appPrefs = AppPrefs.getInstance(context);
        boolean booleanValue = ((Boolean) AppPrefs.PrefKey.CHARGE_NOTIFICATION_EXECUTE_FLAG.getManipulator().read(appPrefs)).booleanValue();
        ChargeScheduler.ChargeJob chargeJob = ChargeScheduler.ChargeJob.MINIMUM_BALANCE_NOTIFICATION;
        ChargeScheduler.scheduleIfNeeded(context, chargeJob, booleanValue);
    }
}
