package binding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of the BlackListUserErrorBank screen that it fills and listens to: the root, the message with the
 * card's Edy number, the copy icon, and the back and action buttons.
 */
public final class BlackListUserErrorBankBinding {

    public final LinearLayout root;
    public final TextView message;
    public final ImageView icon;
    public final Button backButton;
    public final Button actionButton;

    public BlackListUserErrorBankBinding(LinearLayout root, TextView message, ImageView icon, Button backButton, Button actionButton) {
        this.root = root;
        this.message = message;
        this.icon = icon;
        this.backButton = backButton;
        this.actionButton = actionButton;
    }
}
