package databinding;

import android.widget.Button;
import android.widget.FrameLayout;

/** View binding of layout/tab_card_not_logged_in: the root frame and its log-in button. */
public final class TabCardNotLoggedInBinding {

    public final FrameLayout rootView;
    public final Button cardNotLoggedInButton;

    public TabCardNotLoggedInBinding(FrameLayout rootView, Button cardNotLoggedInButton) {
        this.rootView = rootView;
        this.cardNotLoggedInButton = cardNotLoggedInButton;
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
