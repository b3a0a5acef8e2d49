/*
 * Serializable button listener that showPermissionDialog attaches as the settings action when the
 * OS asks for a permission rationale.
 */
package app.push;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogButtonClickListener;

final class NotificationRationaleDialogListener implements SerializableDialogButtonClickListener {

    //region methods - SerializableDialogButtonClickListener
    @Override
    public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
    }
    //endregion
}
