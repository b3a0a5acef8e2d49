package jp.belvevio.edyapp.android.view.charge;

import android.view.View;

/**
 * The point charge's charge button: the charge is confirmed with the password typed on the screen, with the
 * device's lock where that was chosen, or at once when the charge asks for no confirmation.
 */
public final class ChargeButtonClickListener implements View.OnClickListener {
    private final PointCharge charge;

    public ChargeButtonClickListener(PointCharge charge) {
        this.charge = charge;
    }

    @Override
    public void onClick(View v) {
        if (charge.isPasswordRequired()) {
            charge.onChargeConfirmed(PointCharge.getPasswordInput(charge));
        } else if (charge.model.params.pointInfo.rakutenAuthRequired) {
            charge.confirmWithDeviceLock();
        } else {
            charge.onChargeConfirmed(null);
        }
    }
}
