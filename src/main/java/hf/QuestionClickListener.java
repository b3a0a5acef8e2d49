/*
 * Shows an alert on the card confirmation screen about what auto-charge does, with an OK label.
 * The tap is held back by the double-tap time shared with the other guarded buttons.
 */
package hf;

import android.view.View;

import java.lang.ref.WeakReference;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.dialog.StandardAlertDialogFragment;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirmNew;
import params.DialogParams;

/** The card confirmation's question button beside the auto-charge choice: what auto-charge does. */
public final class QuestionClickListener implements View.OnClickListener {
    /**
     * Held weakly, so this listener does not keep a closed screen alive.
     */
    private final WeakReference<ChargeConfigInfoConfirmNew> screenRef;

    public QuestionClickListener(ChargeConfigInfoConfirmNew screen) {
        screenRef = new WeakReference<>(screen);
    }

    @Override
    public void onClick(View v) {
        ChargeConfigInfoConfirmNew screen = screenRef.get();
        // A collected screen, a finishing screen, or a tap too soon after the last one shows
        // nothing and leaves the stored time unchanged.
        if (screen == null || screen.isFinishing() || !ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        // The time is stamped before the alert is built, so a second quick tap cannot open a
        // second alert.
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        DialogParams params = new DialogParams();
        params.message = screen.getString(R.string.charge_config_auto_charge_about);
        // Only a positive label is set here.
        params.positiveLabel = screen.getString(R.string.ok_button);
        StandardAlertDialogFragment.showDialog(screen, params);
    }
}
