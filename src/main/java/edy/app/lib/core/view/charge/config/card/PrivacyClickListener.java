package edy.app.lib.core.view.charge.config.card;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.aspect.DoubleTapAspect;
import app.charge.AppUtils;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;

/** The privacy-policy link of ChargeConfigRakutenIdSelect: opens the privacy policy in the browser. */
public final class PrivacyClickListener implements View.OnClickListener {
    private final FragmentActivity activity;

    public PrivacyClickListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A second tap within the interval is ignored, as on the other screens.
        if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        UrlLauncher.openUrlWithDialog(activity, AppUtils.getPrivacyPolicyUrl(activity), null);
    }
}
