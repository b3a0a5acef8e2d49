/*
 * Looks up the setting and return-to-top buttons of a CardRegistrationComplete in a view tree and
 * stores them in the target's fields. unbind clears them again.
 */
package jp.belvevio.edyapp.android.view.cardregistration;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class CardRegistrationComplete_ViewBinding implements Unbinder {
  public CardRegistrationComplete target;

  public CardRegistrationComplete_ViewBinding(CardRegistrationComplete target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing or the view is not a Button. The quoted field
    // name identifies the field in that error.
    target.settingButton = Utils.findRequiredViewAsType(source, R.id.setting_button, "field 'settingButton'", Button.class);
    target.returnToTopButton = Utils.findRequiredViewAsType(source, R.id.return_to_top_button, "field 'returnToTopButton'", Button.class);
  }

  @Override
  public final void unbind() {
    CardRegistrationComplete target = this.target;
    // Clearing target first makes a second unbind throw instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.settingButton = null;
    target.returnToTopButton = null;
  }
}
