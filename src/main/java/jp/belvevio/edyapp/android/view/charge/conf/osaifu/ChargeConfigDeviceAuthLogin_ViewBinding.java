/*
 * ButterKnife binding for ChargeConfigDeviceAuthLogin. The constructor assigns the checkbox, login
 * button and privacy link fields from the given view, and unbind clears them again.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class ChargeConfigDeviceAuthLogin_ViewBinding implements Unbinder {
    public ChargeConfigDeviceAuthLogin target;

    public ChargeConfigDeviceAuthLogin_ViewBinding(ChargeConfigDeviceAuthLogin chargeConfigDeviceAuthLogin, View view) {
        this.target = chargeConfigDeviceAuthLogin;
        // A required lookup fails, reporting the quoted field name, when no view of that type
        // exists under the id.
        chargeConfigDeviceAuthLogin.agreementCheckBox = Utils.findRequiredViewAsType(view, R.id.dal_cb_agree, "field 'agreementCheckBox'", CheckBox.class);
        chargeConfigDeviceAuthLogin.nextButton = Utils.findRequiredViewAsType(view, R.id.dal_btn_login, "field 'nextButton'", Button.class);
        chargeConfigDeviceAuthLogin.privacyLink = Utils.findRequiredViewAsType(view, R.id.dal_tv_privacy, "field 'privacyLink'", TextView.class);
    }

    @Override
    public void unbind() {
        ChargeConfigDeviceAuthLogin chargeConfigDeviceAuthLogin = this.target;
        if (chargeConfigDeviceAuthLogin != null) {
            // Clearing target first makes a second unbind call reach the IllegalStateException
            // below instead of clearing again.
            this.target = null;
            chargeConfigDeviceAuthLogin.agreementCheckBox = null;
            chargeConfigDeviceAuthLogin.nextButton = null;
            chargeConfigDeviceAuthLogin.privacyLink = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
