package dialogevent;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogButtonClickListener;

/** A dialog button's listener that is told the screen and the dialog only. */
public interface DialogListener extends SerializableDialogButtonClickListener {

    void onDialogButtonClicked(FragmentActivity fragment, DialogInterface dialog);

    @Override
    default void onButtonClick(FragmentActivity fragment, DialogInterface dialog, int buttonId) {
        onDialogButtonClicked(fragment, dialog);
    }
}
