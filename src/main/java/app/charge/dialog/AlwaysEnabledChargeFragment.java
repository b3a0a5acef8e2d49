/*
 * Variant of ChargeAuthMethod whose isBiometricSecondStep override always returns true.
 */
package app.charge.dialog;

import jp.belvevio.edyapp.android.view.charge.fragment.ChargeAuthMethod;

public final class AlwaysEnabledChargeFragment extends ChargeAuthMethod {
    @Override
    public final boolean isBiometricSecondStep() {
        return true;
    }
}
