package listener;

import android.text.style.ClickableSpan;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.charge.UrlLauncher;
import jp.belvevio.edyapp.R;

/**
 * The member-support inquiry link in the completion text of the member-information registration:
 * opens the member support page in the browser.
 */
public final class LinkSpan extends ClickableSpan {
    private final FragmentActivity activity;

    public LinkSpan(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        UrlLauncher.openUrlWithDialog(activity, activity.getString(R.string.servreg_member_support_url), null);
    }
}
