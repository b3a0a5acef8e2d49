/*
 * Opens the member-card page from a string resource through UrlLauncher. Taps are ignored when the
 * screen is gone or finishing, or too soon after the last tap; the last-tap time is shared static
 * state in DoubleTapAspect.
 */
package app.main.android.base.ui.listener.charge.link;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import app.aspect.DoubleTapAspect;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.R;

/** The member-ID input's link to the page on charging with the member's card (the service's web page). */
public class ChargeLinkClickListener implements View.OnClickListener {
    /**
     * The weak reference keeps the listener from holding the screen alive.
     */
    private final WeakReference<FragmentActivity> screenRef;

    public ChargeLinkClickListener(FragmentActivity screen) {
        screenRef = new WeakReference<>(screen);
    }

    @Override
    public void onClick(View v) {
        FragmentActivity screen = screenRef.get();
        if (screen == null || screen.isFinishing() || !ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        // The time is stamped before the URL opens, so quick repeat taps are dropped.
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        UrlLauncher.openUrlWithDialog(screen, screen.getString(R.string.charge_config_member_card_url), null);
    }
}
