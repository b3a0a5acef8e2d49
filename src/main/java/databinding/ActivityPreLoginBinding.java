/*
 * Inflates the pre-login layout once and keeps final references to its root and to the container
 * the terms fragment is placed in.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.belvevio.edyapp.R;

/** View binding of layout/activity_pre_login (PreLoginScreen): the root and the terms fragment's container. */
public final class ActivityPreLoginBinding {

    public final LinearLayout rootView;
    public final FrameLayout termsFragment;

    private ActivityPreLoginBinding(LinearLayout rootView, FrameLayout termsFragment) {
        this.rootView = rootView;
        this.termsFragment = termsFragment;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityPreLoginBinding inflate(LayoutInflater inflater) {
        // The layout is inflated with no parent, so the caller must attach getRoot() itself; the
        // cast fails if the layout's root is not a LinearLayout.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.activity_pre_login, null, false);
        return new ActivityPreLoginBinding(root, root.findViewById(R.id.termsFragment));
    }
}
