/*
 * Connects the single returnTopButton of ChargeConfigRakutenIdWithLockComplete to its layout view,
 * and nulls it on unbind. After the first unbind, target is null, so a second call throws instead
 * of repeating the work.
 */
package jp.belvevio.edyapp.android.view.charge.conf.card;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class ChargeConfigRakutenIdWithLockComplete_ViewBinding implements Unbinder {
  public ChargeConfigRakutenIdWithLockComplete target;

  public ChargeConfigRakutenIdWithLockComplete_ViewBinding(
      ChargeConfigRakutenIdWithLockComplete target, View source) {
    this.target = target;

    // The lookup fails with the quoted field name if the id is missing or the view is not a
    // Button.
    target.returnTopButton = Utils.findRequiredViewAsType(source, R.id.returnTopButton, "field 'returnTopButton'", Button.class);
  }

  @Override
  public final void unbind() {
    ChargeConfigRakutenIdWithLockComplete target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.returnTopButton = null;
  }
}
