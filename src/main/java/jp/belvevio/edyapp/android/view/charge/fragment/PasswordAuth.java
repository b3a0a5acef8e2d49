/*
 * Charge auth choice when the resolved type is password: it reports password auth and its own
 * event name, and keeps the base screen name and input tag for password entry. It also overrides
 * isBiometricSecondStep to return true.
 */
package jp.belvevio.edyapp.android.view.charge.fragment;

public final class PasswordAuth extends ChargeAuthMethod {

    @Override
    public final boolean isBiometricSecondStep() {
        return true;
    }

    @Override
    public final ChargeInputFragment.AuthType getAuthType() {
        return ChargeInputFragment.AuthType.AUTH_TYPE_PASSWORD;
    }

    @Override
    public final String getEventName() {
        return "[Android_app]charge:input:select_pw";
    }
}
