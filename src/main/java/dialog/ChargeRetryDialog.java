package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import chargeerror.ChargeErrorInfo;
import jp.belvevio.edyapp.R;

/**
 * Tells the member that the card's balance after a point-charge step could not be known: retrying hands
 * the error to the screen (Listener.handleChargeError), going back tells the screen (onReturn).
 */
public final class ChargeRetryDialog extends DialogFragment {

    private static final String TAG = "ChargeRetryDialog";

    /** The screen the dialog reports to. */
    public interface Listener {
        void handleChargeError(ChargeErrorInfo errorResult);

        void onReturn();

        void showMessage(String message);
    }

    /** Shows the dialog for the card edyNo (retryable: with the retry button). */
    public static void show(FragmentManager manager, boolean cancelable, boolean retryable, String edyNo) {
        ChargeRetryDialog dialog = new ChargeRetryDialog();
        Bundle args = new Bundle();
        args.putBoolean("retryable", retryable);
        args.putString("edyNo", edyNo);
        dialog.setArguments(args);
        dialog.setCancelable(cancelable);
        dialog.show(manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Listener listener = (Listener) requireActivity();
        final String edyNo = requireArguments().getString("edyNo");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.point_charge_balance_unknown)
                .setNegativeButton(R.string.btn_back_to_top, (d, which) -> listener.onReturn());
        if (requireArguments().getBoolean("retryable")) {
            builder.setPositiveButton(R.string.btn_retry,
                    (d, which) -> listener.handleChargeError(new ChargeErrorInfo(-1, edyNo, null)));
        }
        return builder.create();
    }
}
