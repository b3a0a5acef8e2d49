/*
 * Positive button handler that casts the host to NotificationSetting and unchecks the push switch,
 * whichever button is pressed. A host of another type throws ClassCastException.
 */
package app.settings.ui;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogButtonClickListener;

import jp.belvevio.edyapp.android.view.setting.NotificationSetting;

public final class DismissDialogPositiveListener implements SerializableDialogButtonClickListener {

    @Override
    public final void onButtonClick(FragmentActivity host, DialogInterface dialogInterface, int which) {
        NotificationSetting.uncheckPushSwitch((NotificationSetting) host);
    }
}
