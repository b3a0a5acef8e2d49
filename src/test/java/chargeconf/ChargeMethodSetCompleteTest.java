/*
 * Drives the two end screens of the charge-method set-up. Each test builds a screen, and
 * assertReturnsToTop taps its return button and checks that TopPage is started and the screen
 * finishes. The initial-lock screen is first checked for its lock message, which may sit in any
 * view under the decor view.
 */
package chargeconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import app.aspect.DoubleTapAspect;
import click.ClickTimer;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdWithLockComplete;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRidCompleteInitLock;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/** The charge-method set-up's ends: the charge method set with the initial lock; both complete screens lead back to the top page. */
@RunWith(ManifestProvidersRunner.class)
public class ChargeMethodSetCompleteTest {

    /**
     * Zeroes both last-click times before the tap so that a time left by an earlier tap has no
     * bearing on this one. After idling, the next started activity must be TopPage and the screen
     * must be finishing.
     */
    private static void assertReturnsToTop(Activity screen) {
        DoubleTapAspect.lastClickTime = 0L;
        ClickTimer.lastClickTime = 0L;
        AppHost.tap(screen.findViewById(R.id.returnTopButton));
        AppHost.idle();
        assertEquals(TopPage.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void initialLockCompleteShowsLockAndReturnsToTop() {
        ChargeConfigRidCompleteInitLock screen =
                Robolectric.buildActivity(ChargeConfigRidCompleteInitLock.class).setup().get();
        assertTrue(AppHost.texts(screen.getWindow().getDecorView())
                .contains(screen.getString(R.string.chargeconf_rid_init_lock_message)));
        assertReturnsToTop(screen);
    }

    @Test
    public void withLockCompleteReturnsToTop() {
        assertReturnsToTop(Robolectric.buildActivity(ChargeConfigRakutenIdWithLockComplete.class).setup().get());
    }
}
