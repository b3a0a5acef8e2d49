package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogButtonClickListener;

/**
 * Negative button ("設定しない") of the "device auth not set" alert: the switch goes back off.
 */
final class CloseDeviceAuthListener implements SerializableDialogButtonClickListener {
    private static final long serialVersionUID = 1L;

    CloseDeviceAuthListener(ChargeConfigDeviceAuthentication activity) {
    }

    @Override
    public void onButtonClick(FragmentActivity fragment, DialogInterface dialog, int buttonId) {
        if (fragment instanceof ChargeConfigDeviceAuthentication) {
            ((ChargeConfigDeviceAuthentication) fragment).resetToggle();
        }
    }
}
