package dialoglistener;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogButtonClickListener;

/** A dialog button listener told the activity showing the dialog (for DialogParams' button listeners). */
public interface DialogButtonListener extends SerializableDialogButtonClickListener {

    void onButtonClicked(FragmentActivity activity, DialogInterface dialog);

    @Override
    default void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
        onButtonClicked(activity, dialog);
    }
}
