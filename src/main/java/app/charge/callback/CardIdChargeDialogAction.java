/*
 * Handles a dialog button press on the card ID charge screen. It records password authentication
 * in the auto-charge settings. Then, if the host is a CardRakutenIdCharge, it cancels the charge
 * on that activity's charge input fragment.
 */
package app.charge.callback;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.charge.AutoChargeSettings;
import app.dialog2.SerializableDialogButtonClickListener;

import java.io.Serializable;

import jp.belvevio.edyapp.android.view.charge.CardRakutenIdCharge;
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment;

/**
 * Dialog button click listener for the card ID charge screen.<br/>
 */
public final class CardIdChargeDialogAction implements SerializableDialogButtonClickListener, Serializable {

    // //////////////////////////////////////////////////////////////////////
    // overrides of SerializableDialogButtonClickListener
    // //////////////////////////////////////////////////////////////////////

    @Override
    public void onButtonClick(final FragmentActivity fragment, final DialogInterface dialogInterface, final int which) {
        // This runs for every host, before the type check.
        AutoChargeSettings.setPasswordAuth(fragment);
        CardRakutenIdCharge activity = null;
        // Hosts of any other type leave activity null, so no cancel is attempted.
        if (fragment instanceof CardRakutenIdCharge) {
            activity = (CardRakutenIdCharge) fragment;
        }
        if (activity != null) {
            // The fragment is found through the support fragment manager here, whereas the bank
            // charge flow uses its own charge fragment manager.
            final ChargeInputFragment chargeInputFragment = ChargeInputFragment.find(activity.getSupportFragmentManager());
            chargeInputFragment.onChargeCancel();
        }
    }

}
