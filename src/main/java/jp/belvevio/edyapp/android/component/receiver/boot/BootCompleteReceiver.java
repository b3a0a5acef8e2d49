/*
 * On a boot broadcast, reads the stored auto-charge flag from AppPrefs and passes it to
 * ChargeScheduler to re-register the auto-charge job, then refreshes the minimum-balance setting.
 */
package jp.belvevio.edyapp.android.component.receiver.boot;

import app.charge.AppPrefs;

import app.notification.charge.MinimumBalanceSetting;

import autocharge.schedule.ChargeScheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.getAction();
        
        AppPrefs prefs = AppPrefs.getInstance(context);
        
        final Boolean isAutoCharge = (Boolean) AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().read(prefs);
        // The stored flag is passed through unchanged, so ChargeScheduler decides whether a job is
        // scheduled; this receiver makes no decision of its own.
        ChargeScheduler.scheduleIfNeeded(context, ChargeScheduler.ChargeJob.AUTO_CHARGE, isAutoCharge);
        AppPrefs.PrefKey.NEXT_ALARM_AC.getManipulator().read(prefs);

        MinimumBalanceSetting.updateMinimumBalanceSetting(context);
        AppPrefs.PrefKey.NEXT_ALARM_SC.getManipulator().read(prefs);
    }
}
