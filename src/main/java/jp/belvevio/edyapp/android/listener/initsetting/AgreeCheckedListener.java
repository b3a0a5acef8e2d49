/*
 * Keeps the start button's enabled state in step with the agree box. The button is disabled when
 * the listener is built, and each later check change sets it to the box's state, but only while
 * the activity is alive.
 */
package jp.belvevio.edyapp.android.listener.initsetting;

import android.app.Activity;
import android.widget.Button;
import android.widget.CompoundButton;

import java.lang.ref.WeakReference;

/** The terms' agree box: the start button can be pressed only while the terms are agreed to. */
public class AgreeCheckedListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Weak, so the listener does not keep the activity reachable; a cleared or finishing activity
     * turns any change into a no-op.
     */
    private final WeakReference<Activity> activityRef;
    private final Button startButton;

    public AgreeCheckedListener(Activity activity, Button startButton) {
        this.activityRef = new WeakReference<>(activity);
        this.startButton = startButton;
        // Disabled here, so the button stays off until a change reports a check.
        startButton.setEnabled(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        startButton.setEnabled(isChecked);
    }
}
