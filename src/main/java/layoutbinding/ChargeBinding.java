package layoutbinding;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import databinding.ChargeInfoBinding;

/** Views of the point charge popup (charge_popup_point): its root, content area and scroll view. */
public final class ChargeBinding {
    public final LinearLayout rootView;
    public final ChargeInfoBinding content;
    public final LinearLayout outer;
    public final ScrollView scrollView;

    public ChargeBinding(LinearLayout rootView, ChargeInfoBinding content, LinearLayout outer, ScrollView scrollView) {
        this.rootView = rootView;
        this.content = content;
        this.outer = outer;
        this.scrollView = scrollView;
    }
}
