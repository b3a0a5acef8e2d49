/*
 * Fills the four @BindView fields of ChargeConfigRakutenIdInput by looking up each id under the
 * source view with Utils.findRequiredViewAsType, checked against the expected widget class. unbind
 * sets those fields back to null and drops the target, so it can run only once.
 */
package jp.belvevio.edyapp.android.view.charge.conf.card;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class ChargeConfigRakutenIdInput_ViewBinding implements Unbinder {

  public ChargeConfigRakutenIdInput target;

  public ChargeConfigRakutenIdInput_ViewBinding(ChargeConfigRakutenIdInput target, View source) {
    this.target = target;

    target.agreementCheckBox = Utils.findRequiredViewAsType(source, R.id.agreement_cb, "field 'agreementCheckBox'", CheckBox.class);
    target.nextButton = Utils.findRequiredViewAsType(source, R.id.next_btn, "field 'nextButton'", Button.class);
    target.chargeTermsLink = Utils.findRequiredViewAsType(source, R.id.charge_terms_link, "field 'chargeTermsLink'", TextView.class);
    target.privacyLink = Utils.findRequiredViewAsType(source, R.id.charge_tv_privacy, "field 'privacyLink'", TextView.class);
  }

  @Override
  public void unbind() {
    ChargeConfigRakutenIdInput target = this.target;
    // A second unbind finds target already null and throws IllegalStateException instead of
    // clearing anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.agreementCheckBox = null;
    target.nextButton = null;
    target.chargeTermsLink = null;
    target.privacyLink = null;
  }
}
