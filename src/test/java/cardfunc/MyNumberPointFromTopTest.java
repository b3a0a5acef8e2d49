/*
 * Drives the point programme's application from the top page, against a local stub service that
 * AppHost.startServer starts and whose DucState it returns. TopPageRun.open brings up the top
 * page, and CardBalanceTransferTest.tap moves from each screen to the one it launches. After the
 * apply tap the test polls for the view intent the app starts, then checks the token in its URL
 * against what the service recorded. tearDown stops the server and empties ApplicationShareInfo's
 * entries so a later test does not see this run's entries.
 */
package cardfunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import app.edy.errors.ApplicationShareInfo;
import flow.ApplyFlow;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.mynumberpoint.MyNumberPointApplicationSelect;
import jp.belvevio.edyapp.android.view.mynumberpoint.MyNumberPointEdyNoConfirm;
import jp.belvevio.edyapp.android.view.mynumberpoint.MyNumberPointMenu;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * The public point programme as the app starts it: its entry on the top page (MyNumberPointFragment) opens
 * its menu; applying with the phone's chip shows the chip's card number to confirm, and the application is
 * handed to the programme's page the service names for that card.
 */
@RunWith(ManifestProvidersRunner.class)
public class MyNumberPointFromTopTest {

    @After
    public void tearDown() {
        AppHost.stopServer();
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void theMenuLeadsToTheChipsCardNumberAndItsApplication() throws Exception {
        // The returned state is read at the end to see what the service stored for the
        // application.
        DucState state = AppHost.startServer();
        TopPage page = TopPageRun.open();

        // Each step asserts the screen class before going on, so a wrong branch fails at the
        // screen where it happened.
        Activity menu = CardBalanceTransferTest.tap(page, R.id.mnp_text_button_with_transition);
        assertEquals(MyNumberPointMenu.class, menu.getClass());
        Activity select = CardBalanceTransferTest.tap(menu, R.id.mnp_menu_btn_entry);
        assertEquals(MyNumberPointApplicationSelect.class, select.getClass());

        ((CheckBox) select.findViewById(R.id.mnpas_chk_box)).setChecked(true);
        Activity confirm = CardBalanceTransferTest.tap(select, R.id.mynumber_point_osaifu_apply_button);
        assertEquals(MyNumberPointEdyNoConfirm.class, confirm.getClass());
        // The confirm screen must show the chip's card number in hyphen-separated groups of four.
        assertEquals("2000-0000-0000-0001",
                ((TextView) confirm.findViewById(R.id.mnpec_edy_no)).getText().toString());

        // Waits out the same 600 ms double-tap guard that tap() sleeps for, because the apply
        // button is pressed directly here.
        Thread.sleep(600);
        AppHost.tap(confirm.findViewById(R.id.mnpec_apply_btn));
        Intent page2 = null;
        // Polls up to 400 rounds, each idling the main looper for 25 ms and sleeping 25 ms, so the
        // service call gets at least 10 s of real time (400 × 25 ms).
        for (int i = 0; i < 400 && page2 == null; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
            page2 = shadowOf(confirm).getNextStartedActivity();
        }
        // If nothing was started, describe(confirm) supplies the failure message, showing what the
        // confirm screen holds instead.
        assertNotNull(AppHost.describe(confirm), page2);
        assertEquals(Intent.ACTION_VIEW, page2.getAction());
        // The service must map the page URL's token query parameter to the chip's number joined
        // with ":apply".
        String token = page2.getData().getQueryParameter("token");
        assertEquals(TopPageRun.EDY_NO + ":apply", state.myNumberPointTargets.get(token));
        assertTrue(ApplyFlow.isCompleted());
    }
}
