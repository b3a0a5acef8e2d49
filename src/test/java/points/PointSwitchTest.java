/*
 * Walks from the top page through point setting to PointSelect, with P200 registered as an
 * indirect programme on the test server. It picks the first list row and taps its change button.
 * The test then expects PointSwitchingConfirm with no input screen before it, confirms, and checks
 * both the completion title and that the server's card now names P200.
 */
package points;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.point.PointSwitchingComplete;
import jp.belvevio.edyapp.android.view.point.PointSwitchingConfirm;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * Point link, a programme linked through its own site: the point list's choice gets process type 2 from the service, so
 * PointSelect opens PointSwitchingConfirm (no input); confirming switches the card's link at the service
 * (point_change_indirect_point) and PointSwitchingComplete names the programme.
 */
@RunWith(ManifestProvidersRunner.class)
public class PointSwitchTest {

    @After
    public void tearDown() {
        ApplicationShareInfo.getInstance().entries.clear();
        AppHost.stopServer();
    }

    @Test
    public void aProgrammeOfItsOwnSiteIsSwitchedToAfterTheConfirmation() throws Exception {
        DucState state = AppHost.startServer();
        state.pointIssuers.put("P200", "サイトポイント");
        // Marking P200 as indirect is what makes the change lead to the switching confirmation
        // instead of the input screen used by an ordinary link.
        state.indirectPointIssuers.add("P200");
        TopPage page = TopPageRun.open();
        page.onPointsRequested();
        Activity setting = TopPageRun.next(page);
        Thread.sleep(600);
        AppHost.tap(setting.findViewById(R.id.point_select_pointselect_button));
        Activity select = TopPageRun.next(setting);
        LinearLayout list = select.findViewById(R.id.ll_select_point_list);
        TopPageRun.waitFor(() -> list.getChildCount() > 0);
        Thread.sleep(600);
        AppHost.tap(list.getChildAt(0).findViewById(R.id.rl_point_left));
        // The change button appears only after a row is chosen, so the test polls for it by id
        // rather than tapping at once.
        TopPageRun.waitFor(() -> select.findViewById(R.id.point_button_current_change) != null);
        Thread.sleep(600);
        AppHost.tap(select.findViewById(R.id.point_button_current_change));

        Activity confirm = TopPageRun.next(select);
        assertEquals(PointSwitchingConfirm.class, confirm.getClass());
        Thread.sleep(600);
        AppHost.tap(confirm.findViewById(R.id.confirmBtn));

        Activity complete = TopPageRun.next(confirm);
        assertEquals(PointSwitchingComplete.class, complete.getClass());
        assertEquals("サイトポイントに切り替えました。",
                ((TextView) complete.findViewById(R.id.labelTitle)).getText().toString());
        // Reading the server's card shows that the switch reached the service, not only the
        // screens.
        assertEquals("P200", state.cardByEdyNo(TopPageRun.EDY_NO).pointIssuerId);
    }
}
