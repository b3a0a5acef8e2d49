package app.autocharge2;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;

import java.lang.ref.WeakReference;

/**
 * The on-screen back button of a screen (the auto-charge setting): the same as the device's back
 * key, behind the app-wide double-tap guard.
 */
public final class BackButtonClickListener implements View.OnClickListener {

    private final WeakReference<FragmentActivity> activityRef;

    public BackButtonClickListener(FragmentActivity activity) {
        this.activityRef = new WeakReference<FragmentActivity>(activity);
    }

    @Override
    public void onClick(View view) {
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                FragmentActivity activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    activity.onBackPressed();
                }
                return;
            }
            long now = System.currentTimeMillis();
            // A clock that went back must not block every later tap.
            if (now < DoubleTapAspect.lastClickTime) {
                DoubleTapAspect.lastClickTime = now - 500;
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().record(t);
        }
    }
}
