package jp.belvevio.edyapp.android.common.fragment.listener;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogButtonClickListener;

/**
 * A dialog button listener written by a screen: told the activity showing the dialog at click
 * time (the params hold no activity), so it can be put in DialogParams.positiveListener /
 * negativeListener.
 */
public interface DialogClickListener extends SerializableDialogButtonClickListener {

    void onClick(FragmentActivity activity, DialogInterface dialog, int which);

    @Override
    default void onButtonClick(final FragmentActivity activity, final DialogInterface dialog, final int which) {
        onClick(activity, dialog, which);
    }
}
