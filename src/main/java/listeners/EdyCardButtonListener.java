package listeners;

import android.view.View;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.android.view.mynumberpoint.MyNumberPointDetailsSelect;
import ui.StatementFlow;

/**
 * カード: looks up the application of the card held to the reader.
 */
public final class EdyCardButtonListener implements View.OnClickListener {
    private final MyNumberPointDetailsSelect activity;

    public EdyCardButtonListener(MyNumberPointDetailsSelect activity) {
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
