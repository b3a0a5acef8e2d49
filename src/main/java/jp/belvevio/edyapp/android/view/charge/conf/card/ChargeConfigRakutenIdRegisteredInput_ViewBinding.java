/*
 * Assigns the four views this screen uses to its public fields from a given root view, and clears
 * them again on unbind. Each lookup is required: a missing id or a view of another type makes
 * findRequiredViewAsType fail, so the layout must hold all four.
 */
package jp.belvevio.edyapp.android.view.charge.conf.card;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class ChargeConfigRakutenIdRegisteredInput_ViewBinding implements Unbinder {
    public ChargeConfigRakutenIdRegisteredInput target;

    public ChargeConfigRakutenIdRegisteredInput_ViewBinding(ChargeConfigRakutenIdRegisteredInput chargeConfigRakutenIdRegisteredInput, View view) {
        this.target = chargeConfigRakutenIdRegisteredInput;
        chargeConfigRakutenIdRegisteredInput.nextButton = Utils.findRequiredViewAsType(view, R.id.next_btn, "field 'nextButton'", Button.class);
        chargeConfigRakutenIdRegisteredInput.otherIdLink = Utils.findRequiredViewAsType(view, R.id.other_id_link, "field 'otherIdLink'", TextView.class);
        chargeConfigRakutenIdRegisteredInput.chargeTermsLink = Utils.findRequiredViewAsType(view, R.id.terms_link, "field 'chargeTermsLink'", TextView.class);
        chargeConfigRakutenIdRegisteredInput.privacyLink = Utils.findRequiredViewAsType(view, R.id.tv_privacy, "field 'privacyLink'", TextView.class);
    }

    @Override
    public void unbind() {
        ChargeConfigRakutenIdRegisteredInput chargeConfigRakutenIdRegisteredInput = this.target;
        if (chargeConfigRakutenIdRegisteredInput != null) {
            // target is cleared first, so a later call reaches the throw below.
            this.target = null;
            chargeConfigRakutenIdRegisteredInput.nextButton = null;
            chargeConfigRakutenIdRegisteredInput.otherIdLink = null;
            chargeConfigRakutenIdRegisteredInput.chargeTermsLink = null;
            chargeConfigRakutenIdRegisteredInput.privacyLink = null;
            return;
        }
        // A second unbind, after target was cleared, throws.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
