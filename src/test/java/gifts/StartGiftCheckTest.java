package gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.charge.AppPrefs;
import app.state.ConsentState;
import app.state.PersistedState;
import com.felicanetworks.mfc.ChipStore;
import jp.belvevio.edyapp.android.view.start.Start;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

/**
 * The gift check at start (StartupChecker.handleAppClose): a campaign gift left to recover is asked from the server
 * replacement, written to the chip, and start-up goes on to the top page; the server gives each gift once.
 */
@RunWith(ManifestProvidersRunner.class)
public class StartGiftCheckTest {
    static final String EDY_NO = "2000000000000001";
    static final String IDM = "0123456789ABCDEF";

    @After
    public void stop() {
        AppHost.stopServer();
        System.clearProperty("felica.chip.chargeLimit");
        System.clearProperty("felica.chip.retentionLimit");
    }

    /** Start from the launcher with the stored recovery state; the screen it leads to. */
    public static Intent launch(ConsentState recovery) throws Exception {
        PersistedState stored = new PersistedState();
        stored.state = recovery;
        stored.timestamp = System.currentTimeMillis() + 86_400_000L;
        AppPrefs.PrefKey.AUTO_RSP_GIFT_RECOVERY_STATUS.getManipulator().set(stored,
                AppPrefs.getInstance(RuntimeEnvironment.getApplication()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Start.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Start start = Robolectric.buildActivity(Start.class, intent).setup().get();
        AppHost.idle();
        closeRootNotice(start);
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next = org.robolectric.Shadows.shadowOf(start).getNextStartedActivity();
        }
        assertNotNull("Start opened nothing: " + AppHost.describe(start), next);
        return next;
    }

    /** This host has `su` on its path: Start shows its one-time root notice first, which the user closes. */
    private static void closeRootNotice(Start start) {
        for (androidx.fragment.app.Fragment f : start.getSupportFragmentManager().getFragments()) {
            if (f instanceof app.dialog.StandardAlertDialogFragment) {
                android.app.AlertDialog dialog = (android.app.AlertDialog) ((app.dialog.StandardAlertDialogFragment) f).getDialog();
                if (AppHost.texts(dialog.getWindow().getDecorView()).contains(start.getString(jp.belvevio.edyapp.R.string.str_root_detected_description))) {
                    AppHost.tap(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
                    AppHost.idle();
                }
            }
        }
    }

    @Test
    public void aGiftLeftToRecoverIsWrittenAtStartAndOnlyOnce() throws Exception {
        // the chip's limits as an issued card holds them (charge up to 25,000 yen, hold 50,000)
        System.setProperty("felica.chip.chargeLimit", "25000");
        System.setProperty("felica.chip.retentionLimit", "50000");
        AppHost.chip("issued", EDY_NO, IDM, 1200L);
        DucState state = AppHost.startServer();

        Intent next = launch(ConsentState.GRANT);

        assertEquals(AppHost.describe(AppHost.settle(next)), TopPage.class.getName(), next.getComponent().getClassName());
        assertEquals(1300, ChipStore.get().getBalance()); // the seeded campaign's 100 yen
        for (DucState.Gift gift : state.findCard(EDY_NO, IDM).gifts) { // the campaign's gift was taken
            org.junit.Assert.assertNotEquals("99930010", gift.merchantId);
        }

        next = launch(ConsentState.GRANT);
        assertEquals(TopPage.class.getName(), next.getComponent().getClassName());
        assertEquals(1300, ChipStore.get().getBalance());
    }
}
