package dialoglistener;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogDismissListener;

/** A dialog's dismiss listener that is told the screen and the dialog. */
public interface DialogDismissListener extends SerializableDialogDismissListener {

    void onDismiss(FragmentActivity activity, DialogInterface dialog);
}
