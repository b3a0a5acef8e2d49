/*
 * Sends the user to the top page when a dialog raised from the bank charge screen is dismissed. It
 * does this only if the host passed in is a BankCharge activity; for any other host the dismissal
 * does nothing.
 */
package app.charge.callback;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogDismissListener;
import toppage.TopPageParams;

import java.io.Serializable;

import jp.belvevio.edyapp.android.view.charge.BankCharge;
import jp.belvevio.edyapp.android.view.top.TopPage;

/**
 * Dialog dismiss listener to return to top page on dialog dismiss that appear from
 * bank charge.<br/>
 */
public final class BankChargeReturnDialogAction implements SerializableDialogDismissListener, Serializable {

    // //////////////////////////////////////////////////////////////////////
    // overrides of SerializableDialogDismissListener
    // //////////////////////////////////////////////////////////////////////

    @Override
    public void onDismiss(final FragmentActivity fragment, final DialogInterface dialogInterface) {
        BankCharge bankCharge = null;
        // The instanceof check keeps a different host activity from reaching startTopPage.
        if (fragment instanceof BankCharge) {
            bankCharge = (BankCharge) fragment;
        }
        if (bankCharge != null) {
            // A fresh, empty request is passed along with the false flag. The BankCharge activity
            // itself is not finished here.
            TopPage.startTopPage(bankCharge, new TopPageParams.Request(), false);
        }
    }

}
