/*
 * Finishes the host activity when the dialog is cancelled; the host must be an
 * RppTransparentActivity or the cast throws.
 */
package app.rpp;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

import app.dialog2.SerializableDialogCancelListener;
import jp.belvevio.edyapp.android.view.rpp.RppTransparentActivity;

public final class FinishOnDismissListener
        implements SerializableDialogCancelListener, Serializable {
    @Override
    public final void onCancel(final FragmentActivity dialog, final DialogInterface dialogInterface) {
        ((RppTransparentActivity) dialog).finish();
    }
}
