/*
 * Holds final references to the barcode login's root, login button and policy text, all handed in
 * by the caller, with no inflation or id lookup here.
 */
package databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Views of the point-card barcode's member login (barcode_login). */
public final class BarcodeLoginBinding {
    public final LinearLayout rootView;
    public final Button loginButton;
    public final TextView policyText;

    public BarcodeLoginBinding(LinearLayout rootView, Button loginButton, TextView policyText, int unused) {
        this.rootView = rootView;
        this.loginButton = loginButton;
        this.policyText = policyText;
    }
}
