/*
 * Binds the gift list fragment's card list view by id into its field, throwing if it is absent or
 * not a ListView. unbind nulls the field and the target, so a second call throws
 * IllegalStateException.
 */
package jp.belvevio.edyapp.android.view.gift;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GiftListFragment_ViewBinding implements Unbinder {
    public GiftListFragment target;

    public GiftListFragment_ViewBinding(GiftListFragment target, View source) {
        
        this.target = target;

        target.cardListView = Utils.findRequiredViewAsType(source, 2131296805, "field 'cardListView'", ListView.class);
    }

    @Override
    public final void unbind() {
        
        GiftListFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.cardListView = null;
    }
}
