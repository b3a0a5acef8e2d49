/*
 * Drives the point-link cancel for a card linked to a programme that the test server marks as
 * indirect. It seeds the programme, its cancel site and the card's link, then walks from the top
 * page through point setting to PointCancel. It checks that the cancel button starts a view intent
 * for that site while the card's link and the screen both remain. The teardown clears the shared
 * card entries and stops the server, so the next test starts with neither.
 */
package points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.point.PointCancel;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * Point-link cancel for a programme linked through its own site (the service's active point is of type 2): PointCancel's cancel
 * button opens that site, where the link is ended; the app sends no cancel request, so the card stays linked.
 */
@RunWith(ManifestProvidersRunner.class)
public class IndirectPointCancelTest {

    @After
    public void tearDown() {
        ApplicationShareInfo.getInstance().entries.clear();
        AppHost.stopServer();
    }

    @Test
    public void theCancelButtonOpensTheProgrammesSite() throws Exception {
        DucState state = AppHost.startServer();
        state.pointIssuers.put("P200", "サイトポイント");
        // Marking P200 as indirect makes the cancel button open a site rather than send a request,
        // and the address put just below is the one the intent must carry.
        state.indirectPointIssuers.add("P200");
        state.pointSites.put("P200", "https://p200.example/edy/cancel");
        DucState.Card card = state.cardByEdyNo(TopPageRun.EDY_NO);
        card.pointIssuerId = "P200";
        card.pointIssuerName = "サイトポイント";
        TopPage page = TopPageRun.open();
        page.onPointsRequested();
        Activity setting = TopPageRun.next(page);
        Thread.sleep(600);
        AppHost.tap(setting.findViewById(R.id.point_select_centercancel_button));
        Activity cancel = TopPageRun.next(setting);
        assertEquals(PointCancel.class, cancel.getClass());

        Thread.sleep(600);
        AppHost.tap(cancel.findViewById(R.id.point_cancel_regist_cancel_btn));
        // getNextStartedActivity takes the intent off Robolectric's queue and returns null if the
        // tap started nothing, so the next assertion would then fail on a null intent.
        Intent site = shadowOf(cancel).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://p200.example/edy/cancel", site.getDataString());
        // The server's card object is read directly, and it still names P200, so no cancel reached
        // the service.
        assertEquals("P200", card.pointIssuerId);
        assertFalse(cancel.isFinishing());
    }
}
