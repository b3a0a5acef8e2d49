/*
 * Handles a tap on the member choice's link for another member by opening the member-ID input with
 * no ID preset.
 */
package j.b.a.b.j.g.w.b;

import android.view.View;

import java.lang.ref.WeakReference;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRakutenIdSelect;

/** The member choice's link for another member: the member-ID and password input, empty. */
public class OtherLinkClickListener implements View.OnClickListener {
    /**
     * A weak reference does not keep the screen alive after it is gone.
     */
    private final WeakReference<ChargeConfigRakutenIdSelect> screenRef;

    public OtherLinkClickListener(ChargeConfigRakutenIdSelect screen) {
        screenRef = new WeakReference<>(screen);
    }

    @Override
    public void onClick(View v) {
        ChargeConfigRakutenIdSelect screen = screenRef.get();
        // Returns on a gone or finishing screen, or a tap too soon after the last one.
        if (screen == null || screen.isFinishing() || !ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        // Stamps the shared click time, which LoginClickListener also checks.
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        ChargeConfigRakutenIdSelect.openRakutenIdInput(screen, null);
    }
}
