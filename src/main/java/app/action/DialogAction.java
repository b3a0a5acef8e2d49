package app.action;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.charge.NfcUtils;

/**
 * The action of a notice dialog's only button (a notice after which the screen cannot go on, such
 * as an incompatible device): the screen that showed it closes.
 */
public final class DialogAction {

    /** The button the action answers. */
    public static final int flag = DialogInterface.BUTTON_POSITIVE;

    private DialogAction() {
    }

    public static final class Handler {

        private Handler() {
        }

        /** Closes the activity that showed the dialog; nothing when it is already gone. */
        public static void handle(FragmentActivity activity) {
            if (!NfcUtils.isActivityGone(activity)) {
                activity.finish();
            }
        }
    }
}
