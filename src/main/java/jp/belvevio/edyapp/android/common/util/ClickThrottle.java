package jp.belvevio.edyapp.android.common.util;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import util.ClickGuard;

/**
 * Tap-interval checks (see {@link ClickGuard}) and the accordion toggle of the registration
 * screens.
 */
public final class ClickThrottle extends ClickGuard {

    private ClickThrottle() {
    }

    /**
     * Opens a closed accordion and scrolls so that its header ({@code contentTop}) is at the top,
     * or closes an open one and scrolls back to where the list was when it was opened
     * ({@code scrollY}).
     */
    public static void toggleAccordion(final LinearLayout accordion, final ScrollView scrollView,
            final int contentTop, final int scrollY) {
        if (accordion.getVisibility() == View.VISIBLE) {
            accordion.setVisibility(View.GONE);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, scrollY);
                }
            });
        } else {
            accordion.setVisibility(View.VISIBLE);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, contentTop);
                }
            });
        }
    }
}
