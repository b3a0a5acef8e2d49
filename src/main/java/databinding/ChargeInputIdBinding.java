/*
 * Holds final references to the point charge login's root, login button and policy link, all
 * handed in by the caller; nothing here inflates or looks up views.
 */
package databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Views of the point charge's member login (charge_point_charge_input_id). */
public final class ChargeInputIdBinding {
    public final LinearLayout rootView;
    public final Button buttonLogin;
    public final TextView policyLink;

    public ChargeInputIdBinding(LinearLayout rootView, Button buttonLogin, TextView policyLink, int unused) {
        this.rootView = rootView;
        this.buttonLogin = buttonLogin;
        this.policyLink = policyLink;
    }
}
