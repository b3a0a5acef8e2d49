package listener;

import android.app.Activity;
import android.view.View;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.android.view.top.TopPage;
import toppage.TopPageParams;

/**
 * Close button of a completion screen (member-information registration): back to the top page,
 * the completion screen ends, as its back key does.
 */
public final class CloseClickListener implements View.OnClickListener {
    private final Activity activity;

    public CloseClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        TopPage.startTopPage(activity, new TopPageParams.TopPageTransition(), false);
        activity.finish();
    }
}
