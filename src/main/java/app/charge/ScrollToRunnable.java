/*
 * Smoothly scrolls the given ScrollView to horizontal position 0 and the stored vertical position
 * each time it is run.
 */
package app.charge;

import android.widget.ScrollView;

/** Scroll to position only. */
public final class ScrollToRunnable implements Runnable {
    public final int scrollY;
    public final ScrollView scrollView;

    public ScrollToRunnable(final int scrollY, final ScrollView scrollView) {
        this.scrollY = scrollY;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.smoothScrollTo(0, scrollY);
    }
}
