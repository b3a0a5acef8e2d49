/*
 * Assigns the thirteen `@BindView` fields of `ChargeConfigInfoConfirmNew` from a root view and
 * clears them again. `ButterKnife.bind` in `onCreate` creates this binding. The constructor looks
 * up each view by id and checks its type; `unbind` sets the same fields back to null. A second
 * `unbind` throws, because the first one already cleared `target`.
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

public class ChargeConfigInfoConfirmNew_ViewBinding implements Unbinder {
  /**
   * Null after `unbind`, which is how a repeated `unbind` is detected.
   */
  public ChargeConfigInfoConfirmNew target;

  public ChargeConfigInfoConfirmNew_ViewBinding(ChargeConfigInfoConfirmNew target, View source) {
    this.target = target;

    // `findRequiredViewAsType` throws if the id is missing from the layout or the view is of
    // another type; the quoted field description appears in that error.
    target.tvCardDetail = Utils.findRequiredViewAsType(source, R.id.card_cardDtl, "field 'tvCardDetail'", TextView.class);
    target.tvCreditCardNo = Utils.findRequiredViewAsType(source, R.id.card_cardNo, "field 'tvCreditCardNo'", TextView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_card_uname, "field 'tvUserName'", TextView.class);
    target.defaultMsg = Utils.findRequiredViewAsType(source, R.id.ll_card_default_message, "field 'defaultMsg'", LinearLayout.class);
    target.superEdyMsg4No = Utils.findRequiredViewAsType(source, R.id.superedy_type_message_for_nocards, "field 'superEdyMsg4No'", LinearLayout.class);
    target.superEdyMsg4One = Utils.findRequiredViewAsType(source, R.id.superedy_type_message_for_onecard, "field 'superEdyMsg4One'", LinearLayout.class);
    target.chargeMethod = Utils.findRequiredViewAsType(source, R.id.ll_card_confirm_charge_method, "field 'chargeMethod'", LinearLayout.class);
    target.setupButton = Utils.findRequiredViewAsType(source, R.id.card_id_btn_setup, "field 'setupButton'", Button.class);
    target.selectCardButton = Utils.findRequiredViewAsType(source, R.id.tv_card_select, "field 'selectCardButton'", TextView.class);
    target.addCardButton = Utils.findRequiredViewAsType(source, R.id.id_btn_card_register_new, "field 'addCardButton'", Button.class);
    target.applicationRakutenCard = Utils.findRequiredViewAsType(source, R.id.application_rakuten_card, "field 'applicationRakutenCard'", LinearLayout.class);
    target.ibSecurityCode = Utils.findRequiredViewAsType(source, R.id.csc_ib_card_question_wht, "field 'ibSecurityCode'", ImageButton.class);
    target.secEditText = Utils.findRequiredViewAsType(source, R.id.id_et_card_Security, "field 'secEditText'", EditText.class);
  }

  @Override
  public final void unbind() {
    ChargeConfigInfoConfirmNew target = this.target;
    // Guards against a second call after the bindings have been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field stops the activity from holding its views after unbinding; any later use
    // of these fields sees null.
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
