package listeners;

import android.view.View;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.android.view.mynumberpoint.MyNumberPointApplied;
import jp.belvevio.edyapp.android.view.top.TopPage;
import toppage.TopPageParams;

/**
 * 「トップへ戻る」: opens the top page and closes the applied screen.
 */
public final class AppliedTopListener implements View.OnClickListener {
    private final MyNumberPointApplied activity;

    public AppliedTopListener(MyNumberPointApplied activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Throttled like the other screen buttons: a second tap within the interval is ignored.
        if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        TopPage.open(activity, new TopPageParams.TopPageTransition(), false);
        activity.finish();
    }
}
