/*
 * Asks whether the marked card design pictures are to be deleted, behind the double-tap guard it
 * shares with the grid's item clicks through DoubleTapAspect.lastClickTime. The activity is held
 * weakly, so a tap that arrives after it is gone does nothing.
 */
package jp.belvevio.edyapp.android.view.card;

import android.view.View;

import java.lang.ref.WeakReference;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import dialog.DialogHelper;
import jp.belvevio.edyapp.R;
import params.DialogParams;

/**
 * The delete text of the card design screen, shown while pictures are marked: asks whether to
 * delete the marked pictures (yes deletes them, see {@link CardDesignSelect.DeleteSelectedListener};
 * no returns to normal mode).
 */
public class ExeDeleteClickListener implements View.OnClickListener {

    public final WeakReference<CardDesignSelect> activityRef;

    public ExeDeleteClickListener(CardDesignSelect activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onClick(View v) {
        try {
            // A tap before the guard time has passed is dropped; if the clock has gone back behind
            // the stored time, that time is set to 500 ms before now, e.g. stored 10,000 and now
            // 9,000 gives 8,500.
            if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                long now = System.currentTimeMillis();
                if (now < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
                return;
            }
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();
            CardDesignSelect activity = activityRef.get();
            if (activity == null) {
                return;
            }
            DialogParams dialog = new DialogParams();
            dialog.message = activity.getString(R.string.card_design_delete_confirm);
            dialog.positiveLabel = activity.getString(R.string.btn_card_design_delete);
            dialog.positiveListener = new CardDesignSelect.DeleteSelectedListener(null);
            dialog.negativeLabel = activity.getString(R.string.btn_close);
            dialog.hasNegativeButton = true;
            dialog.negativeListener = new CardDesignSelect.EnterNormalModeListener(null);
            // The dialog cannot be closed by back or an outside touch, so it ends only through the
            // delete or the normal-mode listener.
            dialog.cancelable = false;
            DialogHelper.show(activity, dialog);
        } catch (Throwable e) {
            ErrorReporter.getInstance().recordException(e);
        }
    }
}
