package app.databinding;

import android.widget.Button;
import android.widget.FrameLayout;

/** View binding of layout/button_layout: the root frame and its button (id "layout"). */
public final class ButtonBinding {

    public final FrameLayout rootView;
    public final Button layout;

    public ButtonBinding(FrameLayout rootView, Button layout) {
        this.rootView = rootView;
        this.layout = layout;
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
