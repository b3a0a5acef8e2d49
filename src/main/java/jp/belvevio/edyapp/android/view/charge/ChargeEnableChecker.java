package jp.belvevio.edyapp.android.view.charge;

import java.lang.ref.WeakReference;

import validation.InputValidatorListener;

/** Whether the point charge may be sent besides its input: a charge that asks for confirmation needs its method chosen. */
public final class ChargeEnableChecker implements InputValidatorListener {
    private final WeakReference<PointCharge> chargeRef;

    public ChargeEnableChecker(PointCharge charge) {
        this.chargeRef = new WeakReference<>(charge);
    }

    @Override
    public boolean check(boolean showError) {
        PointCharge charge = chargeRef.get();
        return charge != null && (!charge.model.params.pointInfo.rakutenAuthRequired
                || charge.model.authType != ChargeAuthTypeSelectActivity.AuthType.AUTH_TYPE_NONE);
    }
}
