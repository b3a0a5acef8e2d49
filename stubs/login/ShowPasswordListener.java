/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. The "show password" box of the password login.
 */
package login;

import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

import jp.co.valvilio.sdtd.user.ui.PasswordLoginActivity;

/** Shows the typed password while checked, masks it otherwise (the cursor stays at the end). */
public final class ShowPasswordListener implements CompoundButton.OnCheckedChangeListener {
    private final PasswordLoginActivity activity;

    public ShowPasswordListener(PasswordLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.passwordInput.setTransformationMethod(isChecked ? null : new PasswordTransformationMethod());
        activity.passwordInput.setSelection(activity.passwordInput.getText().length());
    }
}
