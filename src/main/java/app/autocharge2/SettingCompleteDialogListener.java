/*
 * Dialog button handler that continues the auto-charge flow by calling chargeByType on the host,
 * whichever button triggered it.
 */
package app.autocharge2;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogButtonClickListener;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting;
import reflect.signature.Invocation;

public final class SettingCompleteDialogListener implements SerializableDialogButtonClickListener {
    @Override  // SerializableDialogButtonClickListener
    public final void onButtonClick(FragmentActivity fragment, DialogInterface dialog, int which) {
        // Assumes the dialog was shown from the auto-charge settings screen; another host makes
        // this cast throw ClassCastException.
        AutoChargeSetting setting = (AutoChargeSetting)fragment;
        // Reads the screen's static join point, which initialises its class
        Invocation.InvocationTarget joinPoint = AutoChargeSetting.joinPoint;
        setting.chargeByType();
    }
}
