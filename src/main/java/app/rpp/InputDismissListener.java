/*
 * On dialog dismissal, tells the RppUpDownInput screen's view model that the dialog closed,
 * passing the screen along.
 */
package app.rpp;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

import app.dialog2.SerializableDialogDismissListener;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;

public final class InputDismissListener
        implements SerializableDialogDismissListener, Serializable {
    @Override
    public final void onDismiss(final FragmentActivity dialog, final DialogInterface dialogInterface) {
        // Any other host activity gets no call.
        RppUpDownInput input =
                dialog instanceof RppUpDownInput
                        ? (RppUpDownInput) dialog
                        : null;

        if (input != null) {
            input.viewModel.onDialogDismissed(input);
        }
    }
}
