/*
 * Finds the gift ListView by list_of_gift in the inflated layout and stores it in the fragment,
 * and unbind clears it again. ButterKnife.bind in onCreateView finds this class by name, and this
 * object is the Unbinder it returns.
 */
package jp.belvevio.edyapp.android.view.gift;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class GiftChargeFragment_ViewBinding implements Unbinder {
  public GiftChargeFragment target;

  public GiftChargeFragment_ViewBinding(GiftChargeFragment target, View source) {
    this.target = target;

    target.giftListView = Utils.findRequiredViewAsType(source, R.id.list_of_gift, "field 'giftListView'", ListView.class);
  }

  @Override
  public void unbind() {
    GiftChargeFragment target = this.target;
    // A second unbind throws, so each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.giftListView = null;
  }
}
