package listeners;

import android.content.Intent;
import android.view.View;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.android.view.mynumberpoint.MyNumberPointApplicationSelect;
import jp.belvevio.edyapp.android.view.mynumberpoint.MyNumberPointApplied;

/**
 * 「別の事業者と申し込む」: back to the choice of the e-money to apply with.
 */
public final class OtherApplyListener implements View.OnClickListener {
    private final MyNumberPointApplied activity;

    public OtherApplyListener(MyNumberPointApplied activity) {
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
        activity.finish();
    }
}
