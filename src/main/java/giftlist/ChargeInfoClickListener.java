/*
 * Opens the notice's page from the screen's view model on a tap, dropping taps that come too soon
 * after the last click recorded in the static DoubleTapAspect.lastClickTime.
 */
package giftlist;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.android.view.gift.EnaviChargeList;

/**
 * The notice above the card-issuer gift list: a tap opens the notice's page.
 */
public final class ChargeInfoClickListener implements View.OnClickListener {
    public final EnaviChargeList activity;

    public ChargeInfoClickListener(EnaviChargeList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        // Recorded before the page opens, so a quick second tap is dropped.
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        app.config2.RemoteConfigParseEnaviNotificationMessageJson notification = activity.viewModel.notification;
        // With no notice, a tap does nothing.
        if (notification != null) {
            UrlLauncher.openUrlWithDialog(activity, notification.url, null);
        }
    }
}
