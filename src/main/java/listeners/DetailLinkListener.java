package listeners;

import android.view.View;
import app.aspect.DoubleTapAspect;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.mynumberpoint.MyNumberPointMenu;

/**
 * 「詳細」: opens the programme's information page outside the app.
 */
public final class DetailLinkListener implements View.OnClickListener {
    private final MyNumberPointMenu activity;

    public DetailLinkListener(MyNumberPointMenu activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Throttled like the other screen buttons: a second tap within the interval is ignored.
        if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        UrlLauncher.openUrlWithDialog(activity, activity.getString(R.string.mnp_detail_url), null);
    }
}
