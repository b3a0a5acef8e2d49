package jp.belvevio.app.core.view.charge.conf.listener;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.charge.AppUtils;
import app.charge.UrlLauncher;

/** The privacy policy link: opens the policy page (an error dialog when nothing can). */
public class PrivacyLinkClickListener implements View.OnClickListener {

    private final FragmentActivity activity;

    public PrivacyLinkClickListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        UrlLauncher.openUrlWithDialog(activity, AppUtils.getPrivacyPolicyUrl(activity), null);
    }
}
