package chargeid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.felicanetworks.mfc.ChipStore;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.RakutenIdCharge;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import login.SignInFlow;
import server.duc.DucState;
import toppage.TopPageParams;

/**
 * J12: the charge tile of the top page, for a card whose charge method is the member's card (card token),
 * asks the member to sign in, then opens RakutenIdCharge; the amount charged there is drawn on the member's
 * card chosen for charging and written to the chip, and the top page comes back with the charge's notice.
 */
@RunWith(ManifestProvidersRunner.class)
public class MemberIdChargeJobTest extends SignInFlow {

    static final String EDY_NO = "2000000000000001";
    static final String IDM = "0123456789ABCDEF";

    private DucState state;

    @Before
    public void startDuc() throws Exception {
        ApplicationShareInfo.getInstance().entries.clear();
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        System.setProperty("duc.stub.chargeMethod", "2");
        // the server replacement's port is fixed: a test run of another worktree may hold it for a while
        for (int i = 0; ; i++) {
            try {
                state = AppHost.startServer();
                break;
            } catch (java.net.BindException e) {
                if (i == 60) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    @After
    public void stopDuc() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.chargeMethod");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void tap(Activity activity, int id) {
        sleep(600);
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** Waits (real time: network and chip threads) until the activity starts another one. */
    static Intent nextStarted(Activity activity, long millis) {
        long end = System.currentTimeMillis() + millis;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            sleep(40);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void j12_chargeTileSignsInAndChargesTheMemberCard() throws Exception {
        AppHost.chip("issued", EDY_NO, IDM, 1200);
        TopPage page = (TopPage) AppHost.settle(TopPage.createIntent(RuntimeEnvironment.getApplication(),
                new TopPageParams.Builder(), false));
        long end = System.currentTimeMillis() + 10000;
        while (page.isReadingChip() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            sleep(20);
        }
        AppHost.idle();

        tap(page, R.id.osaifu_tutorial_area);
        // the member signs in
        Login login = loginFrom(page);
        // the chip reads started the chip's service: the sign-in's own service is the one to run
        shadowOf(app).clearStartedServices();
        browserStep(login, "pass1234");
        deliverToLoginScreen(login);
        Intent charge = nextStarted(page, 15000);

        assertNotNull(AppHost.describe(page), charge);
        assertEquals(RakutenIdCharge.class.getName(), charge.getComponent().getClassName());
        RakutenIdCharge screen = Robolectric.buildActivity(RakutenIdCharge.class, charge).setup().get();
        AppHost.idle();
        tap(screen, R.id.charge_input_plus_5000);
        tap(screen, R.id.charge_button);
        // the charge asks the member to sign in again before it is made
        Login again = loginFrom(screen);
        shadowOf(app).clearStartedServices();
        browserStep(again, "pass1234");
        deliverToLoginScreen(again);
        Intent top = nextStarted(screen, 20000);

        assertNotNull(AppHost.describe(screen), top);
        assertEquals(TopPage.class.getName(), top.getComponent().getClassName());
        assertEquals(1200 + 5000, ChipStore.get().getBalance());
        assertEquals(5000, state.findCard(EDY_NO, IDM).chargedTotal);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("5,000"));
    }
}
