/*
 * The close button of the notification notice continues the card confirmation. It calls
 * authenticate with a flag fixed when the listener was built, the same outcome as dismissing it.
 */
package hf;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogButtonClickListener;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirmNew;

/** The close button of the notification-settings notice: the setting goes on without notifications. */
public final class NotificationCloseListener implements SerializableDialogButtonClickListener {
    /**
     * Handed unchanged to authenticate whichever button index arrives.
     */
    private final boolean initialLocked;

    public NotificationCloseListener(boolean initialLocked) {
        this.initialLocked = initialLocked;
    }

    /**
     * The activity is cast without a check, so the notice must be shown over
     * ChargeConfigInfoConfirmNew.
     */
    @Override
    public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
        ((ChargeConfigInfoConfirmNew) activity).authenticate(initialLocked);
    }
}
