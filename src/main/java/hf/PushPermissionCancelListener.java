/*
 * A dialog action for a dismissed notification-permission explanation. The card confirmation goes
 * on to authenticate without asking for the permission.
 */
package hf;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogAction;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirmNew;

/** The notification-permission explanation closed without OK: the setting goes on without notifications. */
public final class PushPermissionCancelListener implements SerializableDialogAction {
    @Override
    public void onAction(FragmentActivity activity, DialogInterface dialog) {
        // The cast is unchecked, so the dialog must sit over ChargeConfigInfoConfirmNew.
        ChargeConfigInfoConfirmNew screen = (ChargeConfigInfoConfirmNew) activity;
        // True only for a selected card whose isFirstAuthInfo is true. With no card selected it is
        // false.
        screen.authenticate(screen.selectedCard != null && screen.selectedCard.isFirstAuthInfo());
    }
}
