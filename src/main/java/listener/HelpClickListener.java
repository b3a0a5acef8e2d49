package listener;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.aspect.DoubleTapAspect;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.R;

/**
 * "Forgot your password" link of the member-information password screen: opens the member
 * password help page in the browser.
 */
public final class HelpClickListener implements View.OnClickListener {
    private final FragmentActivity activity;

    public HelpClickListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A second tap within the interval is ignored, as on the other screens.
        if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        UrlLauncher.openUrlWithDialog(activity, activity.getString(R.string.servreg_password_help_url), null);
    }
}
