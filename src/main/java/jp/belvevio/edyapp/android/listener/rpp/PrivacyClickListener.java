/*
 * Opens a page whose address is a string resource, through the launcher's dialog, while the
 * activity is alive. The public constructor picks the privacy page; subclasses pass another
 * resource, as the help link does.
 */
package jp.belvevio.edyapp.android.listener.rpp;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import app.charge.UrlLauncher;
import jp.belvevio.edyapp.R;

/** A link of the online-account screens that opens one of the service's pages (privacy, help). */
public class PrivacyClickListener implements View.OnClickListener {
    public final WeakReference<Activity> activityRef;
    private final int urlId;

    public PrivacyClickListener(Activity activity) {
        this(activity, R.string.SsoTxtId_privacy_url);
    }

    /**
     * Package-private, so only classes in this package can choose the page.
     */
    PrivacyClickListener(Activity activity, int urlId) {
        this.activityRef = new WeakReference<>(activity);
        this.urlId = urlId;
    }

    @Override
    public void onClick(View v) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The cast requires that the activity passed to the constructor is a FragmentActivity.
        UrlLauncher.openUrlWithDialog((FragmentActivity) activity, activity.getString(urlId), null);
    }
}
