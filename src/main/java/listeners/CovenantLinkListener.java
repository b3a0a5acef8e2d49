package listeners;

import android.view.View;
import app.aspect.DoubleTapAspect;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.mynumberpoint.MyNumberPointApplicationSelect;

/**
 * 規約リンク: opens the programme's terms outside the app.
 */
public final class CovenantLinkListener implements View.OnClickListener {
    private final MyNumberPointApplicationSelect activity;

    public CovenantLinkListener(MyNumberPointApplicationSelect activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Throttled like the other screen buttons: a second tap within the interval is ignored.
        if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        UrlLauncher.openUrlWithDialog(activity, activity.getString(R.string.mnp_covenant_url), null);
    }
}
