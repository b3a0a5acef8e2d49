/*
 * Dismiss callback that, when its dialog closes over a ReceiptAmountConfirm screen, starts the top
 * page with a new TopPageTransition and a false flag.
 */
package app.melmebex;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogDismissListener;
import toppage.TopPageParams;
import java.io.Serializable;

import jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountConfirm;
import jp.belvevio.edyapp.android.view.top.TopPage;

public final class ReceiptAmountConfirmDialogListener implements SerializableDialogDismissListener, Serializable {
    @Override
    public final void onDismiss(FragmentActivity activity, DialogInterface dialogInterface) {
        // Keeps no screen reference, so it carries no state when serialized; over any other
        // activity type the dismiss does nothing.
        ReceiptAmountConfirm receiptAmountConfirm = activity instanceof ReceiptAmountConfirm ? (ReceiptAmountConfirm) activity : null;
        if (receiptAmountConfirm != null) {
            TopPage.startTopPage(receiptAmountConfirm, new TopPageParams.TopPageTransition(), false);
        }
    }
}
