package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogAction;

/**
 * Cancel (back or a touch outside) of the "device auth not set" alert: nothing was set, so the
 * switch goes back off.
 */
final class GoToSettingsListener implements SerializableDialogAction {
    private static final long serialVersionUID = 1L;

    GoToSettingsListener(ChargeConfigDeviceAuthentication activity) {
    }

    @Override
    public void onAction(FragmentActivity fragment, DialogInterface dialog) {
        if (fragment instanceof ChargeConfigDeviceAuthentication) {
            ((ChargeConfigDeviceAuthentication) fragment).resetToggle();
        }
    }
}
