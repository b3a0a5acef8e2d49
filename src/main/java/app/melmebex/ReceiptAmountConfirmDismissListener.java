/*
 * Dismiss callback that resubmits through the view model of the ReceiptAmountConfirm screen its
 * dialog closed over, the same submit call ReceiptAmountConfirmClickListener makes.
 */
package app.melmebex;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogDismissListener;
import java.io.Serializable;

import jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountConfirm;

public final class ReceiptAmountConfirmDismissListener implements SerializableDialogDismissListener, Serializable {
    @Override
    public final void onDismiss(FragmentActivity activity, DialogInterface dialogInterface) {
        // Keeps no state, so a restored copy still works; over any other activity type nothing
        // happens.
        ReceiptAmountConfirm receiptAmountConfirm = activity instanceof ReceiptAmountConfirm ? (ReceiptAmountConfirm) activity : null;
        if (receiptAmountConfirm != null) {
            receiptAmountConfirm.viewModel.submit(receiptAmountConfirm);
        }
    }
}
