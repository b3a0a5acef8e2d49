/*
 * Connects chargeSettingButton and returnTopButton of a ChargeConfigUnset screen to the layout
 * views with those ids, and nulls both on unbind. unbind clears target before touching the fields,
 * so a second call throws.
 */
package jp.belvevio.edyapp.android.view.charge.conf.card;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class ChargeConfigUnset_ViewBinding implements Unbinder {
  public ChargeConfigUnset target;

  public ChargeConfigUnset_ViewBinding(ChargeConfigUnset target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field name when the id is absent or the view is not a
    // Button, so the screen never runs with a null button.
    target.chargeSettingButton = Utils.findRequiredViewAsType(source, R.id.chargeSettingButton, "field 'chargeSettingButton'", Button.class);
    target.returnTopButton = Utils.findRequiredViewAsType(source, R.id.returnTopButton, "field 'returnTopButton'", Button.class);
  }

  @Override
  public final void unbind() {
    ChargeConfigUnset target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chargeSettingButton = null;
    target.returnTopButton = null;
  }
}
