package app.settings.ui;

import android.content.DialogInterface;

import androidx.fragment.app.p_2;

import app.dialog2.SerializableDialogAction;

import jp.belvevio.edyapp.android.view.setting.NotificationSetting;

public final class DismissDialogNegativeListener implements SerializableDialogAction {

    @Override
    public final void onAction(p_2 host, DialogInterface dialogInterface) {
        // Host must be a NotificationSetting; otherwise the cast throws ClassCastException.
        NotificationSetting.uncheckPushSwitch((NotificationSetting) host);
    }
}
