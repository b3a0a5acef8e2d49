/*
 * Drives the settings hub under Robolectric. A chip is set up and the top page is opened and left
 * to finish reading it. Its settings button must start SettingActivity with a
 * SettingModel.Transition carrying the card's number. That activity is then built from the same
 * intent, and its notification entry must pass the number on in a SessionHolder.Payload. Other
 * tests build SettingActivity straight from a Transition, online or with no active network, and
 * check the logout, removal and double-tap cases. Each tap follows a 600 ms pause so the app's tap
 * guard does not drop it.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.edy.errors.ApplicationShareInfo;
import app.model.SessionHolder;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.setting.NotificationSetting;
import jp.belvevio.edyapp.android.view.setting.SettingActivity;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import qe.SettingModel;
import toppage.TopPageParams;

/**
 * Settings hub: the chip tab's settings button on the top page opens SettingActivity for the
 * chip's card; an entry of the hub (notifications) opens its screen for that card.
 */
@RunWith(ManifestProvidersRunner.class)
public class SettingsHubTest {

    /**
     * The card number set on the chip and expected in each transition parameter.
     */
    private static final String EDY_NO = "1234567890123456";
    private static final String IDM = "0123456789ABCDEF";

    @Before
    public void setUp() {
        // The shared singleton's entries are cleared so nothing one test kept is seen by the next.
        ApplicationShareInfo.getInstance().entries.clear();
    }

    private static TopPage openTopPage() {
        Intent intent = TopPage.createIntent(RuntimeEnvironment.getApplication(), new TopPageParams.Builder(), false);
        Activity activity = AppHost.settle(intent);
        assertTrue(AppHost.describe(activity), activity instanceof TopPage);
        TopPage page = (TopPage) activity;
        // Waits at most 10 seconds of wall time for the chip read to end; the page is returned
        // either way.
        long end = System.currentTimeMillis() + 10000;
        while (page.isReadingChip() && System.currentTimeMillis() < end) {
            // Each round advances the main looper 50 ms and sleeps 20 ms of real time, so work off
            // the main thread can also progress.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            pause(20);
        }
        AppHost.idle();
        return page;
    }

    /**
     * Sleeps without a checked exception; an interrupt is kept by setting the thread's flag again.
     */
    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void topPageOpensTheSettingsForTheChipsCardAndAnEntryOpensItsScreen() {
        // A chip in the issued state carrying the card's number, so the page shows the chip tab
        // whose button is tapped below.
        AppHost.chip("issued", EDY_NO, IDM, 800);
        TopPage page = openTopPage();

        // the chip tab's settings button (TabOsaifuIssuedFragment, bound to openSettings)
        pause(600);
        AppHost.tap(page.findViewById(2131297159));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        SettingModel.Transition transition =
                (SettingModel.Transition) next.getSerializableExtra("TRANSITION_PARAMETER");
        // The Transition must name the chip's card.
        assertEquals(EDY_NO, transition.getEdyNo());

        // The settings screen is built from the very intent the top page started, as the system
        // would.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        pause(600);
        AppHost.tap(settings.findViewById(R.id.s_bt_notification));
        Intent entry = shadowOf(settings).getNextStartedActivity();
        assertEquals(NotificationSetting.class.getName(), entry.getComponent().getClassName());
        SessionHolder.Payload payload = (SessionHolder.Payload) entry.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(EDY_NO, payload.token.getEdyNo());
    }

    private static SettingActivity openSettings(boolean online) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (!online) {
            // With no active network info, the app sees the device as offline.
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        SettingModel.Transition transition = new SettingModel.Transition();
        transition.setEdyNo(EDY_NO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra("TRANSITION_PARAMETER", transition);
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    @Test
    public void logoutOfflineShowsTheOfflineNoticeInsteadOfTheConfirmation() {
        SettingActivity settings = openSettings(false);
        pause(600);
        AppHost.tap(settings.findViewById(R.id.s_bt_ssologout));
        AppHost.idle();
        // Offline, the logout starts no screen.
        assertNull(shadowOf(settings).getNextStartedActivity());
        String offline = settings.getString(R.string.network_offline_message);
        boolean shown = false;
        // Looks through the screen's fragments for an alert dialog fragment whose dialog shows the
        // offline message; the |= keeps a match once one is found.
        for (androidx.fragment.app.Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof app.dialog.StandardAlertDialogFragment) {
                android.app.Dialog dialog = ((app.dialog.StandardAlertDialogFragment) f).getDialog();
                shown |= AppHost.texts(dialog.getWindow().getDecorView()).contains(offline);
            }
        }
        assertTrue(shown);
    }

    @Test
    public void removeEntryOpensTheRemovalWithoutReturningToTheTop() {
        SettingActivity settings = openSettings(true);
        pause(600);
        AppHost.tap(settings.findViewById(R.id.s_bt_remove));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(jp.belvevio.edyapp.android.view.delete.EdyDelete.class.getName(), next.getComponent().getClassName());
        app.delete.EdyDeleteParams.TransitionParams params =
                (app.delete.EdyDeleteParams.TransitionParams) next.getSerializableExtra("TRANSITION_PARAMETER");
        // The removal is told not to go back to the top page afterwards.
        assertFalse(params.returnToTop);
    }

    @Test
    public void aSecondTapWithinTheGuardWindowIsIgnored() {
        SettingActivity settings = openSettings(true);
        pause(600);
        AppHost.tap(settings.findViewById(R.id.s_bt_notification));
        // The second tap comes at once, inside the guard window, so only the first tap's start
        // must be recorded.
        AppHost.tap(settings.findViewById(R.id.s_bt_remove));
        assertEquals(NotificationSetting.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
