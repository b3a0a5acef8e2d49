/*
 * A view binder for ChargeConfigRakutenIdDeleteComplete. The constructor fills returnTopButton
 * from the root view. unbind clears it and the target, so a second unbind throws
 * IllegalStateException.
 */
package jp.belvevio.edyapp.android.view.charge.conf.card;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class ChargeConfigRakutenIdDeleteComplete_ViewBinding implements Unbinder {
  public ChargeConfigRakutenIdDeleteComplete target;

  public ChargeConfigRakutenIdDeleteComplete_ViewBinding(ChargeConfigRakutenIdDeleteComplete target, View source) {
    this.target = target;

    // This throws if button_return_top is missing or is not a Button.
    target.returnTopButton = Utils.findRequiredViewAsType(source, R.id.button_return_top, "field 'returnTopButton'", Button.class);
  }

  @Override
  public final void unbind() {
    ChargeConfigRakutenIdDeleteComplete target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.returnTopButton = null;
  }
}
