/*
 * Stand-in for part of the point-card SDK (not served by any registry): the card screen's cash notice, a material
 * snackbar with the SDK's own content view.
 */
package core;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.ContentViewCallback;

/** A snackbar that shows the given content view. */
public final class CashSnackbar extends BaseTransientBottomBar<CashSnackbar> {
    public CashSnackbar(ViewGroup parent, View content, ContentCallback callback) {
        super(parent, content, callback);
    }

    /** The content comes and goes with the snackbar (no animation of its own). */
    public static final class ContentCallback implements ContentViewCallback {
        @Override
        public void animateContentIn(int delay, int duration) {
        }

        @Override
        public void animateContentOut(int delay, int duration) {
        }
    }
}
