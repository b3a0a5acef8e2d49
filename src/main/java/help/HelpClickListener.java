package help;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import app.charge.UrlLauncher;
import jp.belvevio.edyapp.R;

/** The help link of the Rakuten point screens: the service's help page of the point link. */
public final class HelpClickListener implements View.OnClickListener {
    private final WeakReference<Activity> activityRef;

    public HelpClickListener(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onClick(View v) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        UrlLauncher.openUrlWithDialog((FragmentActivity) activity, activity.getString(R.string.members_point_help_url), null);
    }
}
