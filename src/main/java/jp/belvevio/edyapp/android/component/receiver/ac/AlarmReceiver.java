/*
 * Receives fixed-time alarm broadcasts and dispatches them by charge action. For AC, the stored
 * error number decides the route. A nonzero number shows an AutoChargeDialog, and its
 * AutoChargeResultCallback calls startAutoCharge only on success. A zero number calls
 * startAutoCharge at once. For SC, a charge notification is shown when its preference flag is set.
 * startAutoCharge is where AutoChargeExecuteService is started, and only while the auto-charge
 * flag is on and the suspend flag is off.
 */
package jp.belvevio.edyapp.android.component.receiver.ac;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.util.AutoChargeHelper;
import jp.belvevio.edyapp.android.common.util.ChargeActions;
import app.charge.PreferenceStore;
import app.util2.ToastHelper;
import jp.belvevio.edyapp.android.component.service.ac.AutoChargeExecuteService;
import jp.belvevio.edyapp.android.feature.autocharge.AutoChargeDialog;
import jp.belvevio.edyapp.android.feature.notification.ChargeNotifier;

/**
 * <h1>Alarmレシーバー</h1>
 * <dl>
 * <dt>処理概要</dt>
 * <dd>固定時刻タイマーから通知を受け、処理を開始するレシーバー</dd>
 * </dl>
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        ChargeActions.Action chargeAction = ChargeActions.Action.fromAction(action);
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        // AutoChargeHelper.handleAction runs for every received action, including ones the switch
        // below ignores, and before any preference is checked.
        AutoChargeHelper.handleAction(context, chargeAction);
        switch (chargeAction) {
        case AC:
            int errNo = (Integer) PreferenceStore.PrefKey.AC_ERROR_NO.getManipulator().get(preferenceStore);
            // Any nonzero error number routes through the dialog, and charging then starts only if
            // the callback reports success.
            if (errNo != 0) {
                AutoChargeDialog.show(context, errNo, new AutoChargeResultCallback(chargeAction));
            } else {
                AlarmReceiver.startAutoCharge(context, chargeAction);
            }
            break;
        case SC:
            if ((Boolean) PreferenceStore.PrefKey.CHARGE_NOTIFICATION_EXECUTE_FLAG.getManipulator().get(preferenceStore)) {
                ChargeNotifier.show(context.getApplicationContext());
            }
            break;
        default:
        }
    }

    public static void startAutoCharge(Context context, ChargeActions.Action action) {
        if (context == null) {
            return;
        }

        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        // Both flags are read fresh on every call, so the dialog path rechecks them after the user
        // answers. The action string is forwarded so the service sees which action triggered it.
        if ((Boolean) PreferenceStore.PrefKey.AUTO_CHARGE_FLAG.getManipulator().get(preferenceStore)
                && !((Boolean) PreferenceStore.PrefKey.AC_SUSPEND_FLAG.getManipulator().get(preferenceStore))) {
            Intent intent = new Intent(context, AutoChargeExecuteService.class);
            intent.setAction(action.actionString);
            context.startService(intent);
        }
    }

    @VisibleForTesting
    static final class AutoChargeResultCallback extends AutoChargeDialog.Callback {
        private final ChargeActions.Action action;

        AutoChargeResultCallback(ChargeActions.Action action) {
            super();
            this.action = action;
        }

        @Override
        public final void onResult(@NonNull Context context, boolean isSuccess) {
            if (isSuccess) {
                startAutoCharge(context, action);
            } else {
                ToastHelper.show(context, context.getString(R.string.toast_str_ac_err_def));
            }
        }
    }
}
