/*
 * ButterKnife binding for ChargeConfigDeviceAuthentication. It assigns the terms link and the
 * switch from the given view; unbind nulls them and throws IllegalStateException if called a
 * second time.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class ChargeConfigDeviceAuthentication_ViewBinding implements Unbinder {
    public ChargeConfigDeviceAuthentication target;

    public ChargeConfigDeviceAuthentication_ViewBinding(ChargeConfigDeviceAuthentication chargeConfigDeviceAuthentication, View view) {
        this.target = chargeConfigDeviceAuthentication;
        chargeConfigDeviceAuthentication.edyDeviceAuthTermsLink = Utils.findRequiredViewAsType(view, R.id.charge_config_device_auth_terms_link, "field 'edyDeviceAuthTermsLink'", TextView.class);
        // The switch is bound as CompoundButton, so any checkable widget with this id in the
        // layout passes the type check.
        chargeConfigDeviceAuthentication.toggleDeviceAuthSwitch = Utils.findRequiredViewAsType(view, R.id.config_device_auth_swith, "field 'toggleDeviceAuthSwitch'", CompoundButton.class);
    }

    @Override
    public void unbind() {
        ChargeConfigDeviceAuthentication chargeConfigDeviceAuthentication = this.target;
        if (chargeConfigDeviceAuthentication != null) {
            // target is nulled before the fields, so a repeated unbind falls through to the
            // exception.
            this.target = null;
            chargeConfigDeviceAuthentication.edyDeviceAuthTermsLink = null;
            chargeConfigDeviceAuthentication.toggleDeviceAuthSwitch = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
