/*
 * Walks the auto-charge cancel flow across three screens against the stub server and checks its
 * effects on the server, in the preferences and in WorkManager. setUp seeds the stub with an
 * issued chip and a card, records the card in the app's database, turns the app's auto-charge flag
 * on and installs a WorkManager on one background thread. The test then builds each next screen
 * from the intent the previous one started, because Robolectric records started activities without
 * launching them. tearDown stops the server and clears the properties and delegates so the next
 * test starts fresh.
 */
package chargeconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.charge.AppPrefs;
import app.charge.WorkScheduler;
import autocharge.schedule.ChargeScheduler;
import app.charge.CardUtils;
import app.database.AppDatabaseHelper;
import charge.state.ChargeConfirm;
import felica.model.CardDetails;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeCancel;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeCancelComplete;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfiguration;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Auto-charge cancel: ChargeConfiguration's auto-charge button → SelectAutoChargeSettingCancel's cancel-setting button →
 * AutoChargeCancel's cancel button turns auto-charge off on the server and in the app, then opens
 * AutoChargeCancelComplete.
 */
@RunWith(ManifestProvidersRunner.class)
public class AutoChargeCancelJobTest {

    private static final String EDY_NO = "2000123412341234";
    private static final String IDM = "0123456789ABCDEF";

    private Context context;
    private DucState state;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        // Set before the server starts so its stub sees them; the chip and the recorded card use
        // the same Edy number and IDm.
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        System.setProperty("duc.stub.autoCharge", "true");
        state = AppHost.startServer();
        AppHost.chip("issued", EDY_NO, IDM, 3000);
        // the card database helper of this test's application (the previous test's one is closed)
        AppDatabaseHelper.Companion.setInstance(null);
        AppHost.recordCard(EDY_NO, IDM);
        // The app's flag starts on, so the final check shows that the cancel turned it off.
        AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().set(true, AppPrefs.getInstance(context));
        // A single-thread executor serves as both the worker and the task executor, so
        // WorkManager's internal work runs off the main looper in order.
        Executor background = Executors.newSingleThreadExecutor();
        Configuration configuration = new Configuration.Builder().setExecutor(background).setTaskExecutor(background)
                .setDefaultProcessName(String.valueOf(android.app.Application.getProcessName())).build();
        // setDelegate replaces any earlier test's WorkManager, so the scheduling and the
        // hasRunningTasks check see this test's jobs.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        AppDatabaseHelper.Companion.setInstance(null);
        WorkManagerImpl.setDelegate(null);
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.autoCharge");
    }

    /**
     * Waits past the repeated-tap guard, taps, idles, and returns the started intent; if nothing
     * started, it fails with a description of the screen.
     */
    private static Intent tap(Activity screen, int id) throws InterruptedException {
        Thread.sleep(600);
        AppHost.tap(screen.findViewById(id));
        AppHost.idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull("nothing started from " + AppHost.describe(screen), next);
        return next;
    }

    @Test
    public void cancelTurnsAutoChargeOffAndShowsComplete() throws Exception {
        // The transition parameter carries the Edy number in label and the IDm in name; the cancel
        // screen must later hold this same Edy number.
        ChargeConfirm.ChargeConfirmDetail detail = new ChargeConfirm.ChargeConfirmDetail();
        detail.label = EDY_NO;
        detail.name = IDM;
        Intent start = new Intent(context, ChargeConfiguration.class).putExtra("TRANSITION_PARAMETER", detail);
        // auto-charge as its setting left it: scheduled
        ChargeScheduler.enqueue(context, ChargeScheduler.ChargeJob.AUTO_CHARGE);
        ChargeConfiguration configuration = Robolectric.buildActivity(ChargeConfiguration.class, start).setup().get();

        Intent select = tap(configuration, R.id.auto_charge_button);
        // The selection screen's class is taken from the started intent rather than named in the
        // test, and the screen is built with that intent so it gets the same extras.
        Activity selectScreen = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(select.getComponent().getClassName()), select).setup().get();

        Intent cancel = tap(selectScreen, R.id.btn_change);
        assertEquals(AutoChargeCancel.class.getName(), cancel.getComponent().getClassName());
        AutoChargeCancel cancelScreen = Robolectric.buildActivity(AutoChargeCancel.class, cancel).setup().get();
        // Shows that the Edy number passed through the chain of intents into the cancel screen's
        // model.
        assertEquals(EDY_NO, cancelScreen.model.body.getEdyNo());

        Thread.sleep(600);
        AppHost.tap(cancelScreen.findViewById(R.id.cancel));
        Intent next = null;
        // The cancel runs asynchronously against the server, so the loop idles the main looper and
        // polls up to 150 × 40 ms, about six seconds, for the next activity.
        for (int i = 0; i < 150 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(40);
            next = shadowOf(cancelScreen).getNextStartedActivity();
        }
        assertNotNull(AppHost.describe(cancelScreen), next);
        assertEquals(AutoChargeCancelComplete.class.getName(), next.getComponent().getClassName());
        // Three effects are checked: auto-charge off for the card on the server, the app's flag
        // off, and no task left under AUTO_CHARGE.
        assertFalse(state.cardByEdyNo(EDY_NO).autoChargeEnabled);
        assertFalse((Boolean) AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().get(AppPrefs.getInstance(context)));
        // the schedule is cancelled
        assertFalse(WorkScheduler.hasRunningTasks("AUTO_CHARGE"));
    }
}
