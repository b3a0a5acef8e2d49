package jp.belvevio.app.core.view.charge.conf.listener;

import androidx.fragment.app.FragmentActivity;
import android.view.View;

import app.charge.UrlLauncher;
import jp.belvevio.edyapp.R;

/** The online service's terms link of the link screen: opens the terms page (an error dialog when nothing can). */
public class EdyOnlineAgreementLinkClickListener implements View.OnClickListener {

    private final FragmentActivity activity;

    public EdyOnlineAgreementLinkClickListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        UrlLauncher.openUrlWithDialog(activity, activity.getString(R.string.rpp_edy_online_terms_url), null);
    }
}
