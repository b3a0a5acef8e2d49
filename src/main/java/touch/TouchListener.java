package touch;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Touch listener of a screen's WebView: a touch gives the WebView the focus (so that a form field
 * of the page can take the keyboard) while the screen is open. The touch itself goes on to the
 * WebView.
 */
public final class TouchListener implements View.OnTouchListener {
    public final WeakReference<Activity> activityRef;

    public TouchListener(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !view.hasFocus()) {
            view.requestFocus();
        }
        return false;
    }
}
