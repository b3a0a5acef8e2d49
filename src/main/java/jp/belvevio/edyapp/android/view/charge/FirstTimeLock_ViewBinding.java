/*
 * A view binder for FirstTimeLock. The constructor assigns the return-top button from the given
 * root view. unbind clears it and can run only once: a second call throws IllegalStateException.
 */
package jp.belvevio.edyapp.android.view.charge;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class FirstTimeLock_ViewBinding implements Unbinder {
  public FirstTimeLock target;

  public FirstTimeLock_ViewBinding(FirstTimeLock target, View source) {
    this.target = target;

    // This throws if no view has this id or if the view is not a Button.
    target.returnTopButton = Utils.findRequiredViewAsType(source, R.id.first_time_lock_return_top, "field 'returnTopButton'", Button.class);
  }

  @Override
  public final void unbind() {
    FirstTimeLock target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.returnTopButton = null;
  }
}
