/*
 * Connects the returnTopButton of ChargeConfigRidCompleteInitLock to its layout view, and nulls it
 * on unbind. unbind clears target first, so only the first call succeeds and any repeat throws.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class ChargeConfigRidCompleteInitLock_ViewBinding implements Unbinder {
  public ChargeConfigRidCompleteInitLock target;

  public ChargeConfigRidCompleteInitLock_ViewBinding(ChargeConfigRidCompleteInitLock target,
      View source) {
    this.target = target;

    // The lookup fails with the quoted field name if the id is missing or the view is not a
    // Button.
    target.returnTopButton = Utils.findRequiredViewAsType(source, R.id.returnTopButton, "field 'returnTopButton'", Button.class);
  }

  @Override
  public final void unbind() {
    ChargeConfigRidCompleteInitLock target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.returnTopButton = null;
  }
}
