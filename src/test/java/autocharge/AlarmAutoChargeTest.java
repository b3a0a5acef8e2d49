/*
 * Drives AlarmReceiver directly with the auto-charge and reminder intents and follows each run to
 * its outcome. The outcomes are read from the chip store, the server's state from AppHost and
 * Robolectric's shadow notification manager. Card, auto-charge and charge-method details reach the
 * server through system properties set before it starts, and settings go into AppPrefs.
 * WorkManager is swapped for an instance on one background thread. Waiting tests poll the main
 * looper with short sleeps up to a fixed bound. tearDown clears the properties, the WorkManager
 * and database instances, and both flags.
 */
package autocharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.felicanetworks.mfc.ChipStore;

import app.charge.AppPrefs;
import app.charge.CardUtils;
import app.database.AppDatabaseHelper;
import felica.model.CardDetails;
import jp.belvevio.edyapp.android.common.util.ChargeActions;
import jp.belvevio.edyapp.android.component.receiver.ac.AlarmReceiver;
import jp.belvevio.edyapp.android.component.service.ac.AutoChargeExecuteService;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The auto-charge run from its fixed-time alarm: the auto-charge alarm reaches AlarmReceiver, which starts AutoChargeExecuteService;
 * the run charges the set amount through the server and writes it to the chip (balance under the threshold).
 */
@RunWith(ManifestProvidersRunner.class)
public class AlarmAutoChargeTest {

    private static final String EDY_NO = "2000123412341234";
    private static final String IDM = "0123456789ABCDEF";

    @After
    public void tearDown() {
        AppHost.stopServer();
        WorkManagerImpl.setDelegate(null);
        AppDatabaseHelper.Companion.setInstance(null);
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.autoCharge");
        System.clearProperty("duc.stub.chargeMethod");
        // the settings outlive the test (the app keeps one store): the reminder and auto-charge go back off
        AppPrefs prefs = AppPrefs.getInstance(ApplicationProvider.getApplicationContext());
        AppPrefs.PrefKey.CHARGE_NOTIFICATION_EXECUTE_FLAG.getManipulator().set(false, prefs);
        AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().set(false, prefs);
    }

    @Test
    public void theAutoChargeAlarmChargesTheChip() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // The card entry joins number, IDm and a flag with colons; all three properties are set
        // before startServer so they are in place when the server starts.
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        System.setProperty("duc.stub.autoCharge", "true");
        System.setProperty("duc.stub.chargeMethod", "0");
        DucState state = AppHost.startServer();
        // Clears the cached database helper so that the run opens a fresh one.
        AppDatabaseHelper.Companion.setInstance(null);
        // the run reschedules through WorkManager: one of this test's application
        Executor background = Executors.newSingleThreadExecutor();
        Configuration configuration = new Configuration.Builder().setExecutor(background).setTaskExecutor(background)
                .setDefaultProcessName(String.valueOf(Application.getProcessName())).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        AppPrefs prefs = AppPrefs.getInstance(app);
        AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().set(true, prefs);
        // A threshold of 1000 against the chip balance of 500 set next: the balance is under it,
        // so the run must charge.
        AppPrefs.PrefKey.AC_THRESHOLD.getManipulator().set(1000, prefs);
        AppHost.chip("issued", EDY_NO, IDM, 500);
        AppHost.recordCard(EDY_NO, IDM);

        // onReceive is called directly with the auto-charge action. Robolectric records the
        // service it starts instead of running it, so the test checks the component and starts the
        // service itself.
        new AlarmReceiver().onReceive(app, new Intent(ChargeActions.Action.AC.actionString));
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", started);
        assertEquals(AutoChargeExecuteService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start ID 1 to the service's onStartCommand.
        Robolectric.buildService(AutoChargeExecuteService.class, started).create().startCommand(0, 1);

        // Waits up to 150 × 40 ms = 6 s for the balance to move off 500, idling the main looper
        // each round so that posted work runs; the loop ends as soon as the balance changes.
        for (int i = 0; i < 150 && ChipStore.get().getBalance() == 500; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(40);
        }
        // 500 + 3000 = 3500 on the chip, and the server's record of the card must show the same
        // 3000 as charged.
        assertEquals(500 + 3000, ChipStore.get().getBalance());
        assertEquals(3000, state.findCard(EDY_NO, IDM).chargedTotal);
        // the run ends with its completion notice
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Up to 100 × 40 ms = 4 s for the first notification to appear.
        for (int i = 0; i < 100 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(40);
        }
        assertEquals(app.getString(jp.belvevio.edyapp.R.string.autocharge_complete_text),
                String.valueOf(shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    /** The alarm with an auto-charge error still waiting for the member: no run, the error toast instead. */
    @Test
    public void aPendingErrorStopsTheRunWithItsToast() {
        Application app = ApplicationProvider.getApplicationContext();
        AppPrefs prefs = AppPrefs.getInstance(app);
        AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().set(true, prefs);
        // Error number 1001 stays set for this test only: the finally block puts 0 back even when
        // an assertion fails, since the stored value would otherwise outlive the test.
        AppPrefs.PrefKey.AC_ERROR_NO.getManipulator().set(1001, prefs);
        try {
            new AlarmReceiver().onReceive(app, new Intent(ChargeActions.Action.AC.actionString));
            // One idle lets the toast posted to the main looper be shown before its text is read.
            ShadowLooper.idleMainLooper();
            assertNull(shadowOf(app).getNextStartedService());
            assertEquals(app.getString(jp.belvevio.edyapp.R.string.toast_str_ac_err_def), ShadowToast.getTextOfLatestToast());
        } finally {
            AppPrefs.PrefKey.AC_ERROR_NO.getManipulator().set(0, prefs);
        }
    }

    /** Auto-charge turned off: the alarm starts nothing. */
    @Test
    public void autoChargeOffStartsNothing() {
        Application app = ApplicationProvider.getApplicationContext();
        AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().set(false, AppPrefs.getInstance(app));
        new AlarmReceiver().onReceive(app, new Intent(ChargeActions.Action.AC.actionString));
        // getNextStartedService gives null when the receiver started no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The reminder's alarm: the chip's balance under the set minimum posts the reminder. */
    @Test
    public void theReminderAlarmPostsTheLowBalanceNotice() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Granting POST_NOTIFICATIONS lets the notice be posted on API levels that require that
        // permission.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        Executor background = Executors.newSingleThreadExecutor();
        Configuration configuration = new Configuration.Builder().setExecutor(background).setTaskExecutor(background)
                .setDefaultProcessName(String.valueOf(Application.getProcessName())).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        AppPrefs prefs = AppPrefs.getInstance(app);
        AppPrefs.PrefKey.CHARGE_NOTIFICATION_EXECUTE_FLAG.getManipulator().set(true, prefs);
        // A minimum of 2000 against a balance of 1500: the balance is under it, so the notice is
        // due.
        AppPrefs.PrefKey.CHARGE_NOTIFICATION_THRESHOLD.getManipulator().set(2000, prefs);
        AppHost.chip("issued", EDY_NO, IDM, 1500);

        new AlarmReceiver().onReceive(app, new Intent(ChargeActions.Action.SC.actionString));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(40);
        }
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The expected text fills the title resource with "1,500", the balance 1500 written with a
        // thousands separator.
        assertEquals(app.getString(jp.belvevio.edyapp.R.string.charge_status_notification_title_2, "1,500"),
                String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
