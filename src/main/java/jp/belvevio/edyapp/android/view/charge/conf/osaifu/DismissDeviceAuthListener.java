package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogButtonClickListener;

/**
 * Positive button ("設定する") of the "device auth not set" alert: the switch goes back off (device
 * auth cannot be used yet) and the system's security settings open, where the screen lock is set.
 * The activity is taken from the dialog's callback, so the listener stays serializable.
 */
final class DismissDeviceAuthListener implements SerializableDialogButtonClickListener {
    private static final long serialVersionUID = 1L;

    DismissDeviceAuthListener(ChargeConfigDeviceAuthentication activity) {
    }

    @Override
    public void onButtonClick(FragmentActivity fragment, DialogInterface dialog, int buttonId) {
        if (fragment instanceof ChargeConfigDeviceAuthentication) {
            ((ChargeConfigDeviceAuthentication) fragment).resetToggle();
        }
        if (fragment != null) {
            fragment.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
        }
    }
}
