package listeners;

import android.content.Intent;
import android.view.View;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.android.view.mynumberpoint.MyNumberPointApplicationSelect;
import jp.belvevio.edyapp.android.view.mynumberpoint.MyNumberPointDetailsSelect;

/**
 * 「別の事業者と申し込む」: opens the choice of the e-money to apply with.
 */
public final class OtherEdyEntryListener implements View.OnClickListener {
    private final MyNumberPointDetailsSelect activity;

    public OtherEdyEntryListener(MyNumberPointDetailsSelect activity) {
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
