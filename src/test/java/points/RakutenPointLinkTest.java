/*
 * Runs the member-ID link for a member who is already signed in and whose My Page already holds
 * the card. The sign-in subject is set as a system property for the whole class, and the server's
 * card is given that same member. signIn stores the session before the top page opens. The test
 * picks the first programme and accepts the confirmation dialog. It then checks that
 * RakutenPointComplete opens and that the card is linked to P400 with status 1 and
 * pointNaviPermission false.
 */
package points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.point.RakutenPointComplete;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import login.SignInFlow;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * Point link, the member-ID programme: the point list's choice gets process type 4, so PointSelect signs the member in,
 * checks the card is on the member's My Page (CheckFlow) and asks to go on; confirming links the card to the
 * programme for the signed-in member (point_link_rakuten_sp) and opens RakutenPointComplete.
 */
@RunWith(ManifestProvidersRunner.class)
public class RakutenPointLinkTest extends SignInFlow {

    @BeforeClass
    public static void setSubject() {
        // The same value, member0001, is also given to the card's myPageMember in the test, and
        // clearSubject removes the property after the class.
        System.setProperty("signin.stub.subject", "member0001");
    }

    @AfterClass
    public static void clearSubject() {
        System.clearProperty("signin.stub.subject");
    }

    @After
    public void stopServer() {
        ApplicationShareInfo.getInstance().entries.clear();
        AppHost.stopServer();
    }

    @Test
    public void theSignedInMemberLinksTheCardToRakutenPoints() throws Exception {
        DucState state = AppHost.startServer();
        state.pointIssuers.put("P400", "会員IDのポイント");
        state.rakutenPointIssuer = "P400";
        state.findCard(TopPageRun.EDY_NO, TopPageRun.IDM).myPageMember = "member0001";
        // With the session stored before the top page opens, the change leads straight to the
        // confirmation dialog. Without one, as in RakutenLinkMyPageTest, PointSelect first opens
        // the sign-in.
        signIn(); // the member's session, kept by the app
        TopPage page = TopPageRun.open();
        page.onPointsRequested();
        Activity setting = TopPageRun.next(page);
        Thread.sleep(600);
        AppHost.tap(setting.findViewById(R.id.point_select_pointselect_button));
        FragmentActivity select = (FragmentActivity) TopPageRun.next(setting);
        LinearLayout list = select.findViewById(R.id.ll_select_point_list);
        TopPageRun.waitFor(() -> list.getChildCount() > 0);
        Thread.sleep(600);
        AppHost.tap(list.getChildAt(0).findViewById(R.id.rl_point_left));
        TopPageRun.waitFor(() -> select.findViewById(R.id.point_button_current_change) != null);
        Thread.sleep(600);
        AppHost.tap(select.findViewById(R.id.point_button_current_change));

        Fragment[] dialog = new Fragment[1];
        // The tagged fragment's dialog can still be null, so the poll also requires an AlertDialog
        // before the tap below casts it.
        TopPageRun.waitFor(() -> (dialog[0] = select.getSupportFragmentManager()
                .findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG")) != null
                && ((DialogFragment) dialog[0]).getDialog() != null
                && ((DialogFragment) dialog[0]).getDialog() instanceof AlertDialog);
        assertNotNull(AppHost.describe(select), dialog[0]);
        Thread.sleep(600);
        AppHost.tap(((AlertDialog) ((DialogFragment) dialog[0]).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE));

        Activity complete = TopPageRun.next(select);
        assertEquals(RakutenPointComplete.class, complete.getClass());
        DucState.Card card = state.cardByEdyNo(TopPageRun.EDY_NO);
        assertEquals("P400", card.pointIssuerId);
        assertEquals("1", card.pointStatus);
        assertFalse(card.pointNaviPermission);
    }
}
