/*
 * Returns the user to the top page when a dialog raised from the cash charge web view is
 * dismissed. It acts only when the host activity is an EdyToCashChargeCustomWebView; for other
 * hosts the dismissal is ignored.
 */
package app.charge.callback;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogDismissListener;
import toppage.TopPageParams;

import java.io.Serializable;

import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeCustomWebView;
import jp.belvevio.edyapp.android.view.top.TopPage;

/**
 * Dialog dismiss listener to return to top page on dialog dismiss that appear from
 * cash charge web view.<br/>
 */
public final class CashChargeWebViewReturnDialogAction implements SerializableDialogDismissListener, Serializable {

    // //////////////////////////////////////////////////////////////////////
    // overrides of SerializableDialogDismissListener
    // //////////////////////////////////////////////////////////////////////

    @Override
    public void onDismiss(final FragmentActivity fragment,
            final DialogInterface dialogInterface) {
        EdyToCashChargeCustomWebView cashChargeWebView = null;
        // The type check keeps a different host activity from reaching startTopPage.
        if (fragment instanceof EdyToCashChargeCustomWebView) {
            cashChargeWebView = (EdyToCashChargeCustomWebView) fragment;
        }
        if (cashChargeWebView != null) {
            // A fresh, empty request is passed with the false flag. The web view activity is not
            // finished here.
            TopPage.startTopPage(cashChargeWebView, new TopPageParams.Request(), false);
        }
    }

}
