/*
 * Handles a dialog button press on the bank charge screen. It records password authentication in
 * the auto-charge settings. Then, if the host activity is a BankCharge, it finds that activity's
 * charge input fragment and cancels the pending charge there.
 */
package app.charge.callback;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.charge.AutoChargeSettings;
import app.dialog2.SerializableDialogButtonClickListener;

import java.io.Serializable;

import jp.belvevio.edyapp.android.view.charge.BankCharge;
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment;

/**
 * Dialog button click listener for bank charge.<br/>
 * <p/>
 * safe to put an instance of this class to arguments of the dialog builder.<br/>
 */
public final class BankChargeCompleteAction implements SerializableDialogButtonClickListener, Serializable {

    // //////////////////////////////////////////////////////////////////////
    // overrides of SerializableDialogButtonClickListener
    // //////////////////////////////////////////////////////////////////////

    @Override
    public void onButtonClick(final FragmentActivity fragment, final DialogInterface dialog, final int which) {
        // This runs for any host activity, before the type check, so the setting is applied even
        // when no cancel follows.
        AutoChargeSettings.setPasswordAuth(fragment);
        BankCharge activity = null;
        // Any host other than BankCharge leaves activity null, and the cancel step is skipped.
        if (fragment instanceof BankCharge) {
            activity = (BankCharge) fragment;
        }
        if (activity != null) {
            // The fragment is looked up through BankCharge's own charge fragment manager, not the
            // support fragment manager.
            final ChargeInputFragment chargeInputFragment = ChargeInputFragment.find(activity.getChargeFragmentManager());
            chargeInputFragment.onChargeCancel();
        }
    }

}
