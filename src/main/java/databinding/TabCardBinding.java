package databinding;

import android.widget.LinearLayout;

/** View binding of layout/fragment_tab_card: the root and the layout holding the card pager. */
public final class TabCardBinding {

    public final LinearLayout root;
    public final LinearLayout tabCardLayout;

    public TabCardBinding(LinearLayout root, LinearLayout tabCardLayout) {
        this.root = root;
        this.tabCardLayout = tabCardLayout;
    }

    public LinearLayout getRoot() {
        return root;
    }
}
