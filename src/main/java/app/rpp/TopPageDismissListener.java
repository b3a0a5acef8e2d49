/*
 * When a dialog shown over RppUpDownInput is dismissed, opens the top page with default transition
 * parameters and the flag false. Other hosts get nothing.
 */
package app.rpp;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

import app.dialog2.SerializableDialogDismissListener;
import toppage.TopPageParams;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;
import jp.belvevio.edyapp.android.view.top.TopPage;

public final class TopPageDismissListener
        implements SerializableDialogDismissListener, Serializable {
    @Override
    public final void onDismiss(final FragmentActivity dialog, final DialogInterface dialogInterface) {
        RppUpDownInput input =
                dialog instanceof RppUpDownInput
                        ? (RppUpDownInput) dialog
                        : null;

        if (input != null) {
            TopPageParams.TopPageTransition topPageParams =
                    new TopPageParams.TopPageTransition();

            TopPage.startTopPage(input, topPageParams, false);
        }
    }
}
