/*
 * Handles the dialog's positive button: it calls the positiveListener from DialogParams with the
 * activity, the dialog and the button id, then finishes the activity when finishOnConfirm is set.
 */
package app.dialog;

import app.dialog2.SerializableDialogButtonClickListener;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import params.DialogParams;

public final class PositiveClickListener implements DialogInterface.OnClickListener {
    public final DialogParams info;
    public final FragmentActivity activity;

    public PositiveClickListener(final FragmentActivity activity,
                                    final DialogParams info) {
        this.info = info;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog,
                              final int which) {
        final SerializableDialogButtonClickListener listener = info.positiveListener;

        if (
            null != listener
            ) {
            listener.onButtonClick(activity, dialog, which);
        }
        // This is checked after the listener call, so the callback runs before finish is
        // requested; a null activity skips finishing.
        if (info.finishOnConfirm && activity != null) {
            activity.finish();
        }
    }
}
