/*
 * Binds the password field and charge button from the inflated view into the fragment, and unbind
 * sets them and the binding's own reference back to null. A second unbind throws
 * IllegalStateException because the reference is already cleared.
 */
package jp.belvevio.edyapp.android.view.charge.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class ChargeInputFragment_ViewBinding implements Unbinder {

    public ChargeInputFragment fragment;

    public ChargeInputFragment_ViewBinding(ChargeInputFragment target, View source) {
        this.fragment = target;

        // Butter Knife's required lookup throws if the id is missing or the view has a different
        // type, naming the field in the message.
        target.pwEditText = Utils.findRequiredViewAsType(source, R.id.pw_edit, "field 'pwEditText'", EditText.class);
        target.chargeButton = Utils.findRequiredViewAsType(source, R.id.charge_button, "field 'chargeButton'", Button.class);
    }

    @Override
    public final void unbind() {
        final ChargeInputFragment target = this.fragment;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.fragment = null;

            target.pwEditText = null;
            target.chargeButton = null;
        }
    }
}
