package jp.belvevio.edyapp.android.common.util;

import android.content.Context;

import autocharge.schedule.ChargeScheduler;

/** What every fixed-time alarm does first, whatever follows. */
public final class AutoChargeHelper {

    private AutoChargeHelper() {
    }

    /**
     * The alarm has fired: its planned time (NEXT_ALARM_AC for the auto-charge run, NEXT_ALARM_SC for the
     * reminder) is used up, so it is cleared; other actions change nothing.
     */
    public static void handleAction(Context context, ChargeActions.Action action) {
        switch (action) {
            case AC:
                ChargeScheduler.ChargeJob.AUTO_CHARGE.clearNextEstimatedSchedule(context);
                break;
            case SC:
                ChargeScheduler.ChargeJob.MINIMUM_BALANCE_NOTIFICATION.clearNextEstimatedSchedule(context);
                break;
            default:
                break;
        }
    }
}
