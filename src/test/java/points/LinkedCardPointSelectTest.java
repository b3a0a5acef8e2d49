/*
 * Checks the change path for a card the test server already holds as linked, with programme P100
 * and status 1. The test walks from the top page through settings and point setting to
 * PointSelect. It then waits for the programme list to fill and looks for the linked-programme
 * message among the screen's texts.
 */
package points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.point.PointSelect;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * Point link for a card already linked: settings → point → change opens PointSelect with the linked programme and its
 * detail (the service's linked programme lacked the detail and update flag of its list entry, and the screen threw).
 */
@RunWith(ManifestProvidersRunner.class)
public class LinkedCardPointSelectTest {

    @After
    public void tearDown() {
        ApplicationShareInfo.getInstance().entries.clear();
        AppHost.stopServer();
    }

    @Test
    public void changingTheLinkedProgrammeOpensTheProgrammeList() throws Exception {
        DucState state = AppHost.startServer();
        state.pointIssuers.put("P100", "テストポイント");
        DucState.Card card = state.cardByEdyNo(TopPageRun.EDY_NO);
        card.pointIssuerId = "P100";
        card.pointIssuerName = "テストポイント";
        // Status "1" is the same linked state that PointLinkTest expects on the server's card
        // after a successful link.
        card.pointStatus = "1";
        TopPage page = TopPageRun.open();
        page.openSettings();
        Activity settings = TopPageRun.next(page);
        Thread.sleep(600);
        AppHost.tap(settings.findViewById(R.id.s_bt_point));
        Activity setting = TopPageRun.next(settings);
        Thread.sleep(600);
        AppHost.tap(setting.findViewById(R.id.point_select_pointselect_button));

        Activity select = TopPageRun.next(setting);
        assertEquals(PointSelect.class, select.getClass());
        LinearLayout list = select.findViewById(R.id.ll_select_point_list);
        // The list fills only after the service replies, so the test polls for a first child
        // before reading texts. The describe output serves as the failure message.
        TopPageRun.waitFor(() -> list.getChildCount() > 0);
        assertTrue(AppHost.describe(select), AppHost.texts(select.getWindow().getDecorView()).contains("テストポイントと連携中です。"));
    }
}
