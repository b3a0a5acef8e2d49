package app.charge.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of the "identity verification not completed" dialog (EkycNoCmpDialogFragment's layout),
 * looked up once in onCreateView.
 */
public final class EkycNoCmpDialogBinding {

    public final LinearLayout rootView;
    /** The dialog's main button (close, or go on with the charge while a grace period runs). */
    public final Button primaryButton;
    /** Opens identity verification. */
    public final Button idVerifyButton;
    public final TextView titleText;
    /** The grace-period text; shown only when identity verification is offered. */
    public final TextView messageText;
    public final TextView bodyText;

    public EkycNoCmpDialogBinding(LinearLayout rootView, Button primaryButton, Button idVerifyButton,
                                  TextView titleText, TextView messageText, TextView bodyText) {
        this.rootView = rootView;
        this.primaryButton = primaryButton;
        this.idVerifyButton = idVerifyButton;
        this.titleText = titleText;
        this.messageText = messageText;
        this.bodyText = bodyText;
    }

    public View getRoot() {
        return rootView;
    }
}
