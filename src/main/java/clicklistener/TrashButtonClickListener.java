/*
 * Guards the card design screen's trash icon against quick repeat taps, then shows a dialog asking
 * the user to mark pictures for deletion. A tap counts only when ViewHelpers.hasElapsed accepts
 * the shared DoubleTapAspect.lastClickTime. An accepted tap records its time first, which also
 * holds back taps on other guarded buttons.
 */
package clicklistener;

import android.view.View;

import java.lang.ref.WeakReference;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import dialog.DialogHelper;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.card.CardDesignSelect;
import params.DialogParams;

/**
 * The trash icon of the card design screen (own pictures): tells the user to mark the pictures
 * to delete; OK enters the delete-selection mode ({@link CardDesignSelect.EnterSelectModeListener}).
 */
public class TrashButtonClickListener implements View.OnClickListener {

    public final WeakReference<CardDesignSelect> activityRef;

    public TrashButtonClickListener(CardDesignSelect activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onClick(View v) {
        try {
            if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                long now = System.currentTimeMillis();
                if (now < DoubleTapAspect.lastClickTime) {
                    // A stored time ahead of the clock (the clock was set back) is moved to 500 ms
                    // before now, so taps are not refused until the clock catches up.
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
                return;
            }
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();
            CardDesignSelect activity = activityRef.get();
            // The screen may be gone, or its picture list not yet set up; the tap then does
            // nothing, though it already counts as accepted.
            if (activity == null || activity.adapter == null) {
                return;
            }
            DialogParams dialog = new DialogParams();
            dialog.message = activity.getString(R.string.card_design_delete_guide);
            dialog.positiveLabel = activity.getString(R.string.btn_card_design_ok);
            dialog.positiveListener = new CardDesignSelect.EnterSelectModeListener(this);
            dialog.negativeLabel = activity.getString(R.string.btn_close);
            dialog.hasNegativeButton = true;
            dialog.cancelable = true;
            DialogHelper.show(activity, dialog);
        } catch (Throwable e) {
            ErrorReporter.getInstance().recordException(e);
        }
    }
}
