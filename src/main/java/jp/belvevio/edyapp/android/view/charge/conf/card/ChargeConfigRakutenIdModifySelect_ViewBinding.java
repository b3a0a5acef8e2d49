/*
 * Connects the two buttons of a ChargeConfigRakutenIdModifySelect screen to their views in the
 * inflated layout, and clears those fields again on unbind, in Butter Knife's binding form. The
 * constructor does all the lookups. After unbind nulls target, a second unbind call throws.
 */
package jp.belvevio.edyapp.android.view.charge.conf.card;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class ChargeConfigRakutenIdModifySelect_ViewBinding implements Unbinder {
  public ChargeConfigRakutenIdModifySelect target;

  public ChargeConfigRakutenIdModifySelect_ViewBinding(ChargeConfigRakutenIdModifySelect target,
      View source) {
    this.target = target;

    // Each lookup fails at once, naming the quoted field, when the layout lacks a view with that
    // id or the view is not a Button, so a missing id never leaves the field null.
    target.changeSettingButton = Utils.findRequiredViewAsType(source, R.id.changeSettingButton, "field 'changeSettingButton'", Button.class);
    target.deleteSettingButton = Utils.findRequiredViewAsType(source, R.id.deleteSettingButton, "field 'deleteSettingButton'", Button.class);
  }

  @Override
  public final void unbind() {
    ChargeConfigRakutenIdModifySelect target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.changeSettingButton = null;
    target.deleteSettingButton = null;
  }
}
