/*
 * Each test starts with the recorded card's password-less flag turned on in the app preferences.
 * It opens the cancel screen for that card, taps the cancel button and waits for a given text on
 * the screen. The success and refusal cases start the server first, then read both the server's
 * card record and the preference. The unreachable case starts no server and only reads the
 * screen's text. System properties are process-wide, so tearDown clears them along with the server
 * and the database helper instance.
 */
package devauth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.charge.AppPrefs;
import app.charge.CardUtils;
import app.database.AppDatabaseHelper;
import felica.model.CardDetails;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.setting.PasswordLessCancelSetting;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import qe.PasswordLessCancelModel;
import server.duc.DucState;

/** The password-less cancel screen turns password-less charge off on the server and on the phone. */
@RunWith(ManifestProvidersRunner.class)
public class PasswordLessCancelJobTest {

    /**
     * The same card number and IDm go into the card-list property, the chip, the recorded card and
     * the screen's transition parameter, so all of them name one card.
     */
    private static final String EDY_NO = "2000123412341234";
    private static final String IDM = "0123456789ABCDEF";

    private Context context;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        // The card entry is written as number:IDm:flag, before any server starts; the refusal test
        // overrides the password-less property before it starts its own server.
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        System.setProperty("duc.stub.passless", "true");
        AppHost.chip("issued", EDY_NO, IDM, 3000);
        AppHost.idle();
        AppDatabaseHelper.Companion.setInstance(null);
        AppHost.recordCard(EDY_NO, IDM);
        // The flag is turned on first so that each test can see the cancel turn it off.
        AppPrefs.PrefKey.PASSLESS.getManipulator().set(true, AppPrefs.getInstance(context));
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        AppDatabaseHelper.Companion.setInstance(null);
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.passless");
    }

    private PasswordLessCancelSetting cancel(String done) throws Exception {
        Intent intent = new Intent(context, PasswordLessCancelSetting.class)
                .putExtra("TRANSITION_PARAMETER", new PasswordLessCancelModel.Transition(EDY_NO));
        PasswordLessCancelSetting screen = Robolectric.buildActivity(PasswordLessCancelSetting.class, intent).setup().get();
        Thread.sleep(600);
        AppHost.tap(screen.findViewById(R.id.vscpc_btn_cancel));
        // Up to 150 rounds of 40 ms sleep, about 6 s, each idling the main looper so posted
        // results reach the screen; the loop ends as soon as the text shows.
        for (int i = 0; i < 150 && !AppHost.describe(screen).contains(done); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(40);
        }
        // The screen's description is the failure message, so a timeout shows what the screen held
        // instead.
        assertTrue(AppHost.describe(screen), AppHost.describe(screen).contains(done));
        return screen;
    }

    @Test
    public void cancelTurnsPasswordLessChargeOff() throws Exception {
        DucState state = AppHost.startServer();
        cancel(context.getString(R.string.vscpcTxtSuccess));
        assertFalse(state.cardByEdyNo(EDY_NO).passless);
        assertFalse(AppPrefs.PrefKey.PASSLESS.getManipulator().<Boolean>get(AppPrefs.getInstance(context)));
    }

    /** The server can't be reached: the user is told of the error, not that the cancel went through. */
    @Test
    public void unreachedCancelShowsAnError() throws Exception {
        // No server is started here, so the cancel request gets no answer.
        PasswordLessCancelSetting screen = cancel(context.getString(R.string.error_unknown_error));
        assertFalse(AppHost.describe(screen).contains(context.getString(R.string.vscpcTxtSuccess)));
    }

    /** The server refuses a card without password-less charge: its refusal shows, and the phone forgets its flag all the same. */
    @Test
    public void refusedCancelStillClearsThePhoneFlag() throws Exception {
        System.setProperty("duc.stub.passless", "false");
        DucState state = AppHost.startServer();
        // The expected text is the server's refusal message as the screen shows it.
        cancel("パスワードレスは設定されていません。");
        assertFalse(state.cardByEdyNo(EDY_NO).passless);
        assertFalse(AppPrefs.PrefKey.PASSLESS.getManipulator().<Boolean>get(AppPrefs.getInstance(context)));
    }
}
