package dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.belvevio.edyapp.R;

/**
 * The dialog the charge-auth selection screen shows when the device (biometric) option is tapped:
 * keep the current (device) setting, cancel, or close it with back. The hosting activity gets the
 * choice through AuthTypeDialogListener.
 */
public class AuthTypeDialogFragment extends DialogFragment {

    /** Told which way the dialog was left; implemented by the hosting activity. */
    public interface AuthTypeDialogListener {
        /** The dialog was closed without a choice (back or a tap outside). */
        void onClose();

        /** 「現状維持」: the device setting is kept. */
        void onKeepCurrent();

        /** 「キャンセル」 was chosen. */
        void onCancel();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.auth_type_dialog_message)
                .setPositiveButton(R.string.auth_type_dialog_keep, (dialog, which) -> {
                    AuthTypeDialogListener listener = listener();
                    if (listener != null) listener.onKeepCurrent();
                })
                .setNegativeButton(R.string.auth_type_dialog_cancel, (dialog, which) -> {
                    AuthTypeDialogListener listener = listener();
                    if (listener != null) listener.onCancel();
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        AuthTypeDialogListener listener = listener();
        if (listener != null) listener.onClose();
    }

    private AuthTypeDialogListener listener() {
        return getActivity() instanceof AuthTypeDialogListener ? (AuthTypeDialogListener) getActivity() : null;
    }
}
