/*
 * Fills and clears the five @BindView fields of ChargeConfigRakutenIdCreditInput;
 * ButterKnife.bind(this) in that activity's onCreate reaches this class with the activity and its
 * view hierarchy. Each field is resolved by layout id and checked against its declared type, and
 * unbind() later nulls them all.
 */
package jp.belvevio.edyapp.android.view.charge.conf.card;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class ChargeConfigRakutenIdCreditInput_ViewBinding implements Unbinder {

    public ChargeConfigRakutenIdCreditInput target;

    /**
     * findRequiredViewAsType throws, naming the field, if an id is absent from source or its view
     * has another type, so the layout must contain all five ids.
     */
    public ChargeConfigRakutenIdCreditInput_ViewBinding(ChargeConfigRakutenIdCreditInput target, View source) {
        this.target = target;

        target.creditCardNo = Utils.findRequiredViewAsType(source, R.id.credit_card_no, "field 'creditCardNo'", TextView.class);
        target.inputSecurityCode = Utils.findRequiredViewAsType(source, R.id.input_security_code, "field 'inputSecurityCode'", EditText.class);
        target.howToSecurityCodeLink = Utils.findRequiredViewAsType(source, R.id.id_tv_HowToSecurity, "field 'howToSecurityCodeLink'", TextView.class);
        target.howToSecurityCodeLayout = Utils.findRequiredViewAsType(source, R.id.id_container_HowToSecurity, "field 'howToSecurityCodeLayout'", LinearLayout.class);
        target.chargeSettingButton = Utils.findRequiredViewAsType(source, R.id.credit_input_setting_btn, "field 'chargeSettingButton'", Button.class);
    }

    @Override
    public final void unbind() {
        ChargeConfigRakutenIdCreditInput target = this.target;
        // unbind works once: target is cleared before the fields are nulled, so a second call
        // throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.creditCardNo = null;
        target.inputSecurityCode = null;
        target.howToSecurityCodeLink = null;
        target.howToSecurityCodeLayout = null;
        target.chargeSettingButton = null;
    }
}
