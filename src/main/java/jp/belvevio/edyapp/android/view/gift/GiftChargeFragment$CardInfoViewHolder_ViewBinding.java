/*
 * Stores the four views of one gift card row, found by id in the row's view, into the fields of a
 * CardInfoViewHolder, and clears them again on unbind. ButterKnife.bind finds this class by the
 * holder's binary class name plus _ViewBinding, so the name has to match. findRequiredViewAsType
 * throws when an id is missing or its view has another type.
 */
package jp.belvevio.edyapp.android.view.gift;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class GiftChargeFragment$CardInfoViewHolder_ViewBinding implements Unbinder {
  public GiftChargeFragment.CardInfoViewHolder target;

  public GiftChargeFragment$CardInfoViewHolder_ViewBinding(
      GiftChargeFragment.CardInfoViewHolder target, View source) {
    this.target = target;

    target.description = Utils.findRequiredViewAsType(source, R.id.txt_gift_description, "field 'description'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.txt_gift_date, "field 'date'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.txt_gift_amount, "field 'amount'", TextView.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.btn_gift_charge, "field 'button'", Button.class);
  }

  @Override
  public void unbind() {
    GiftChargeFragment.CardInfoViewHolder target = this.target;
    // A second unbind throws, so each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.description = null;
    target.date = null;
    target.amount = null;
    target.button = null;
  }
}
