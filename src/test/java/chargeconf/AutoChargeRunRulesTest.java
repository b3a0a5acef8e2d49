/*
 * Checks two rules of auto-charge against a stub server and the app's start-up code. First, a run
 * through the alarm receiver and the execute service leaves the chip untouched when the stub
 * reports an unset charge method. Second, the app's start reschedules a stored next run only when
 * it lies more than the threshold in the past. setUp installs a fresh WorkManager and database
 * helper and turns auto-charge on with a threshold of 1000. tearDown also clears the stub
 * properties and turns the flag off again, so the flag does not stay on for the next test.
 */
package chargeconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.felicanetworks.mfc.ChipStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.charge.AppPrefs;
import app.charge.WorkScheduler;
import app.database.AppDatabaseHelper;
import jp.belvevio.edyapp.android.application.EdyApplication;
import jp.belvevio.edyapp.android.component.receiver.ac.AlarmReceiver;
import jp.belvevio.edyapp.android.component.service.ac.AutoChargeExecuteService;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import jp.belvevio.edyapp.android.common.util.ChargeActions;
import server.duc.DucState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The auto-charge run's rules: a card whose charge method is unset is not charged by the auto-charge alarm; at the app's start a
 * scheduled run missed by more than the ignore threshold (10 minutes) is scheduled again, a recent one is kept.
 */
@RunWith(ManifestProvidersRunner.class)
public class AutoChargeRunRulesTest {

    private static final String EDY_NO = "2000123412341234";
    private static final String IDM = "0123456789ABCDEF";

    private Application app;
    private AppPrefs prefs;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        prefs = AppPrefs.getInstance(app);
        AppDatabaseHelper.Companion.setInstance(null);
        // One background thread serves as both the worker and the task executor; setDelegate makes
        // it this test's WorkManager in place of an earlier test's one.
        Executor background = Executors.newSingleThreadExecutor();
        Configuration configuration = new Configuration.Builder().setExecutor(background).setTaskExecutor(background)
                .setDefaultProcessName(String.valueOf(Application.getProcessName())).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().set(true, prefs);
        AppPrefs.PrefKey.AC_THRESHOLD.getManipulator().set(1000, prefs);
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        WorkManagerImpl.setDelegate(null);
        AppDatabaseHelper.Companion.setInstance(null);
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.autoCharge");
        System.clearProperty("duc.stub.chargeMethod");
        AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().set(false, prefs);
    }

    @Test
    public void unsetChargeMethodLeavesTheChipUncharged() throws Exception {
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        System.setProperty("duc.stub.autoCharge", "true");
        // The stub reports a charge method of -1, the unset case this test covers.
        System.setProperty("duc.stub.chargeMethod", "-1");
        DucState state = AppHost.startServer();
        AppHost.chip("issued", EDY_NO, IDM, 500);
        AppHost.recordCard(EDY_NO, IDM);

        // The receiver only starts the service, and Robolectric records that start, so the test
        // builds and starts the service itself with the recorded intent.
        new AlarmReceiver().onReceive(app, new Intent(ChargeActions.Action.AC.actionString));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AutoChargeExecuteService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AutoChargeExecuteService.class, started).create().startCommand(0, 1);
        // Gives the service's work about four seconds (100 × 40 ms) while idling the main looper;
        // there is no result to poll for, only the absence of a charge.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(40);
        }
        // The balance is still 500, and the server recorded no charged total and no auto-charge
        // session.
        assertEquals(500, ChipStore.get().getBalance());
        DucState.Card card = state.findCard(EDY_NO, IDM);
        assertEquals(0, card.chargedTotal);
        assertNull(card.autoChargeSessionId);
    }

    /**
     * Formats the time this many minutes before now in the pattern the stored next run uses, e.g.
     * 15 gives the time a quarter hour ago.
     */
    private static String minutesAgo(int minutes) {
        return new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - minutes * 60_000L));
    }

    /** The app process starting again with the stored schedule (EdyApplication.onCreate). */
    private void restartApp(String nextRun) {
        // The stored next run is written before onCreate, so the start-up check reads it.
        AppPrefs.PrefKey.NEXT_ALARM_AC.getManipulator().put(nextRun, prefs);
        ((EdyApplication) app).onCreate();
    }

    @Test
    public void runMissedLongAgoIsScheduledAgainAtStart() throws Exception {
        // 15 minutes is past the 10-minute threshold, so a task is scheduled under AUTO_CHARGE and
        // the stored next run moves to a time after now.
        String missed = minutesAgo(15);
        restartApp(missed);
        assertTrue(WorkScheduler.hasRunningTasks("AUTO_CHARGE"));
        String next = (String) AppPrefs.PrefKey.NEXT_ALARM_AC.getManipulator().get(prefs);
        assertTrue(next, new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault()).parse(next).getTime()
                > System.currentTimeMillis());
    }

    @Test
    public void runMissedJustNowIsLeftAsItIs() {
        // 2 minutes is within the threshold, so nothing is scheduled and the stored value stays
        // exactly as written.
        String missed = minutesAgo(2);
        restartApp(missed);
        assertFalse(WorkScheduler.hasRunningTasks("AUTO_CHARGE"));
        assertEquals(missed, AppPrefs.PrefKey.NEXT_ALARM_AC.getManipulator().get(prefs));
    }
}
