package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.view.View;

import app.charge.UrlLauncher;
import jp.belvevio.edyapp.R;

/**
 * The terms link of the device-auth setting: opens the terms page in the browser (an error dialog
 * when nothing can open it).
 */
final class TermsLinkListener implements View.OnClickListener {
    private final ChargeConfigDeviceAuthentication activity;

    TermsLinkListener(ChargeConfigDeviceAuthentication activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        UrlLauncher.openUrlWithDialog(activity, activity.getString(R.string.charge_config_device_auth_terms_url), null);
    }
}
