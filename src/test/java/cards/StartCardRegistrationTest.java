/*
 * Signs in from the launcher's Start screen, then reads and registers a card, using Robolectric
 * and a stub server. Setup gives the stub one card and clears its member and device, so the app
 * finds no card of its own. The test waits for the read dialog and holds the card. It then follows
 * each started intent by building the next screen from it. Shared singletons and the system
 * property are reset before and after, so no state crosses tests.
 */
package cards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import app.charge.AppPrefs;
import app.database.AppDatabaseHelper;
import app.dialog.ReadCardDialogFragment;
import app.edy.errors.ApplicationShareInfo;
import app.state.PersistedState;
import gifts.CardOnReader;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationConfirm;
import jp.belvevio.edyapp.android.view.start.Start;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import login.SignInFlow;
import server.duc.DucState;

/**
 * The card registration from Start on a phone with NFC and no chip: the member signs in, the device has no card yet, so Start asks
 * for one on the reader; the card read goes through the registration check to CardRegistrationConfirm, which
 * puts it on the member's My Page.
 */
@RunWith(ManifestProvidersRunner.class)
@Config(shadows = {CardOnReader.ShadowTagTechnology.class, CardOnReader.ShadowNfcF.class})
public class StartCardRegistrationTest extends SignInFlow {
    // The stub server's record of the card. The last assertion reads it after the whole flow, so
    // it has to be the object the server itself updates.
    DucState.Card card;

    @Before
    public void startServices() throws Exception {
        // Set before the server starts so the stub holds this card. System properties are
        // JVM-wide, which is why stopServices clears it.
        System.setProperty("duc.stub.cards", CardRegistrationTest.CARD_EDY_NO + ":" + CardRegistrationTest.CARD_IDM + ":false");
        card = AppHost.startServer().findCard(CardRegistrationTest.CARD_EDY_NO, CardRegistrationTest.CARD_IDM);
        // Nulled so the final assertion can only pass if the registration wrote the member.
        card.myPageMember = null;
        card.deviceId = "another-phone"; // none of this device's cards yet
        // Drops the cached database helper and the shared entries so nothing from an earlier test
        // carries over.
        AppDatabaseHelper.Companion.setInstance(null);
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @After
    public void stopServices() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
    }

    @Test
    public void aCardReadAtStartIsRegistered() throws Exception {
        AppHost.chip("none", "2000000000000001", "0123456789ABCDEF", 0);
        // Robolectric's package manager now reports NFC. This and the preferences below are set
        // before Start is built, because setup() runs the whole create-to-resume lifecycle at
        // once.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        CardOnReader.nfcOn();
        AppPrefs prefs = AppPrefs.getInstance(app);
        AppPrefs.PrefKey.AUTO_RSP_GIFT_RECOVERY_STATUS.getManipulator().set(new PersistedState(), prefs);
        AppPrefs.PrefKey.IS_ALREADY_SHOW_ROOTED_DIALOG.getManipulator().set(true, prefs);
        AppPrefs.PrefKey.IS_NEED_SHOW_NFC_TUTORIAL.getManipulator().set(false, prefs);
        AppPrefs.PrefKey.IS_OPERATION_USER_LOGIN_LOGOUT.getManipulator().set(false, prefs);
        Start start = Robolectric.buildActivity(Start.class,
                new Intent(app, Start.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();

        Login login = loginFrom(start);
        browserStep(login, "pass1234");
        deliverToLoginScreen(login);
        // Polls until the fragment under that tag is the read dialog. instanceof is false while
        // the fragment is still absent, so the check can't throw.
        waitFor("the read dialog", () -> start.getSupportFragmentManager()
                .findFragmentByTag("READ_CARD_DIALOG_FRAGMENT_TAG") instanceof ReadCardDialogFragment);
        CardRegistrationTest.hold(CardRegistrationTest.CARD_IDM, CardRegistrationTest.CARD_EDY_NO, 700);

        Intent confirmIntent = AppHost.nextStarted(start);
        assertEquals(AppHost.describe(start), CardRegistrationConfirm.class.getName(), confirmIntent.getComponent().getClassName());
        // Robolectric launches nothing itself, so the confirmation screen is built from the intent
        // Start sent.
        CardRegistrationConfirm confirm = Robolectric.buildActivity(CardRegistrationConfirm.class, confirmIntent).setup().get();
        // Waits past the app's double-tap guard so the tap below isn't dropped.
        Thread.sleep(600);
        AppHost.tap(confirm.findViewById(R.id.registration_button));
        AppHost.nextStarted(confirm);
        assertEquals("member-0001", card.myPageMember);
    }
}
