/*
 * Looks up the registration and not-registration buttons of a CardRegistrationConfirm in a view
 * tree and stores them in the target's fields. unbind clears them again.
 */
package jp.belvevio.edyapp.android.view.cardregistration;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class CardRegistrationConfirm_ViewBinding implements Unbinder {
  public CardRegistrationConfirm target;

  public CardRegistrationConfirm_ViewBinding(CardRegistrationConfirm target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing or the view is not a Button. The quoted field
    // name identifies the field in that error.
    target.registrationButton = Utils.findRequiredViewAsType(source, R.id.registration_button, "field 'registrationButton'", Button.class);
    target.notRegistrationButton = Utils.findRequiredViewAsType(source, R.id.not_registration_button, "field 'notRegistrationButton'", Button.class);
  }

  @Override
  public final void unbind() {
    CardRegistrationConfirm target = this.target;
    // Clearing target first makes a second unbind throw instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.registrationButton = null;
    target.notRegistrationButton = null;
  }
}
