package binding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** View binding of a member ID sign-in screen: its root, login button and terms link. */
public final class LoginViewBinding {
    public final LinearLayout root;
    public final Button loginButton;
    public final TextView policyLink;
    /** Which sign-in screen the layout belongs to. */
    public final int kind;

    public LoginViewBinding(LinearLayout root, Button loginButton, TextView policyLink, int kind) {
        this.root = root;
        this.loginButton = loginButton;
        this.policyLink = policyLink;
        this.kind = kind;
    }
}
