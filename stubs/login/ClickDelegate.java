/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. A guarded tap of a sign-in screen's button.
 */
package login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * A button of a sign-in screen: kind 1 passes a tap on to the listener it wraps (not twice within 500 ms); kind 0
 * wraps the screen's start intent and opens its password reset page (passwordResetIntent).
 */
public final class ClickDelegate implements View.OnClickListener {
    private static long lastTap;
    private final View.OnClickListener listener;

    public ClickDelegate(Activity activity, Object target, int kind) {
        if (kind == 0) {
            listener = new IntentExtraListener(activity, (Intent) target, "passwordResetIntent");
        } else {
            listener = (View.OnClickListener) target;
        }
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastTap < 500 && now >= lastTap) {
            return;
        }
        lastTap = now;
        listener.onClick(v);
    }
}
