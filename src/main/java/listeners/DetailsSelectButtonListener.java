package listeners;

import android.content.Intent;
import android.view.View;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.android.view.mynumberpoint.MyNumberPointDetailsSelect;
import jp.belvevio.edyapp.android.view.mynumberpoint.MyNumberPointMenu;

/**
 * 「申し込み状況」: opens the choice of the e-money whose application is looked up.
 */
public final class DetailsSelectButtonListener implements View.OnClickListener {
    private final MyNumberPointMenu activity;

    public DetailsSelectButtonListener(MyNumberPointMenu activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Throttled like the other screen buttons: a second tap within the interval is ignored.
        if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        activity.startActivity(new Intent(activity, MyNumberPointDetailsSelect.class));
    }
}
