package ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogButtonClickListener;

/**
 * "Go to settings" button of the notification-permission rationale dialog: opens the system
 * notification settings of this app, where the user can allow notifications after refusing them.
 */
public final class PermissionRationaleListener implements SerializableDialogButtonClickListener {

    @Override
    public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }
}
