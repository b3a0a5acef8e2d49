/*
 * Forwards a dialog button tap to the serializable click listener carried in the dialog
 * parameters, along with the activity captured at construction and the tapped button; a tap does
 * nothing when no listener is set.
 */
package app.dialog;

import params.ConfirmDialogParams;
import params.DialogParams;
import app.dialog2.SerializableDialogButtonClickListener;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

/**
 * ダイアログ用のボタンタップリスナ
 */
public final class ButtonClickListener implements DialogInterface.OnClickListener {

    public final DialogParams info;
    public final FragmentActivity activity;

    public ButtonClickListener(FragmentActivity activity, ConfirmDialogParams info) {
        this.info = info;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The listener is read when the tap happens, not at construction, so whatever info holds
        // at that moment is used.
        SerializableDialogButtonClickListener listener = info.clickListener;

        if (listener != null) {
            listener.onButtonClick(activity, dialog, which);
        }
    }
}
