/*
 * Starts the local service, seeds its card state, and then walks PointSetting to PointCancel to
 * PointCancelComplete by the taps a user makes. Afterwards it checks the same DucState.Card object
 * that the service changed. The second test leaves the card unlinked and expects a notice dialog
 * instead of a new screen. After each test the server is stopped and the shared entries are
 * cleared, so that state does not carry over.
 */
package topmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.point.PointCancel;
import jp.belvevio.edyapp.android.view.point.PointCancelComplete;
import jp.belvevio.edyapp.android.view.setting.PointSetting;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

/**
 * Cancel a point link, from the top page's member area (points): PointSetting's cancel button asks the
 * service for the card's linked programme → PointCancel → cancelling ends the link at the service →
 * PointCancelComplete.
 */
@RunWith(ManifestProvidersRunner.class)
public class PointCancelFromTopTest {

    @After
    public void tearDown() {
        ApplicationShareInfo.getInstance().entries.clear();
        AppHost.stopServer();
    }

    @Test
    public void theLinkedProgrammeIsCancelled() throws Exception {
        // startServer returns the state the service answers from, so edits made here before the
        // page opens are what the app reads.
        DucState state = AppHost.startServer();
        state.pointIssuers.put("P100", "テストポイント");
        // The card is looked up by the same number the chip carries in TopPageRun.open, so the
        // cancel request reaches this record.
        DucState.Card card = state.cardByEdyNo(TopPageRun.EDY_NO);
        card.pointIssuerId = "P100";
        card.pointIssuerName = "テストポイント";
        // An issuer id, a name and status "1" give the card a linked programme. After cancelling,
        // the service is expected to hold no issuer and status "0".
        card.pointStatus = "1";
        TopPage page = TopPageRun.open();

        // Called directly instead of through a tap; it opens the points screen of the member area.
        page.onPointsRequested();
        Activity setting = TopPageRun.next(page);
        assertEquals(PointSetting.class, setting.getClass());
        Thread.sleep(600);
        AppHost.tap(setting.findViewById(R.id.point_select_centercancel_button));

        Activity cancel = TopPageRun.next(setting);
        assertEquals(PointCancel.class, cancel.getClass());
        Thread.sleep(600);
        AppHost.tap(cancel.findViewById(R.id.point_cancel_regist_cancel_btn));

        Activity complete = TopPageRun.next(cancel);
        assertEquals(PointCancelComplete.class, complete.getClass());
        assertNull(card.pointIssuerId);
        assertEquals("0", card.pointStatus);
    }

    @Test
    public void aCardLinkedToNoProgrammeGetsANoticeAndStays() throws Exception {
        AppHost.startServer();
        TopPage page = TopPageRun.open();

        page.onPointsRequested();
        Activity setting = TopPageRun.next(page);
        Thread.sleep(600);
        AppHost.tap(setting.findViewById(R.id.point_select_centercancel_button));
        // With no linked programme no screen starts, so the wait is for the dialog fragment to
        // appear in the activity's description.
        TopPageRun.waitFor(() -> AppHost.describe(setting).contains("StandardAlertDialogFragment"));

        assertTrue(AppHost.describe(setting), AppHost.describe(setting).contains(
                setting.getString(R.string.app_pointset_mse_02_000165_position)));
        assertNull(shadowOf(setting).getNextStartedActivity());
        assertFalse(setting.isFinishing());
        // the notice can't be cancelled: its 閉じる button closes it
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        AppHost.tap(notice.getButton(DialogInterface.BUTTON_POSITIVE));
        // Runs the dismissal on the main looper before isShowing is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(notice.isShowing());
    }
}
