/*
 * Sends the user to the top page when a dialog raised from the point charge web view is dismissed.
 * It acts only if the host activity is a PointChargeCustomWebView; otherwise the dismissal has no
 * effect.
 */
package app.charge.callback;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogDismissListener;
import toppage.TopPageParams;

import java.io.Serializable;

import jp.belvevio.edyapp.android.view.charge.PointChargeCustomWebView;
import jp.belvevio.edyapp.android.view.top.TopPage;

/**
 * Dialog dismiss listener to return to top page on dialog dismiss that appear from
 * point charge web view.<br/>
 */
public final class PointChargeReturnDialogAction implements SerializableDialogDismissListener, Serializable {

    // //////////////////////////////////////////////////////////////////////
    // overrides of SerializableDialogDismissListener
    // //////////////////////////////////////////////////////////////////////

    @Override
    public void onDismiss(final FragmentActivity fragment, final DialogInterface dialogInterface) {
        PointChargeCustomWebView pointChargeWebView = null;
        // The instanceof check stops other host activities from reaching startTopPage.
        if (fragment instanceof PointChargeCustomWebView) {
            pointChargeWebView = (PointChargeCustomWebView) fragment;
        }
        if (pointChargeWebView != null) {
            // A new, empty request and the false flag are passed. The web view activity is left
            // running here.
            TopPage.startTopPage(pointChargeWebView, new TopPageParams.Request(), false);
        }
    }

}
