package databinding;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.report.TextLayoutBinding;

/**
 * View binding of edyapp_navi_gift_service_chargelist: the root, the list container, the notice row and its frame.
 */
public final class ChargeListBinding {
    public final LinearLayout rootView;
    public final FrameLayout activeListContainer;
    public final TextLayoutBinding infoBinding;
    public final FrameLayout infoFrame;

    public ChargeListBinding(LinearLayout rootView, FrameLayout activeListContainer, TextLayoutBinding infoBinding,
                             FrameLayout infoFrame) {
        this.rootView = rootView;
        this.activeListContainer = activeListContainer;
        this.infoBinding = infoBinding;
        this.infoFrame = infoFrame;
    }
}
