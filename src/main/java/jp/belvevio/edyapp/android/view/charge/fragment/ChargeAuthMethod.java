/*
 * Base of the charge auth strategies: create picks a subclass from the activity type and the
 * resolved auth type, and callers then read the auth type, analytics screen and event names and
 * input tag from it. The defaults describe password entry, and the instanceof checks make the
 * unoverridden flags depend on whether the instance is a BiometricSecondAuth.
 */
package jp.belvevio.edyapp.android.view.charge.fragment;

import androidx.fragment.app.FragmentActivity;
import jp.belvevio.edyapp.android.view.charge.CreditCardCharge;

import app.charge.dialog.AlwaysEnabledChargeFragment;
import app.charge.dialog.DefaultChargeFragment;


import app.charge.AutoChargeSettings;
import app.charge.ChargeAuthResolver;

public abstract class ChargeAuthMethod {

    /**
     * A credit card charge activity always gets the same fixed class without resolving an auth
     * type; otherwise the type resolved from the parameter's authKey decides, and any type other
     * than biometrics or password falls to the default class.
     */
    public static final ChargeAuthMethod create(FragmentActivity activity, ChargeInputViewModel viewModel) {
        ChargeAuthMethod authMethod;
        if (activity instanceof CreditCardCharge) {
            authMethod = new AlwaysEnabledChargeFragment();
        } else {
            AutoChargeSettings.AuthType type = ChargeAuthResolver.INSTANCE.resolveChargeAuthType(activity, viewModel.parameter.authKey);
            switch (type) {
                case BIOMETRICS:
                    {
                        // The flag is a Boolean that may be unset: null or false means a type was
                        // already chosen and gives the second-step class, and only true gives the
                        // first-time class.
                        Boolean firstTime = viewModel.getAuthTypeNotSelected().getValue();
                        authMethod = firstTime == null || !firstTime.booleanValue() ? new BiometricSecondAuth() : new BiometricFirstAuth();
                        break;
                    }
                case PASSWORD:
                    authMethod = new PasswordAuth();
                    break;
                default:
                    authMethod = new DefaultChargeFragment();
                    break;
            }
        }
        return authMethod;
    }

    /**
     * Subclasses that don't override this get true only if they are BiometricSecondAuth.
     */
    public boolean isBiometricSecondStep() {
        return this instanceof BiometricSecondAuth;
    }

    public ChargeInputFragment.AuthType getAuthType() {
        return ChargeInputFragment.AuthType.AUTH_TYPE_NONE;
    }

    public String getScreenName() {
        return "charge_select_pw";
    }

    public String getEventName() {
        return "[Android_app]charge:input:first_time";
    }

    public String getInputTag() {
        return "input_pw";
    }

    public boolean usesBiometrics() {
        return this instanceof BiometricSecondAuth;
    }

    /**
     * Exact complement of usesBiometrics for classes that override neither, so exactly one of the
     * two is true for them.
     */
    public boolean usesPassword() {
        return !(this instanceof BiometricSecondAuth);
    }
}
