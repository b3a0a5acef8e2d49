/*
 * Runs the old phone's side against the stub server that AppHost starts. System properties list
 * the server's cards and its gifts, a chip is placed for the card, and the top page is settled and
 * then waited on until it stops reading the chip. The test reaches the explanation through the
 * options menu, waits for the explanation's model to load the card detail, taps send, and polls
 * with awaitNext until an activity starts. tearDown stops the server, clears both properties and
 * empties the shared card entries.
 */
package migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import app.edy.errors.ApplicationShareInfo;
import issue.OnlineMoveJobTest;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.melmebex.ExplainMobileChange;
import jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyTypeSelect;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import toppage.TopPageParams;

/**
 * Device change, the old phone's side: the top page's device-change entry opens the explanation, which reads the
 * chip; its send button asks the server for the card's gifts and, with none to receive first, opens
 * the type select screen for the chip's card with the balance to send.
 */
@RunWith(ManifestProvidersRunner.class)
public class MobileChangeJobTest {

    private static final String EDY_NO = "2000123412345678";
    private static final String IDM = "0123456789ABCDEF";

    @After
    public void tearDown() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.gifts");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    /**
     * Polls at most 400 rounds, each a 25 ms sleep plus 50 ms of main-looper time, which gives the
     * server's answer real time to arrive. The first recorded start ends the loop. If nothing has
     * started after the last round, the test fails with the screen's state and the latest reports.
     */
    private static Intent awaitNext(Activity screen) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 400 && next == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(AppHost.describe(screen) + "\n" + OnlineMoveJobTest.lastReports(), next);
        return next;
    }

    @Test
    public void sendOpensTheTypeSelectForTheChipsCard() throws Exception {
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        // An empty gifts list means there is nothing to receive first, so send goes straight to
        // the type select.
        System.setProperty("duc.stub.gifts", "");
        AppHost.startServer();
        ApplicationShareInfo.getInstance().entries.clear();
        AppHost.chip("issued", EDY_NO, IDM, 1200);
        Activity settled = AppHost.settle(TopPage.createIntent(RuntimeEnvironment.getApplication(),
                new TopPageParams.Builder(), false));
        TopPage page = (TopPage) settled;
        // Waits at most 400 rounds of looper time and sleep for the top page to finish reading the
        // chip before its menu is used.
        for (int i = 0; i < 400 && page.isReadingChip(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }

        // A RoboMenu takes the place of the real options menu. The device-change entry is found by
        // its title text, and if more than one item matches, the last one wins.
        RoboMenu menu = new RoboMenu(page);
        page.onCreateOptionsMenu(menu);
        MenuItem entry = null;
        for (int i = 0; i < menu.size(); i++) {
            if (page.getString(R.string.top_menu_mobile_change).contentEquals(menu.getItem(i).getTitle())) {
                entry = menu.getItem(i);
            }
        }
        assertNotNull(entry);
        page.onOptionsItemSelected(entry);
        Intent explainIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(ExplainMobileChange.class.getName(), explainIntent.getComponent().getClassName());

        ExplainMobileChange explain = Robolectric.buildActivity(ExplainMobileChange.class, explainIntent).setup().get();
        // model.detail stays null until the explanation has read the chip, so the test waits on it
        // before checking the card number.
        for (int i = 0; i < 400 && explain.model.detail == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertNotNull(AppHost.describe(explain) + "\n" + OnlineMoveJobTest.lastReports(), explain.model.detail);
        assertEquals(EDY_NO, explain.model.getRecord().getEdyNo());
        Thread.sleep(600);
        AppHost.tap(explain.findViewById(R.id.explain_mobile_change_send_button));

        Intent next = awaitNext(explain);
        assertEquals(MobileMigrationEdyTypeSelect.class.getName(), next.getComponent().getClassName());
        MobileMigrationEdyTypeSelect select = Robolectric.buildActivity(MobileMigrationEdyTypeSelect.class, next).setup().get();
        // The type select gets a parameter marked as having a balance and the flag state for the
        // chip's card number, and it shows the other-type button.
        assertTrue(select.model.parameter.hasBalance);
        assertEquals(EDY_NO, select.getFlagState().state.getEdyNo());
        assertEquals(View.VISIBLE, select.findViewById(R.id.mcets_btn_other).getVisibility());
    }
}
