/*
 * Keeps final references to the member-ID input's views, supplied by whoever inflated the layout,
 * so the screen can wire its login button and both links without id lookups.
 */
package databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Views of the initial setting's member-ID input (initial_setting_rakuten_id_input). */
public final class LoginInputBinding {
    public final LinearLayout rootView;
    public final Button buttonLogin;
    public final TextView linkNotLogin;
    public final TextView policyLink;

    public LoginInputBinding(LinearLayout rootView, Button buttonLogin, TextView linkNotLogin, TextView policyLink) {
        this.rootView = rootView;
        this.buttonLogin = buttonLogin;
        this.linkNotLogin = linkNotLogin;
        this.policyLink = policyLink;
    }
}
