package app.common;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogButtonClickListener;

/**
 * Dialog button listeners shared by several screens.
 */
public final class DialogListeners {

    private DialogListeners() {
    }

    /**
     * A button that only closes its dialog; the screen stays as it is.
     */
    public static final class CloseDialogListener implements SerializableDialogButtonClickListener {
        @Override
        public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
