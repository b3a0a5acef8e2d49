/*
 * A dialog action for a dismissed notification notice. It continues the card confirmation by
 * calling authenticate with a flag fixed when the action was built.
 */
package hf;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogAction;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirmNew;

/** The notification-settings notice closed without a choice: the setting goes on without notifications. */
public final class NotificationCancelListener implements SerializableDialogAction {
    /**
     * Handed unchanged to authenticate.
     */
    private final boolean initialLocked;

    public NotificationCancelListener(boolean initialLocked) {
        this.initialLocked = initialLocked;
    }

    /**
     * The activity is cast without a check, so the notice must be shown over
     * ChargeConfigInfoConfirmNew.
     */
    @Override
    public void onAction(FragmentActivity activity, DialogInterface dialog) {
        ((ChargeConfigInfoConfirmNew) activity).authenticate(initialLocked);
    }
}
