/*
 * A view binder for ChargeConfigRakutenIdDeleteConfirm. The constructor fills
 * deleteChargeSettingButton from the root view. unbind clears that field and the target, and
 * throws IllegalStateException if it is called again.
 */
package jp.belvevio.edyapp.android.view.charge.conf.card;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class ChargeConfigRakutenIdDeleteConfirm_ViewBinding implements Unbinder {
  public ChargeConfigRakutenIdDeleteConfirm target;

  public ChargeConfigRakutenIdDeleteConfirm_ViewBinding(ChargeConfigRakutenIdDeleteConfirm target, View source) {
    this.target = target;

    // This throws if delete_charge_setting_button is missing or is not a Button, so onCreate never
    // reaches setOnClickListener with a null field.
    target.deleteChargeSettingButton = Utils.findRequiredViewAsType(source, R.id.delete_charge_setting_button, "field 'deleteChargeSettingButton'", Button.class);
  }

  @Override
  public final void unbind() {
    ChargeConfigRakutenIdDeleteConfirm target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deleteChargeSettingButton = null;
  }
}
