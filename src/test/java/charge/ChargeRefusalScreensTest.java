/*
 * Builds BlackListUserErrorComplete with a PaymentEntry under "TRANSITION_PARAMETER". It checks
 * that the screen's model holds the entry, recreates the activity through the same controller and
 * checks again. Then it taps the top-page button and checks that TopPage was started and the
 * screen is finishing.
 */
package charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import app.aspect.DoubleTapAspect;
import app.model4.PaymentHistory;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.BlackListUserErrorComplete;
import jp.belvevio.edyapp.android.view.top.TopPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.android.controller.ActivityController;
import jp.belvevio.edyapp.testing.AppHost;

/**
 * The credit-card charge's refused member: the end screen of the black-listed user's request keeps the request it was given across a
 * re-creation and closes to the top page.
 */
@RunWith(ManifestProvidersRunner.class)
public class ChargeRefusalScreensTest {

    @Test
    public void blackListCompleteKeepsRequestAndClosesToTop() {
        // An empty entry is enough, because only its type is checked.
        PaymentHistory.PaymentEntry entry = new PaymentHistory.PaymentEntry();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), BlackListUserErrorComplete.class);
        intent.putExtra("TRANSITION_PARAMETER", entry);
        ActivityController<BlackListUserErrorComplete> controller =
                Robolectric.buildActivity(BlackListUserErrorComplete.class, intent).setup();
        assertTrue(controller.get().model.entry instanceof PaymentHistory.PaymentEntry);

        // Destroys and rebuilds the activity as a configuration change would. controller.get()
        // afterwards returns the new instance.
        controller.recreate();
        BlackListUserErrorComplete screen = controller.get();
        // instanceof is also false for null, so this fails if the entry is lost.
        assertTrue(screen.model.entry instanceof PaymentHistory.PaymentEntry);

        // Zeroing the guard's last click time lets the tap through without a real-time wait.
        DoubleTapAspect.lastClickTime = 0L;
        AppHost.tap(screen.findViewById(R.id.nav_to_top));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopPage.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
