/*
 * Handles a dialog button press on the ID charge screen. It records password authentication in the
 * auto-charge settings. Then, if the host is a RakutenIdCharge, it cancels the charge on that
 * activity's charge input fragment.
 */
package app.charge.callback;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.charge.AutoChargeSettings;
import app.dialog2.SerializableDialogButtonClickListener;

import java.io.Serializable;

import jp.belvevio.edyapp.android.view.charge.RakutenIdCharge;
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment;

/**
 * Dialog button click listener for the ID charge screen.<br/>
 */
public final class IdChargeDialogAction implements SerializableDialogButtonClickListener, Serializable {

    // //////////////////////////////////////////////////////////////////////
    // overrides of SerializableDialogButtonClickListener
    // //////////////////////////////////////////////////////////////////////

    @Override
    public void onButtonClick(final FragmentActivity fragment, final DialogInterface dialog, final int which) {
        // This call runs for any host, before the type check, so it applies even when no cancel
        // follows.
        AutoChargeSettings.setPasswordAuth(fragment);
        RakutenIdCharge activity = null;
        // Any other host type leaves activity null, and the cancel is skipped.
        if (fragment instanceof RakutenIdCharge) {
            activity = (RakutenIdCharge) fragment;
        }
        if (activity != null) {
            // The fragment is located through the support fragment manager, as in the card ID
            // flow.
            final ChargeInputFragment chargeInputFragment = ChargeInputFragment.find(activity.getSupportFragmentManager());
            chargeInputFragment.onChargeCancel();
        }
    }

}
