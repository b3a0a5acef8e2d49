package layout;

import android.view.View;

/** The layout included in the charge input screen's content; it holds its root view. */
public final class IncludedViewBinding {

    public final View root;

    private IncludedViewBinding(View root) {
        this.root = root;
    }

    public static IncludedViewBinding bind(View root) {
        if (root == null) {
            throw new NullPointerException("rootView");
        }
        return new IncludedViewBinding(root);
    }
}
