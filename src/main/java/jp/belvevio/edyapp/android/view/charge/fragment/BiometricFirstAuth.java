/*
 * Charge auth choice used when biometrics is the resolved type and the view model still flags that
 * no auth type has been selected. It reports biometric auth, the first-time biometric analytics
 * names, and the biometric input tag it shares with the second-step class.
 */
package jp.belvevio.edyapp.android.view.charge.fragment;

public final class BiometricFirstAuth extends ChargeAuthMethod {

    @Override
    public final boolean isBiometricSecondStep() {
        return true;
    }

    @Override
    public final ChargeInputFragment.AuthType getAuthType() {
        return ChargeInputFragment.AuthType.AUTH_TYPE_BIOMETRICS;
    }

    @Override
    public final boolean usesBiometrics() {
        return true;
    }

    @Override
    public final boolean usesPassword() {
        return false;
    }

    @Override
    public final String getScreenName() {
        return "charge_select_biometrics_1st";
    }

    @Override
    public final String getEventName() {
        return "[Android_app]charge:input:first_time:select_biometrics";
    }

    @Override
    public final String getInputTag() {
        return "biometric_auth";
    }
}
