/*
 * Opens the card registration page from the card confirmation screen through UrlLauncher. The same
 * double-tap guard as the other buttons holds it back.
 */
package hf;

import android.view.View;

import java.lang.ref.WeakReference;

import app.aspect.DoubleTapAspect;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirmNew;

/** The card confirmation's button for a member with no card: the card registration page. */
public final class MyPageClickListener implements View.OnClickListener {
    /**
     * Held weakly, so this listener does not keep a closed screen alive.
     */
    private final WeakReference<ChargeConfigInfoConfirmNew> screenRef;

    public MyPageClickListener(ChargeConfigInfoConfirmNew screen) {
        screenRef = new WeakReference<>(screen);
    }

    @Override
    public void onClick(View v) {
        ChargeConfigInfoConfirmNew screen = screenRef.get();
        // A gone or finishing screen, or a tap too soon after the last, is ignored.
        if (screen == null || screen.isFinishing() || !ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        // The time is stamped before the page opens, so a quick second tap is rejected.
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        UrlLauncher.openUrlWithDialog(screen, screen.getString(R.string.url_card_registration), null);
    }
}
