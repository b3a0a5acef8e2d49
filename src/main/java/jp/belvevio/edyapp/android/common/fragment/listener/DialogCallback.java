package jp.belvevio.edyapp.android.common.fragment.listener;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogDismissListener;

/**
 * Told when a dialog has closed, with the activity showing it; can be put in
 * DialogParams.dismissListener.
 */
public interface DialogCallback extends SerializableDialogDismissListener {

    void onDialogResult(FragmentActivity activity, DialogInterface dialog);

    @Override
    default void onDismiss(final FragmentActivity activity, final DialogInterface dialog) {
        onDialogResult(activity, dialog);
    }
}
