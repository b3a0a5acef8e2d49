/*
 * Reacts to the confirm button of the dialog shown before a bank charge. It disables the charge
 * button on the input fragment, then asks the BankCharge activity to start the charge.
 */
package app.charge.callback;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogButtonClickListener;

import jp.belvevio.edyapp.android.view.charge.BankCharge;
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment;

/**
 * On-click listener for confirmation in a dialog that comes before executing
 * charging.<br/>
 */
public final class BankChargeConfirmAction implements SerializableDialogButtonClickListener {

    // //////////////////////////////////////////////////////////////////////
    // overrides of SerializableDialogButtonClickListener
    // //////////////////////////////////////////////////////////////////////

    @Override
    public void onButtonClick(final FragmentActivity fragment,
            final DialogInterface dialog, final int which) {
        // The host must be a BankCharge. Any other activity makes this cast throw
        // ClassCastException.
        final BankCharge activity = (BankCharge) fragment;

        final ChargeInputFragment chargeInputFragment = ChargeInputFragment.find(activity.getChargeFragmentManager());
        // The button is disabled before startCharge is called, so it is already inactive when the
        // charge begins.
        chargeInputFragment.updateChargeButton(false);     // ボタンを非活性化
        activity.startCharge();
    }

}
