package databinding;

import android.widget.Button;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

/** View binding of layout/no_nfc (NoNfcError): the root, the finish button and the message text. */
public final class NoNfcBinding {

    public final ConstraintLayout rootView;
    public final Button finishButton;
    public final TextView messageText;

    public NoNfcBinding(ConstraintLayout rootView, Button finishButton, TextView messageText) {
        this.rootView = rootView;
        this.finishButton = finishButton;
        this.messageText = messageText;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
