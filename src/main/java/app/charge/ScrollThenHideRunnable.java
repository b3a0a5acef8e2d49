/*
 * Smoothly scrolls a ScrollView to a target position, then checks about every 100 ms for up to 400
 * ms and applies the target visibility to a view once the scroll position matches the target
 * exactly.
 */
package app.charge;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/** Scroll to position then hide the layout after the scroll finished. */
public final class ScrollThenHideRunnable implements Runnable {
    public final int targetScrollY;
    public final ScrollView scrollView;
    public final View view;
    public final int targetVisibility;

    public ScrollThenHideRunnable(final int targetScrollY, final ScrollView scrollView, final LinearLayout view,
            final int targetVisibility) {
        this.targetScrollY = targetScrollY;
        this.scrollView = scrollView;
        this.view = view;
        this.targetVisibility = targetVisibility;
    }

    @Override
    public final void run() {
        scrollView.smoothScrollTo(0, targetScrollY);
        new CountDownTimer(400, 100) {
            @Override
            public void onTick(final long millisUntilFinished) {
                // An exact match cancels the timer, so onFinish does not run; if the position
                // never matches exactly within 400 ms, onFinish sets GONE instead of
                // targetVisibility.
                if (scrollView.getScrollY() == targetScrollY) {
                    cancel();
                    view.setVisibility(targetVisibility);
                }
            }

            @Override
            public void onFinish() {
                view.setVisibility(View.GONE);
            }
        }.start();
    }
}
