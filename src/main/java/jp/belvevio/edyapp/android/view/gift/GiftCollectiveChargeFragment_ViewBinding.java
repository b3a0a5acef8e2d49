/*
 * Looks up the three views the collective charge fragment uses by id and assigns them to its
 * fields. Utils.findRequiredViewAsType fails if a view is missing or of the wrong type. unbind
 * nulls those fields and its own target, so a second call throws IllegalStateException.
 */
package jp.belvevio.edyapp.android.view.gift;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GiftCollectiveChargeFragment_ViewBinding implements Unbinder {
    public GiftCollectiveChargeFragment target;

    public GiftCollectiveChargeFragment_ViewBinding(GiftCollectiveChargeFragment target, View source) {
        
        this.target = target;

        target.giftListView = Utils.findRequiredViewAsType(source, 2131296792, "field 'giftListView'", ListView.class);
        target.afterBalance = Utils.findRequiredViewAsType(source, 2131296789, "field 'afterBalance'", TextView.class);
        target.receiveButton = Utils.findRequiredViewAsType(source, 2131296791, "field 'receiveButton'", Button.class);
    }

    @Override
    public final void unbind() {
        
        GiftCollectiveChargeFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.giftListView = null;
        target.afterBalance = null;
        target.receiveButton = null;
    }
}
