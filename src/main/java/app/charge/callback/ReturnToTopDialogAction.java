/*
 * Opens the top page when a dialog is dismissed, but only when the host activity is a
 * CardRakutenIdCharge. Dismissals in any other activity do nothing.
 */
package app.charge.callback;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogDismissListener;
import toppage.TopPageParams;

import java.io.Serializable;

import jp.belvevio.edyapp.android.view.charge.CardRakutenIdCharge;
import jp.belvevio.edyapp.android.view.top.TopPage;

/**
 * Dialog dismiss listener to return to top page on dialog dismiss.
 */
public final class ReturnToTopDialogAction implements SerializableDialogDismissListener, Serializable {

    // //////////////////////////////////////////////////////////////////////
    // overrides of SerializableDialogDismissListener
    // //////////////////////////////////////////////////////////////////////

    @Override
    public void onDismiss(final FragmentActivity fragment,
            final DialogInterface dialog) {

        CardRakutenIdCharge activity = null;
        // Only this activity type passes the check, whatever screen showed the dialog.
        if (fragment instanceof CardRakutenIdCharge) {
            activity = (CardRakutenIdCharge) fragment;
        }
        if (activity != null) {
            // A fresh request is used, and the CardRakutenIdCharge activity is not finished.
            TopPage.startTopPage(activity, new TopPageParams.Request(), false);
        }
    }

}
