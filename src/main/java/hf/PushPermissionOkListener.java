package hf;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogButtonClickListener;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirmNew;

/** The OK button of the notification-permission explanation: the system asks for the permission. */
public final class PushPermissionOkListener implements SerializableDialogButtonClickListener {
    @Override
    public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
        ((ChargeConfigInfoConfirmNew) activity).permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
    }
}
