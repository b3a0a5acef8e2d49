/*
 * Dialog action that calls chargeByType on the auto-charge settings screen hosting the dialog; the
 * dialog argument is ignored.
 */
package app.autocharge2;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogAction;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting;
import reflect.signature.Invocation;

public final class SettingDismissDialogListener implements SerializableDialogAction {
    @Override  // SerializableDialogAction
    public final void onAction(FragmentActivity fragment, DialogInterface dialog) {
        // Only that screen can host the dialog; any other FragmentActivity fails this cast with
        // ClassCastException.
        AutoChargeSetting setting = (AutoChargeSetting)fragment;
        // Reads the screen's static join point, which initialises its class
        Invocation.InvocationTarget joinPoint = AutoChargeSetting.joinPoint;
        setting.chargeByType();
    }
}
