package dialoglistener;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogDismissListener;

/** A dialog's dismiss listener told the activity showing the dialog (for DialogParams.dismissListener). */
public interface ActivityDialogListener extends SerializableDialogDismissListener {

    void onDismiss(FragmentActivity activity);

    @Override
    default void onDismiss(FragmentActivity activity, DialogInterface dialog) {
        onDismiss(activity);
    }
}
