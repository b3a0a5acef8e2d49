/*
 * Negative dialog action that casts its host activity to NotificationSetting and unchecks the push
 * switch. A host of any other type fails with ClassCastException.
 */
package app.settings.ui;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogAction;

import jp.belvevio.edyapp.android.view.setting.NotificationSetting;

public final class DismissDialogNegativeListener implements SerializableDialogAction {

    @Override
    public final void onAction(FragmentActivity host, DialogInterface dialogInterface) {
        NotificationSetting.uncheckPushSwitch((NotificationSetting) host);
    }
}
