package listeners;

import android.view.View;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.android.view.mynumberpoint.MyNumberPointApplicationSelect;
import ui.StatementFlow;

/**
 * カード: applies with the card held to the reader.
 */
public final class CardApplyListener implements View.OnClickListener {
    private final MyNumberPointApplicationSelect activity;

    public CardApplyListener(MyNumberPointApplicationSelect activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Throttled like the other screen buttons: a second tap within the interval is ignored.
        if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        StatementFlow.startCard(activity);
    }
}
