/*
 * Binds and releases the next button of MigrateAutoChargeSetting: the constructor looks up
 * next_btn in the source view as a Button and stores it on the target, and unbind clears both the
 * button and the target. unbind may run only once; a second call throws IllegalStateException.
 */
package jp.belvevio.edyapp.android.view.autocharge;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class MigrateAutoChargeSetting_ViewBinding implements Unbinder {
  public MigrateAutoChargeSetting target;

  public MigrateAutoChargeSetting_ViewBinding(MigrateAutoChargeSetting target, View source) {
    this.target = target;

    target.nextButton = Utils.findRequiredViewAsType(source, R.id.next_btn, "field 'nextButton'", Button.class);
  }

  @Override
  public final void unbind() {
    MigrateAutoChargeSetting target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nextButton = null;
  }
}
