package listener;

import android.view.View;

import android.content.Intent;

import app.aspect.DoubleTapAspect;
import app.model.Envelope;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.android.view.setting.PointSetting;
import jp.belvevio.edyapp.android.view.charge.PointChargeLinkedEdyNoError;

/**
 * Setting button of the point-charge linked-number error: opens the point programme setting, where the link is changed, and closes the error screen.
 */
public final class GotoSettingClickListener implements View.OnClickListener {
    private final PointChargeLinkedEdyNoError activity;

    public GotoSettingClickListener(PointChargeLinkedEdyNoError activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A second tap within the interval is ignored, as on the other screens.
        if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        // PointSetting reads the card from TRANSITION_PARAMETER, as from the details page.
        Envelope.Content content = new Envelope.Content();
        content.setEdyNo(activity.model.parameter.edyNo);
        Intent intent = new Intent(activity, PointSetting.class);
        intent.putExtra("TRANSITION_PARAMETER", content);
        activity.startActivity(intent);
        activity.finish();
    }
}
