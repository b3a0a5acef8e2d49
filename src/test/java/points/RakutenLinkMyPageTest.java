package points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.charge.AppPrefs;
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
 * Point link, the member-ID programme for a card on no My Page yet, the member not signed in: PointSelect opens the sign-in;
 * its check after sign-in finds the card unregistered and offers to register it (the retry runs the check with
 * registration); then the link, and RakutenPointComplete asks the service for the programme campaign's gift for
 * this card (Edy number, IDm).
 */
@RunWith(ManifestProvidersRunner.class)
public class RakutenLinkMyPageTest extends SignInFlow {

    @After
    public void stopServer() {
        ApplicationShareInfo.getInstance().entries.clear();
        AppHost.stopServer();
    }

    private static AlertDialog dialogAfter(FragmentActivity screen, Fragment before) throws InterruptedException {
        Fragment[] dialog = new Fragment[1];
        TopPageRun.waitFor(() -> (dialog[0] = screen.getSupportFragmentManager()
                .findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG")) != null && dialog[0] != before
                && ((DialogFragment) dialog[0]).getDialog() instanceof AlertDialog);
        assertTrue(AppHost.describe(screen), dialog[0] != null && dialog[0] != before);
        return (AlertDialog) ((DialogFragment) dialog[0]).getDialog();
    }

    @Test
    public void aCardOnNoMyPageIsRegisteredThenLinkedAndGetsTheCampaignGift() throws Exception {
        DucState state = AppHost.startServer();
        state.pointIssuers.put("P400", "会員IDのポイント");
        state.rakutenPointIssuer = "P400";
        state.cardByEdyNo(TopPageRun.EDY_NO).myPageMember = null;
        AppPrefs.PrefKey.IS_AUTO_RSP_GIFT_TARGET.getManipulator()
                .set(Boolean.TRUE, AppPrefs.getInstance(ApplicationProvider.getApplicationContext()));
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
        Login login = loginFrom(select); // no session yet: the member signs in from PointSelect
        shadowOf(app).clearStartedServices(); // the top page's chip service
        browserStep(login, "pass1234");
        deliverToLoginScreen(login);

        AlertDialog register = dialogAfter(select, null); // the card is on no My Page
        Fragment shown = select.getSupportFragmentManager().findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG");
        Thread.sleep(600);
        AppHost.tap(register.getButton(AlertDialog.BUTTON_POSITIVE));
        AlertDialog link = dialogAfter(select, shown);
        assertEquals("member-0001", state.cardByEdyNo(TopPageRun.EDY_NO).myPageMember);
        Thread.sleep(600);
        AppHost.tap(link.getButton(AlertDialog.BUTTON_POSITIVE));

        Activity complete = TopPageRun.next(select);
        assertEquals(RakutenPointComplete.class, complete.getClass());
        assertEquals("P400", state.cardByEdyNo(TopPageRun.EDY_NO).pointIssuerId);
        TopPageRun.waitFor(() -> state.campaigns.get(0).granted.contains(TopPageRun.EDY_NO));
        assertTrue(state.campaigns.get(0).granted.contains(TopPageRun.EDY_NO));
    }
}
