package listeners;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;

import jp.belvevio.edyapp.android.view.mynumberpoint.MyNumberPointNotApplied;

/**
 * 「戻る」: closes the not-applied screen, back to the screen that opened it.
 */
public final class NotAppliedBackListener implements View.OnClickListener {
    private final MyNumberPointNotApplied activity;

    public NotAppliedBackListener(MyNumberPointNotApplied activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Throttled like the other screen buttons: a second tap within the interval is ignored.
        if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        activity.finish();
    }
}
