/*
 * Wires seven views of a ChargeConfigInfoConfirmNew instance to its fields by layout id, and
 * unbind() releases them. The constructor needs every id present in source with the expected
 * TextView, LinearLayout or Button class. Fields are assigned in order, so a failure partway
 * leaves earlier fields set and later ones untouched.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class ChargeConfigInfoConfirmNew_ViewBinding implements Unbinder {

    public ChargeConfigInfoConfirmNew target;

    /**
     * The target's fields must be non-private for these direct assignments to compile.
     */
    public ChargeConfigInfoConfirmNew_ViewBinding(ChargeConfigInfoConfirmNew target, View source) {
        this.target = target;

        target.cardNo = Utils.findRequiredViewAsType(source, R.id.cardNo, "field 'cardNo'", TextView.class);
        target.cardDtl = Utils.findRequiredViewAsType(source, R.id.cardDtl, "field 'cardDtl'", TextView.class);
        target.defaultLyt = Utils.findRequiredViewAsType(source, R.id.ll_default_message, "field 'defaultLyt'", LinearLayout.class);
        target.myPageBtn = Utils.findRequiredViewAsType(source, R.id.id_btn_my_page, "field 'myPageBtn'", Button.class);
        target.chargeMethodLyt = Utils.findRequiredViewAsType(source, R.id.ll_confirm_charge_method, "field 'chargeMethodLyt'", LinearLayout.class);
        target.registButton = Utils.findRequiredViewAsType(source, R.id.id_btn_card_register, "field 'registButton'", Button.class);
        target.tvUname = Utils.findRequiredViewAsType(source, R.id.tv_uname, "field 'tvUname'", TextView.class);
    }

    @Override
    public final void unbind() {
        ChargeConfigInfoConfirmNew target = this.target;
        // A second unbind throws IllegalStateException because target is already null; after the
        // first, the target holds no references to these views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cardNo = null;
        target.cardDtl = null;
        target.defaultLyt = null;
        target.myPageBtn = null;
        target.chargeMethodLyt = null;
        target.registButton = null;
        target.tvUname = null;
    }
}
