package chargeid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.RakutenIdCharge;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import login.SignInFlow;
import server.duc.DucState;
import toppage.TopPageParams;

/**
 * The steps of the member-ID charge that its tests share: the phone's card with the member's card as its
 * charge method, the top page's charge tile, the member's sign-in, the charge screen, the amount and the charge
 * button with the sign-in the charge asks for.
 */
public abstract class MemberIdChargeRun extends SignInFlow {

    static final String EDY_NO = "2000000000000001";
    static final String IDM = "0123456789ABCDEF";

    protected DucState state;
    /** The amount on the charge screen when the charge button was tapped. */
    protected int amount;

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
        AppHost.tap(activity.findViewById(id));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** The member signs in where the app asks for it (the browser step with this password). */
    void signIn(androidx.fragment.app.FragmentActivity screen, String password) throws Exception {
        Login login = loginFrom(screen);
        // the chip reads started the chip's service: the sign-in's own service is the one to run
        shadowOf(app).clearStartedServices();
        browserStep(login, password);
        deliverToLoginScreen(login);
    }

    /** The charge tile, the member's sign-in, up to the screen it opens (started from the page, or null). */
    Intent chargeTile(TopPage page) throws Exception {
        tap(page, R.id.osaifu_tutorial_area);
        signIn(page, "pass1234");
        return AppHost.startedWithin(page, 15000);
    }

    /** The charge screen the tile opened, with this amount entered and charged; the member signs in again. */
    RakutenIdCharge charge(Intent charge, int plusButton) throws Exception {
        assertNotNull(charge);
        assertEquals(RakutenIdCharge.class.getName(), charge.getComponent().getClassName());
        RakutenIdCharge screen = Robolectric.buildActivity(RakutenIdCharge.class, charge).setup().get();
        AppHost.idle();
        tap(screen, plusButton);
        // the amount starts at the one charged last (kept by the app), plus the button's
        amount = jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment
                .find(screen.getSupportFragmentManager()).getChargeAmount();
        // the charge button waits for the way the member confirms the charge: the password
        tap(screen, R.id.rb_auth_pw);
        tap(screen, R.id.charge_button);
        // the charge asks the member to sign in again before it is made
        signIn(screen, "pass1234");
        return screen;
    }
}
