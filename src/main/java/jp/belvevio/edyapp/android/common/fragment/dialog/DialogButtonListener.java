package jp.belvevio.edyapp.android.common.fragment.dialog;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogButtonClickListener;

/** A dialog button listener told the activity showing the dialog and the button (for DialogParams' listeners). */
public interface DialogButtonListener extends SerializableDialogButtonClickListener {

    void onDialogButtonClick(FragmentActivity activity, DialogInterface dialog, int which);

    @Override
    default void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
        onDialogButtonClick(activity, dialog, which);
    }
}
