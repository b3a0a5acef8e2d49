/*
 * Walks the point-link flow from the top page against the local service, whose state each test
 * seeds with one programme and inspects afterwards. PointSelect fills its list asynchronously, so
 * each step waits with TopPageRun.waitFor before tapping. Before each tap it also pauses past the
 * double-tap guard. The second test withdraws the programme after it was chosen, so the request
 * behind the change button fails and the screen shows a dialog instead of moving on.
 */
package topmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.point.PointComplete;
import jp.belvevio.edyapp.android.view.point.PointConfirm;
import jp.belvevio.edyapp.android.view.point.PointInput;
import jp.belvevio.edyapp.android.view.point.PointSelect;
import jp.belvevio.edyapp.android.view.setting.PointSetting;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

/**
 * Link a point programme, from the top page's member area (points): PointSetting → PointSelect shows the
 * service's programmes → the chosen programme's button asks the service for its next view → PointInput →
 * PointConfirm → PointComplete, and the service holds the card linked to that programme.
 */
@RunWith(ManifestProvidersRunner.class)
public class PointLinkFromTopTest {

    @After
    public void tearDown() {
        ApplicationShareInfo.getInstance().entries.clear();
        AppHost.stopServer();
    }

    @Test
    public void aProgrammeChosenFromTheListIsLinkedToTheCard() throws Exception {
        DucState state = AppHost.startServer();
        // This is the only programme the service offers, so the first row of the list is this one.
        state.pointIssuers.put("P100", "テストポイント");
        TopPage page = TopPageRun.open();

        page.onPointsRequested();
        Activity setting = TopPageRun.next(page);
        assertEquals(PointSetting.class, setting.getClass());
        Thread.sleep(600);
        AppHost.tap(setting.findViewById(R.id.point_select_pointselect_button));

        Activity select = TopPageRun.next(setting);
        assertEquals(PointSelect.class, select.getClass());
        LinearLayout list = select.findViewById(R.id.ll_select_point_list);
        // The rows arrive from a network call on another thread; waitFor runs the main looper
        // until they are added, for up to about ten seconds.
        TopPageRun.waitFor(() -> list.getChildCount() > 0);
        assertTrue(AppHost.describe(select), list.getChildCount() > 0);
        Thread.sleep(600);
        // Tapping the row's left part selects the programme and brings up the change button, which
        // the next wait looks for.
        AppHost.tap(list.getChildAt(0).findViewById(R.id.rl_point_left));
        TopPageRun.waitFor(() -> select.findViewById(R.id.point_button_current_change) != null);
        Thread.sleep(600);
        AppHost.tap(select.findViewById(R.id.point_button_current_change));

        Activity input = TopPageRun.next(select);
        assertEquals(PointInput.class, input.getClass());
        LinearLayout rows = input.findViewById(R.id.linear_layout_point_input);
        ((EditText) rows.getChildAt(0).findViewById(R.id.edit_text_point_input)).setText("12345678");
        Thread.sleep(600);
        AppHost.tap(input.findViewById(R.id.btn_point_input_next));
        Activity confirm = TopPageRun.next(input);
        assertEquals(PointConfirm.class, confirm.getClass());
        Thread.sleep(600);
        AppHost.tap(confirm.findViewById(R.id.text_view_confirm_use));

        Activity complete = TopPageRun.next(confirm);
        assertEquals(PointComplete.class, complete.getClass());
        assertEquals("テストポイントとの連携が完了しました",
                ((TextView) complete.findViewById(R.id.text_point_complete_title_label)).getText().toString());
        // The link is checked in the service's card record, not only on the screen.
        assertEquals("P100", state.cardByEdyNo(TopPageRun.EDY_NO).pointIssuerId);
    }

    @Test
    public void aProgrammeTheServiceNoLongerOffersIsRefusedAndTheListStays() throws Exception {
        DucState state = AppHost.startServer();
        state.pointIssuers.put("P100", "テストポイント");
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
        TopPageRun.waitFor(() -> select.findViewById(R.id.point_button_current_change) != null);
        // Removed after the row was selected but before the change button is tapped, so only that
        // last request finds the programme missing.
        state.pointIssuers.remove("P100"); // withdrawn while the list was shown

        Thread.sleep(600);
        AppHost.tap(select.findViewById(R.id.point_button_current_change));
        TopPageRun.waitFor(() -> AppHost.describe(select).contains("StandardAlertDialogFragment"));

        assertTrue(AppHost.describe(select), AppHost.describe(select).contains("StandardAlertDialogFragment"));
        // No PointInput is started, and the card stays without an issuer.
        assertNull(shadowOf(select).getNextStartedActivity());
        assertNull(state.cardByEdyNo(TopPageRun.EDY_NO).pointIssuerId);
    }
}
