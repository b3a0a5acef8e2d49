package chargebase;

import android.app.Activity;
import android.view.View;

import androidx.lifecycle.Observer;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;

/** Shows the charge popup's lead to the cash charge when the display switch is on, its spacer otherwise. */
public final class DisplayFlagObserver implements Observer<Boolean> {
    private final WeakReference<Activity> activityRef;

    public DisplayFlagObserver(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onChanged(Boolean show) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        boolean visible = Boolean.TRUE.equals(show);
        activity.findViewById(R.id.rakutencash_announcement_area).setVisibility(visible ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.without_rakutencash_spacer).setVisibility(visible ? View.GONE : View.VISIBLE);
    }
}
