/*
 * Charge auth choice for biometrics once an auth type has been selected; it keeps the base
 * usesBiometrics, usesPassword and isBiometricSecondStep, which test for this class and so report
 * biometric use and no password.
 */
package jp.belvevio.edyapp.android.view.charge.fragment;

public final class BiometricSecondAuth extends ChargeAuthMethod {

    @Override
    public final ChargeInputFragment.AuthType getAuthType() {
        return ChargeInputFragment.AuthType.AUTH_TYPE_BIOMETRICS;
    }

    @Override
    public final String getScreenName() {
        return "charge_select_biometrics_2nd";
    }

    @Override
    public final String getEventName() {
        return "[Android_app]charge:input:select_biometrics";
    }

    @Override
    public final String getInputTag() {
        return "biometric_auth";
    }
}
