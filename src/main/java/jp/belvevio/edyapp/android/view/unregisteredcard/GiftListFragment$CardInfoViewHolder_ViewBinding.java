/*
 * Fills a CardInfoViewHolder's four row views from an inflated gift row and clears them again on
 * unbind. The constructor looks each view up by id and casts it, and Butter Knife's
 * findRequiredViewAsType throws when a view is missing, using the quoted field name in its
 * message.
 */
package jp.belvevio.edyapp.android.view.unregisteredcard;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

public class GiftListFragment$CardInfoViewHolder_ViewBinding implements Unbinder {
   public GiftListFragment.CardInfoViewHolder target;

   public GiftListFragment$CardInfoViewHolder_ViewBinding(GiftListFragment.CardInfoViewHolder target, View source) {
      this.target = target;
      target.description = Utils.<TextView>findRequiredViewAsType(source, R.id.gift_description, "field 'description'", TextView.class);
      target.date = Utils.<TextView>findRequiredViewAsType(source, R.id.gift_date, "field 'date'", TextView.class);
      target.amount = Utils.<TextView>findRequiredViewAsType(source, R.id.gift_amount, "field 'amount'", TextView.class);
      target.button = Utils.<Button>findRequiredViewAsType(source, R.id.gift_button, "field 'button'", Button.class);
   }

   @Override
   public final void unbind() {
      GiftListFragment.CardInfoViewHolder target = this.target;
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         // Nulling target first makes a second unbind throw instead of silently repeating.
         this.target = null;
         target.description = null;
         target.date = null;
         target.amount = null;
         target.button = null;
      }
   }
}
