/*
 * Checks that a member the stub server marks as blacklisted cannot delete a card's charge setting.
 * setUp configures the stub through system properties (one card, charge method "0", auto-charge
 * on), prepares the chip and records the card. The test adds the blacklist property and starts the
 * server, and confirmDelete opens the delete confirmation and taps delete. tearDown stops the
 * server and clears every property, because system properties are JVM-wide and would otherwise
 * reach later tests.
 */
package chargeconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import app.charge.CardUtils;
import app.database.AppDatabaseHelper;
import app.model2.EdyCardRef;
import felica.model.CardDetails;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.conf.card.BlackList;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdDeleteConfirm;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The charge-setting delete's rule: the delete confirmation, opened with the card as ChargeConfigRakutenIdModifySelect's delete button
 * opens it, sends a member who may not charge to the blocked screen, and the card keeps its setting (the delete
 * itself: ChargeSettingRowTest).
 */
@RunWith(ManifestProvidersRunner.class)
public class ChargeSettingDeleteRulesTest {

    private static final String EDY_NO = "2000123412341234";
    private static final String IDM = "0123456789ABCDEF";

    private Context context;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        System.setProperty("duc.stub.chargeMethod", "0");
        System.setProperty("duc.stub.autoCharge", "true");
        AppHost.chip("issued", EDY_NO, IDM, 3000);
        AppHost.idle();
        // the card database helper of this test's application (the previous test's one is closed)
        AppDatabaseHelper.Companion.setInstance(null);
        AppHost.recordCard(EDY_NO, IDM);
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        // Reset here as well as in setUp, so the helper this test used is not carried into the
        // next one.
        AppDatabaseHelper.Companion.setInstance(null);
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.chargeMethod");
        System.clearProperty("duc.stub.autoCharge");
        // Only the test sets this property, but @After runs even when an assertion fails, so it
        // cannot be left behind for later tests.
        System.clearProperty("duc.stub.chargeBlackListed");
    }

    /**
     * Opens the confirmation the way the modify screen does, with an EdyCardRef under
     * TRANSITION_PARAMETER, then taps delete. It polls for the next started activity for up to 150
     * rounds of idling the main looper and sleeping 40 ms, about 6,000 ms of sleep, and stops at
     * the first activity seen. If none starts, it fails with a description of the screen.
     */
    private Intent confirmDelete() throws InterruptedException {
        Intent intent = new Intent(context, ChargeConfigRakutenIdDeleteConfirm.class)
                .putExtra("TRANSITION_PARAMETER", new EdyCardRef(EDY_NO));
        ChargeConfigRakutenIdDeleteConfirm screen =
                Robolectric.buildActivity(ChargeConfigRakutenIdDeleteConfirm.class, intent).setup().get();
        Thread.sleep(600);
        AppHost.tap(screen.findViewById(R.id.delete_charge_setting_button));
        Intent next = null;
        for (int i = 0; i < 150 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(40);
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(AppHost.describe(screen), next);
        return next;
    }

    @Test
    public void blockedMemberGoesToBlackListAndKeepsTheSetting() throws Exception {
        System.setProperty("duc.stub.chargeBlackListed", "true");
        DucState state = AppHost.startServer();
        Intent next = confirmDelete();
        assertEquals(BlackList.class.getName(), next.getComponent().getClassName());
        // The stub still holds the "0" from setUp, so the refused delete left the charge setting
        // as it was.
        assertEquals("0", state.cardByEdyNo(EDY_NO).chargeMethod);
    }
}
