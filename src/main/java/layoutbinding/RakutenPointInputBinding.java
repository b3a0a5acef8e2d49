/*
 * Keeps one screen's root layout, login button and policy link view together as final fields, set
 * once by the constructor, so callers can pass and read them as one object.
 */
package layoutbinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Views of the Rakuten point link screen (point_bybrand_rakuten). */
public final class RakutenPointInputBinding {
    public final LinearLayout rootView;
    public final Button loginButton;
    public final TextView policyLink;

    public RakutenPointInputBinding(LinearLayout rootView, Button loginButton, TextView policyLink, int unused) {
        this.rootView = rootView;
        this.loginButton = loginButton;
        this.policyLink = policyLink;
    }
}
