/*
 * Serializable positive-button listener for the "permission needed" dialog. When the activity
 * given at click time is a TopPage, it launches that page's permissionLauncher with
 * POST_NOTIFICATIONS. Any other activity is ignored.
 */
package app.push;

import android.Manifest;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogButtonClickListener;

import jp.belvevio.edyapp.android.view.top.TopPage;

public final class NotificationPermissionDialogListener implements SerializableDialogButtonClickListener {
    //region methods - SerializableDialogButtonClickListener
    @Override
    public final void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
        if (activity instanceof TopPage) {
            TopPage page = (TopPage) activity;
            page.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }
    //endregion
}
