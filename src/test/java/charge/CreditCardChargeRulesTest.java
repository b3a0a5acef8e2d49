/*
 * Checks the rules of the credit card charge through the screens, using the stub server. Each test
 * sets the duc.stub properties it needs and then starts the server, either itself or through
 * openCharge, which also opens CreditCardCharge from the top page's charge tile. Tests then flip
 * flags on the server's card through card() to change how the next charge is answered. Outcomes
 * are read from the screen text through AppHost.describe, from the chip balance and from the
 * server's chargedTotal and pendingWrites. setUp does not start the server, so a test can set
 * further properties first, and tearDown clears every property that any test here sets.
 */
package charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.felicanetworks.mfc.ChipStore;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.ChargeComplete;
import jp.belvevio.edyapp.android.view.charge.CreditCardCharge;
import jp.belvevio.edyapp.android.view.threedsec.ThreeDSBrowser;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import params.ThreeDSParams;

/**
 * The rules the credit card charge (from the top page's charge tile) rests on: the first-charge lock, a refused card
 * and a black-listed member, the 3-D Secure step, a charge the server booked but never wrote to the chip, and the
 * password-less charge.
 */
@RunWith(ManifestProvidersRunner.class)
public class CreditCardChargeRulesTest {

    static final String EDY_NO = "2000000000000001";
    static final String IDM = "0123456789ABCDEF";

    private DucState state;

    @Before
    public void setUp() {
        ApplicationShareInfo.getInstance().entries.clear();
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        System.setProperty("duc.stub.chargeMethod", "0");
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        // This list must name every stub property any test here sets, or that property would stay
        // set for the next test.
        for (String p : new String[] {"cards", "chargeMethod", "initialLock", "threeDs", "passless", "newMember"}) {
            System.clearProperty("duc.stub." + p);
        }
        ApplicationShareInfo.getInstance().entries.clear();
    }

    /**
     * Valid only after the server has started, because state is assigned there.
     */
    private DucState.Card card() {
        return state.findCard(EDY_NO, IDM);
    }

    /**
     * Spaces taps at least 600 ms apart and then runs 300 ms of main looper time for the click's
     * work.
     */
    private static void tap(Activity activity, int id) throws InterruptedException {
        Thread.sleep(600);
        AppHost.tap(activity.findViewById(id));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** Top page on a chip of 1,200 yen, charge tile tapped; the started screen's intent (null if none). */
    private Intent tapChargeTile(TopPage page) throws Exception {
        tap(page, R.id.osaifu_tutorial_area);
        return AppHost.startedWithin(page, 15000);
    }

    private CreditCardCharge openCharge() throws Exception {
        return openCharge(1200);
    }

    /** The charge screen from the top page's charge tile, the chip holding this balance. */
    private CreditCardCharge openCharge(long balance) throws Exception {
        // The server starts here, after any properties the test has set, and the chip is set to
        // the given balance before the top page is built.
        state = AppHost.startServer();
        AppHost.chip("issued", EDY_NO, IDM, balance);
        TopPage page = AppHost.topPage();
        Intent charge = tapChargeTile(page);
        assertNotNull(AppHost.describe(page), charge);
        assertEquals(CreditCardCharge.class.getName(), charge.getComponent().getClassName());
        CreditCardCharge screen = Robolectric.buildActivity(CreditCardCharge.class, charge).setup().get();
        AppHost.idle();
        return screen;
    }

    /** Taps OK on the dialog the screen shows, as the member does before charging again. */
    private static void closeDialog(CreditCardCharge screen) throws InterruptedException {
        Thread.sleep(600);
        // The dialog is looked up by its fragment tag; when none is shown, only the idle runs.
        Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG");
        if (dialog != null) {
            AppHost.tap(((AlertDialog) ((DialogFragment) dialog).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        }
        AppHost.idle();
    }

    /** 5,000 yen with the member's password. */
    private void chargeWithPassword(CreditCardCharge screen) throws InterruptedException {
        tap(screen, R.id.charge_input_plus_5000);
        ((EditText) screen.findViewById(R.id.pw_edit)).setText("edy1234");
        tap(screen, R.id.charge_button);
    }

    /**
     * Polls the screen description for up to 20 seconds, advancing the main looper by 50 ms each
     * round; the final assert prints the description if the text never appeared.
     */
    private void waitFor(Activity screen, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!AppHost.describe(screen).contains(text) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(AppHost.describe(screen), AppHost.describe(screen).contains(text));
    }

    @Test
    public void aCardInItsFirstChargeLockGetsTheLockNoticeAndNoChargeScreen() throws Exception {
        System.setProperty("duc.stub.initialLock", "true");
        state = AppHost.startServer();
        AppHost.chip("issued", EDY_NO, IDM, 1200);
        TopPage page = AppHost.topPage();

        // With the lock set, the tile starts no screen, the notice text looked up by id must
        // appear on the top page, and the chip stays at 1200.
        assertNull(tapChargeTile(page));
        waitFor(page, page.getString(2131755560));
        assertEquals(1200, ChipStore.get().getBalance());
    }

    @Test
    public void aRefusedCardAndABlackListedMemberAreNotChargedAndTheReasonIsShown() throws Exception {
        CreditCardCharge screen = openCharge();
        // The flag is set after the screen is open, so only the charge request is refused.
        card().creditCard.refused = true;
        chargeWithPassword(screen);
        waitFor(screen, "このカードはご利用いただけません");
        closeDialog(screen);

        // The second charge taps the button again with the amount and password left from the first
        // try; black-listing shows the charge error together with the charge settings button.
        card().creditCard.refused = false;
        card().chargeBlackListed = true;
        tap(screen, R.id.charge_button);
        waitFor(screen, screen.getString(R.string.message_charge_error));
        assertTrue(AppHost.describe(screen), AppHost.describe(screen).contains(screen.getString(R.string.btn_open_charge_setting)));

        // Neither attempt changed the chip or the server total, nor did either start another
        // screen.
        assertEquals(1200, ChipStore.get().getBalance());
        assertEquals(0, card().chargedTotal);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aThreeDSecureCardOpensTheCheckPageAndChargesOnceThePageAnswers() throws Exception {
        System.setProperty("duc.stub.threeDs", "true");
        CreditCardCharge screen = openCharge();
        chargeWithPassword(screen);

        // The charge first opens ThreeDSBrowser, whose parameters carry the ACS URL and the post
        // data that holds md.
        Intent check = AppHost.nextStarted(screen);
        assertEquals(ThreeDSBrowser.class.getName(), check.getComponent().getClassName());
        ThreeDSParams.Transition params = (ThreeDSParams.Transition) check.getSerializableExtra("TRANSITION_PARAMETER");
        assertTrue(params.url, params.url.endsWith("/3ds/acs"));
        assertEquals(0, card().chargedTotal); // nothing charged before the check
        // The post data is a query string, so it is parsed behind a placeholder URI to read md.
        String md = Uri.parse("x:/?" + params.postData).getQueryParameter("md");

        // the check's page answers through the browser's prompt bridge
        ThreeDSBrowser browser = Robolectric.buildActivity(ThreeDSBrowser.class, check).setup().get();
        WebView web = browser.findViewById(2131297357);
        // A proxy that does nothing implements the hidden JsResult$ResultReceiver interface, which
        // lets a JsPromptResult be built by reflection because onJsPrompt needs one.
        Object receiver = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Class.forName("android.webkit.JsResult$ResultReceiver")}, (p, m, a) -> null);
        JsPromptResult prompt = ReflectionHelpers.callConstructor(JsPromptResult.class,
                ClassParameter.from(Class.forName("android.webkit.JsResult$ResultReceiver"), receiver));
        // A prompt named threeDSAuthResultForEdyApp, carrying PaRes and the same MD, is the answer
        // that makes the browser finish.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, params.url, "threeDSAuthResultForEdyApp",
                "{\"PaRes\":\"signed-by-the-issuer\",\"MD\":\"" + md + "\"}", prompt);
        assertTrue(browser.isFinishing());

        // Hands the browser's result code and intent back to the charge screen as an activity
        // result, and the charge goes on from there.
        shadowOf(screen).receiveResult(check, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        Intent complete = AppHost.nextStarted(screen);

        assertEquals(ChargeComplete.class.getName(), complete.getComponent().getClassName());
        assertEquals(1200 + 5000, ChipStore.get().getBalance());
        assertEquals(5000, card().chargedTotal);
    }

    @Test
    public void aChargeBookedWhoseChipWriteNeverRanGoesOntoTheChipBeforeAnotherCharge() throws Exception {
        CreditCardCharge screen = openCharge();
        card().gifts.clear();
        state.openCharge(card(), 3000); // charged at the server; the chip write was lost
        chargeWithPassword(screen);
        // The new charge ends with the unknown error message, but the booked charge was written
        // first: 1200 + 3000 = 4200. chargedTotal stays at 3000 and no write is left pending.
        waitFor(screen, screen.getString(R.string.message_unknown_exception_happened));

        assertEquals(1200 + 3000, ChipStore.get().getBalance());
        assertEquals(3000, card().chargedTotal); // the new 5,000 was not charged
        assertTrue(card().pendingWrites.isEmpty());
    }

    @Test
    public void aPasswordLessCardIsChargedWithoutThePassword() throws Exception {
        System.setProperty("duc.stub.passless", "true");
        CreditCardCharge screen = openCharge();
        tap(screen, R.id.charge_input_plus_5000);
        // the screen still asks for something in the password field (the charge button waits for it); it is not sent
        ((EditText) screen.findViewById(R.id.pw_edit)).setText("wrong99");
        tap(screen, R.id.charge_button);

        // The charge completes even though the password is wrong: 1200 + 5000 = 6200.
        Intent complete = AppHost.nextStarted(screen);
        assertEquals(ChargeComplete.class.getName(), complete.getComponent().getClassName());
        assertEquals(1200 + 5000, ChipStore.get().getBalance());
        assertEquals(5000, card().chargedTotal);
    }

    @Test
    public void aRegularMemberIsGivenTheChipsWholeLimitWithoutTheNewMemberNotice() throws Exception {
        // With 21000 on the chip no dialog is open, and a 5000 charge that brings the chip to
        // 26000 still completes.
        CreditCardCharge screen = openCharge(21000);
        assertNull(AppHost.describe(screen), screen.getSupportFragmentManager().findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG"));
        chargeWithPassword(screen);

        assertEquals(ChargeComplete.class.getName(), AppHost.nextStarted(screen).getComponent().getClassName());
        assertEquals(21000 + 5000, ChipStore.get().getBalance());
    }

    @Test
    public void aNewMemberIsToldOfTheLoweredLimit() throws Exception {
        System.setProperty("duc.stub.newMember", "true");
        // With newMember set, the beginner-limit warning shows as soon as the screen opens.
        CreditCardCharge screen = openCharge(1200);
        assertTrue(AppHost.describe(screen), AppHost.describe(screen).contains(screen.getString(R.string.warning_charge_beginner_limit)));
    }
}
