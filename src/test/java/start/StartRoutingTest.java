/*
 * Launches Start as the launcher or a link would, then checks which screen the startup routing
 * opens for the chip AppHost simulates. launch prepares the chip, the local server and the RSP
 * gift recovery state, builds Start and closes the root notice. It then polls until start.launcher
 * reports it has started something, keeping the Start in lastStart for tests that inspect it
 * afterwards. remoteValues writes Remote Config values straight into the activated cache. The
 * @After step empties those values, stops the server and clears the felica.chip property, so no
 * test's setup reaches the next. Tests vary the NFC feature, preferences and remote values to
 * reach each route.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import app.charge.AppPrefs;
import app.config2.RemoteConfigManager;
import app.dialog.StandardAlertDialogFragment;
import app.state.PersistedState;
import com.google.firebase.remoteconfig.internal.a_2;
import java.util.Date;
import toppage.TopPageParams;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.List;
import java.util.concurrent.TimeUnit;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.userauthorization.PreLoginScreen;
import jp.belvevio.edyapp.android.view.start.Start;
import jp.belvevio.edyapp.testing.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import r10.one.auth.ServiceCacheInitializer;
import server.signin.SignInServer;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * The app as the launcher starts it (EdyApplication from the manifest, then Start), 750 ms later routed by
 * StartupChecker for the chip it finds. This host has an executable `su` on its path, so Start's root check shows
 * its one-time notice first; the user closes it and start-up goes on.
 */
@RunWith(ManifestProvidersRunner.class)
public class StartRoutingTest {

    /**
     * Static so that tests can reach the Start built inside launch; each launch overwrites it.
     */
    private static Start lastStart;

    @After
    public void stop() throws Exception {
        AppHost.stopServer();
        // An empty object replaces any values a test activated.
        remoteValues(new JSONObject());
        System.clearProperty("felica.chip");
    }

    /** The Remote Config values activated in this process (the stand-in has no remote server). */
    private static void remoteValues(JSONObject values) throws Exception {
        // Puts the values into the singleton config's activated cache through a_2, so
        // RemoteConfigManager reads them without a fetch.
        RemoteConfigManager.SingletonHolder.INSTANCE.config.activatedConfigsCache.d(new a_2(values, new Date(), new JSONArray()));
    }

    /** Start from the launcher (or the link), the root notice closed if shown; the screen Start leads to. */
    private static Intent launch(String chip, String link) throws Exception {
        // The 1200 balance set here is what the issued-chip test expects to see on the top page as
        // 1,200.
        AppHost.chip(chip, "2000000000000001", "0123456789ABCDEF", 1200L);
        AppHost.startServer();
        // a fresh install: no RSP gift to recover (the key's shared default object may carry an earlier test's state)
        AppPrefs.PrefKey.AUTO_RSP_GIFT_RECOVERY_STATUS.getManipulator().set(new PersistedState(),
                AppPrefs.getInstance(RuntimeEnvironment.getApplication()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Start.class);
        // A null link means a launcher start with MAIN and LAUNCHER; otherwise Start gets a VIEW
        // intent with the link as its data.
        if (link == null) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        Start start = Robolectric.buildActivity(Start.class, intent).setup().get();
        AppHost.idle();
        // The notice is closed before polling so that start-up can go on past it.
        closeNotice(start);
        // the chip is read on the chip library's threads: wait (real time) until StartupChecker has routed
        for (int i = 0; i < 200 && !start.launcher.getStarted(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Runs the main-thread work left after routing before the next started activity is read.
        AppHost.idle();
        lastStart = start;
        // Null when Start opened nothing, as in the forced-upgrade case.
        return shadowOf(start).getNextStartedActivity();
    }

    /** Closes Start's root notice with its button, as the user does (other dialogs stay). */
    static void closeNotice(FragmentActivity activity) {
        // The root notice is recognised by its description text, so other dialogs stay open.
        String rootNotice = activity.getString(R.string.str_root_detected_description);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only StandardAlertDialogFragment dialogs are examined for the notice.
            if (f instanceof StandardAlertDialogFragment) {
                AlertDialog dialog = (AlertDialog) ((StandardAlertDialogFragment) f).getDialog();
                if (AppHost.texts(dialog.getWindow().getDecorView()).contains(rootNotice)) {
                    AppHost.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
                    AppHost.idle();
                }
            }
        }
    }

    @Test
    public void issuedChipGoesToTopPage() throws Exception {
        Intent next = launch("issued", null);
        assertNotNull("Start opened nothing", next);
        assertEquals("jp.belvevio.edyapp.android.view.top.TopPage", next.getComponent().getClassName());
        Activity top = AppHost.settle(next);
        List<String> texts = AppHost.texts(top.getWindow().getDecorView());
        // The 1200 balance from launch appears with a thousands separator; the texts are joined so
        // the match does not depend on which view holds it.
        assertTrue(texts.toString(), String.join(" ", texts).contains("1,200"));
    }

    @Test
    public void unissuedChipGoesToNonIssueTop() throws Exception {
        Intent next = launch("unissued", null);
        assertNotNull("Start opened nothing", next);
        assertEquals("jp.belvevio.edyapp.android.view.initsetting.NonIssueTop", next.getComponent().getClassName());
    }

    @Test
    public void noChipNoNfcGoesToNoNfcError() throws Exception {
        Intent next = launch("none", null);
        assertNotNull("Start opened nothing", next);
        assertEquals("jp.belvevio.edyapp.android.view.start.NoNfcError", next.getComponent().getClassName());
    }

    @Test
    public void noChipWithNfcGoesToWelcomeNfc() throws Exception {
        // With FEATURE_NFC, a chipless phone goes to WelcomeNfc; without it, the same chip goes to
        // NoNfcError.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        Intent next = launch("none", null);
        assertNotNull("Start opened nothing", next);
        assertEquals("jp.belvevio.edyapp.android.view.tutorial.WelcomeNfc", next.getComponent().getClassName());
    }

    @Test
    public void afterTheRootNoticeANoChipPhoneWithNfcGoesOnToSignIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        AppPrefs prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        // Compared with noChipWithNfcGoesToWelcomeNfc, this test also sets these two preferences
        // to false.
        AppPrefs.PrefKey.IS_NEED_SHOW_NFC_TUTORIAL.getManipulator().set(false, prefs);
        AppPrefs.PrefKey.IS_OPERATION_USER_LOGIN_LOGOUT.getManipulator().set(false, prefs);
        new ServiceCacheInitializer().create(RuntimeEnvironment.getApplication());
        SignInServer signIn = SignInServer.start(SignInServer.DEFAULT_PORT);
        try {
            launch("none", null);
            // The sign-in screen may be started for a result after launch's loop has ended, so
            // polling goes on for up to 100 more rounds.
            for (int i = 0; i < 100 && shadowOf(lastStart).peekNextStartedActivityForResult() == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            Intent login = shadowOf(lastStart).getNextStartedActivityForResult().intent;
            assertEquals(PreLoginScreen.class.getName(), login.getComponent().getClassName());
        } finally {
            // Stopped in finally so that the port is freed even when an assertion fails.
            signIn.stop();
        }
    }

    @Test
    public void aForcedUpgradeNoticeStopsTheStartWithItsDialog() throws Exception {
        // Makes sure the application exists before the Remote Config values are written.
        RuntimeEnvironment.getApplication();
        // appForceUpgrade holds a JSON string with the dialog's title and message.
        remoteValues(new JSONObject().put("appForceUpgrade", "{\"title\":\"更新のお願い\",\"message\":\"新しい版をお使いください\"}"));
        Intent next = launch("issued", null);
        // A forced upgrade starts no next screen; its dialog stays on Start instead.
        assertNull(next);
        String shown = AppHost.describe(lastStart);
        assertTrue(shown, shown.contains("更新のお願い") && shown.contains("新しい版をお使いください"));
    }

    @Test
    public void aGiftLinkIsTakenAsAGiftTransitionAndStartGoesOnToTopPage() throws Exception {
        // The gift link reaches Start as a VIEW intent; Start records GIFT as its transition type
        // and still opens the top page.
        Intent next = launch("issued", "edylink://apptop/gift");
        assertEquals(TopPageParams.TopPageTransition.TransactionType.GIFT, lastStart.model.transitionType);
        assertEquals("jp.belvevio.edyapp.android.view.top.TopPage", next.getComponent().getClassName());
    }
}
