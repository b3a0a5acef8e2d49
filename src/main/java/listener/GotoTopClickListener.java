package listener;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.android.view.top.TopPage;
import toppage.TopPageParams;
import jp.belvevio.edyapp.android.view.charge.PointChargeLinkedEdyNoError;

/**
 * Top button of the point-charge linked-number error: opens the top page and closes the error screen.
 */
public final class GotoTopClickListener implements View.OnClickListener {
    private final PointChargeLinkedEdyNoError activity;

    public GotoTopClickListener(PointChargeLinkedEdyNoError activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A second tap within the interval is ignored, as on the other screens.
        if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        TopPage.open(activity, new TopPageParams.TopPageTransition(), false);
        activity.finish();
    }
}
