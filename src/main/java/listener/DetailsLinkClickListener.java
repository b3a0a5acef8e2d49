package listener;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.PointChargeLinkedEdyNoError;

/**
 * Details link of the point-charge linked-number error: opens the explanation page in the browser (an error dialog when nothing can open it).
 */
public final class DetailsLinkClickListener implements View.OnClickListener {
    private final PointChargeLinkedEdyNoError activity;

    public DetailsLinkClickListener(PointChargeLinkedEdyNoError activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A second tap within the interval is ignored, as on the other screens.
        if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        UrlLauncher.openUrlWithDialog(activity, activity.getString(R.string.pclee_details_url), null);
    }
}
