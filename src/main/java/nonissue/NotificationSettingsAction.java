package nonissue;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogAction;
import app.dialog2.SerializableDialogButtonClickListener;

/**
 * Positive button of the notification-permission dialog on NonIssueTop: opens the app's
 * notification settings, where the user can allow notifications.
 */
public final class NotificationSettingsAction implements SerializableDialogAction, SerializableDialogButtonClickListener {

    private static final long serialVersionUID = 1L;

    /** As the dialog's positive button: opens the settings like {@link #onAction}. */
    @Override
    public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int buttonId) {
        onAction(activity, dialog);
    }

    @Override
    public void onAction(FragmentActivity activity, DialogInterface dialog) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }
}
