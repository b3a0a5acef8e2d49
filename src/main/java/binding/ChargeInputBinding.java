package binding;

import android.widget.RelativeLayout;

/**
 * The views of the charge input screen (ChargeInputFragment): its root layout and the views of
 * its content that the fragment and its observers change.
 */
public final class ChargeInputBinding {

    public final RelativeLayout root;

    public final ChargeInputViews body;

    public ChargeInputBinding(RelativeLayout root, ChargeInputViews body) {
        this.root = root;
        this.body = body;
    }
}
