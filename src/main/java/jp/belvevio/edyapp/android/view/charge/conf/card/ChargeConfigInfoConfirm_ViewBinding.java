/*
 * A view binder for ChargeConfigInfoConfirm. The constructor looks up thirteen views in the given
 * root and assigns each one to its matching field on the target, checking its type. The views are
 * TextViews, LinearLayouts, Buttons, an ImageButton and an EditText. unbind nulls the same
 * thirteen fields and clears target, so it can succeed only once. Any field added to the screen
 * must be both assigned in the constructor and cleared in unbind.
 */
package jp.belvevio.edyapp.android.view.charge.conf.card;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class ChargeConfigInfoConfirm_ViewBinding implements Unbinder {
  public ChargeConfigInfoConfirm target;

  public ChargeConfigInfoConfirm_ViewBinding(ChargeConfigInfoConfirm target, View source) {
    this.target = target;

    // The included layout with the id layout_card_detail_include must have a TextView at its root,
    // or this lookup throws.
    target.tvCardDetail = Utils.findRequiredViewAsType(source, R.id.layout_card_detail_include, "field 'tvCardDetail'", TextView.class);
    target.tvCreditCardNo = Utils.findRequiredViewAsType(source, R.id.tv_credit_card_no, "field 'tvCreditCardNo'", TextView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.defaultMsg = Utils.findRequiredViewAsType(source, R.id.li_default_charge_method_message, "field 'defaultMsg'", LinearLayout.class);
    target.superEdyMsg4No = Utils.findRequiredViewAsType(source, R.id.li_super_edy_message_4_no, "field 'superEdyMsg4No'", LinearLayout.class);
    target.superEdyMsg4One = Utils.findRequiredViewAsType(source, R.id.li_super_edy_message_4_one, "field 'superEdyMsg4One'", LinearLayout.class);
    target.chargeMethod = Utils.findRequiredViewAsType(source, R.id.charge_method, "field 'chargeMethod'", LinearLayout.class);
    target.setupButton = Utils.findRequiredViewAsType(source, R.id.confirm_btn, "field 'setupButton'", Button.class);
    target.selectCardButton = Utils.findRequiredViewAsType(source, R.id.text_select_card_button, "field 'selectCardButton'", TextView.class);
    target.addCardButton = Utils.findRequiredViewAsType(source, R.id.btn_add_card, "field 'addCardButton'", Button.class);
    target.applicationRakutenCard = Utils.findRequiredViewAsType(source, R.id.application_rakutencard, "field 'applicationRakutenCard'", LinearLayout.class);
    target.ibSecurityCode = Utils.findRequiredViewAsType(source, R.id.sec_image_btn, "field 'ibSecurityCode'", ImageButton.class);
    // Each lookup above throws at construction if its id is missing or its type does not match, so
    // a layout change breaks binding immediately.
    target.secEditText = Utils.findRequiredViewAsType(source, R.id.sec_edit_text, "field 'secEditText'", EditText.class);
  }

  @Override
  public final void unbind() {
    ChargeConfigInfoConfirm target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a repeated unbind hits the null check above instead of clearing
    // the fields twice.
    this.target = null;

    target.tvCardDetail = null;
    target.tvCreditCardNo = null;
    target.tvUserName = null;
    target.defaultMsg = null;
    target.superEdyMsg4No = null;
    target.superEdyMsg4One = null;
    target.chargeMethod = null;
    target.setupButton = null;
    target.selectCardButton = null;
    target.addCardButton = null;
    target.applicationRakutenCard = null;
    target.ibSecurityCode = null;
    target.secEditText = null;
  }
}
