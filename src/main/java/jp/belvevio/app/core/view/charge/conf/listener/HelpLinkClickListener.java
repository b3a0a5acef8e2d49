package jp.belvevio.app.core.view.charge.conf.listener;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.charge.UrlLauncher;
import jp.belvevio.edyapp.R;

/** "Forgot your ID or password": opens the sign-in service's help page (an error dialog when nothing can). */
public class HelpLinkClickListener implements View.OnClickListener {

    private final FragmentActivity activity;

    public HelpLinkClickListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        UrlLauncher.openUrlWithDialog(activity, activity.getString(R.string.rpp_id_help_url), null);
    }
}
