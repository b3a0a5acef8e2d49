package listeners;

import android.content.Intent;
import android.view.View;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.android.view.mynumberpoint.MyNumberPointApplicationSelect;
import jp.belvevio.edyapp.android.view.mynumberpoint.MyNumberPointMenu;

/**
 * 「紐づける」: opens the choice of the e-money to apply with.
 */
public final class EntryButtonListener implements View.OnClickListener {
    private final MyNumberPointMenu activity;

    public EntryButtonListener(MyNumberPointMenu activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Throttled like the other screen buttons: a second tap within the interval is ignored.
        if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        activity.startActivity(new Intent(activity, MyNumberPointApplicationSelect.class));
    }
}
