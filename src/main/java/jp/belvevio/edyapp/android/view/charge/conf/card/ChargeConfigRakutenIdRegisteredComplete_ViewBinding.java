/*
 * Connects chargeButton and returnTopButton of ChargeConfigRakutenIdRegisteredComplete to the
 * layout views with those ids. unbind nulls them again. The constructor does the lookups, and
 * unbind may run once only: it clears target first and throws on a second call.
 */
package jp.belvevio.edyapp.android.view.charge.conf.card;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class ChargeConfigRakutenIdRegisteredComplete_ViewBinding implements Unbinder {
  public ChargeConfigRakutenIdRegisteredComplete target;

  public ChargeConfigRakutenIdRegisteredComplete_ViewBinding(
      ChargeConfigRakutenIdRegisteredComplete target, View source) {
    this.target = target;

    // A missing id, or a view that is not a Button, fails here with the quoted field name instead
    // of leaving the field null.
    target.chargeButton = Utils.findRequiredViewAsType(source, R.id.chargeButton, "field 'chargeButton'", Button.class);
    target.returnTopButton = Utils.findRequiredViewAsType(source, R.id.returnTopButton, "field 'returnTopButton'", Button.class);
  }

  @Override
  public final void unbind() {
    ChargeConfigRakutenIdRegisteredComplete target = this.target;
    // This guard makes a repeated unbind an error rather than a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chargeButton = null;
    target.returnTopButton = null;
  }
}
