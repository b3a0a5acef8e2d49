/*
 * Binds GiftListFragment's list, card number, balance, empty-text and close-button views from the
 * fragment layout, and releases them on unbind. findRequiredViewAsType throws if any id is absent
 * from the source view, naming the field in the message.
 */
package jp.belvevio.edyapp.android.view.unregisteredcard;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class GiftListFragment_ViewBinding implements Unbinder {
   public GiftListFragment target;

   public GiftListFragment_ViewBinding(GiftListFragment target, View source) {
      this.target = target;
      target.giftListView = Utils.<ListView>findRequiredViewAsType(source, R.id.gift_list, "field 'giftListView'", ListView.class);
      target.edyNoTextView = Utils.<TextView>findRequiredViewAsType(source, R.id.gift_edy_no, "field 'edyNoTextView'", TextView.class);
      target.balanceTextView = Utils.<TextView>findRequiredViewAsType(source, R.id.gift_edy_balance, "field 'balanceTextView'", TextView.class);
      target.emptyTextView = Utils.<TextView>findRequiredViewAsType(source, R.id.gift_empty_text, "field 'emptyTextView'", TextView.class);
      target.closeButton = Utils.<Button>findRequiredViewAsType(source, R.id.gift_close_button, "field 'closeButton'", Button.class);
   }

   @Override
   public final void unbind() {
      GiftListFragment target = this.target;
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         // Clearing target before the fields means a repeated unbind hits the
         // IllegalStateException; clearing the fields drops the fragment's hold on the destroyed
         // view tree.
         this.target = null;
         target.giftListView = null;
         target.edyNoTextView = null;
         target.balanceTextView = null;
         target.emptyTextView = null;
         target.closeButton = null;
      }
   }
}
