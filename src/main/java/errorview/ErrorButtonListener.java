package errorview;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.android.view.top.TopPage;
import toppage.TopPageParams;

/**
 * The "to the top page" button of an error screen: opens the top page and closes the error screen,
 * as back does there.
 */
public final class ErrorButtonListener implements View.OnClickListener {

    private final WeakReference<Activity> activityRef;

    public ErrorButtonListener(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onClick(View view) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        TopPage.launch(activity, new TopPageParams.TopPageTransition(), false);
        activity.finish();
    }
}
