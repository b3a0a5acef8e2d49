/*
 * Each test installs a WorkManager running on one background thread and turns the reminder on
 * through NotificationSetting. It then sets the chip's balance with AppHost.chip and enqueues
 * SoroSoroNotificationWorker directly, with the input its schedule would give. The first test also
 * checks the stored threshold of 2000 and the registered MINIMUM_BALANCE_NOTIFICATION task, and
 * expects one notification whose text holds the balance. The second test expects none at 2500.
 */
package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.charge.AppPrefs;
import app.charge.WorkScheduler;
import app.model.SessionHolder;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.logic.sorosoro.SoroSoroNotificationWorker;
import jp.belvevio.edyapp.android.view.setting.NotificationSetting;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * The low-balance reminder as NotificationSetting turns it on (switch and amount), scheduled by the app and
 * run by SoroSoroNotificationWorker on the chip: a notification of the balance at or under the amount, none above.
 */
@RunWith(ManifestProvidersRunner.class)
public class LowBalanceReminderTest {

    private Context context;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        shadowOf((android.app.Application) context).grantPermissions("android.permission.POST_NOTIFICATIONS");
        Executor background = Executors.newSingleThreadExecutor();
        // One single-thread executor serves as both the work executor and the task executor, so
        // the manager's steps and the worker run one after another off the main looper.
        Configuration configuration = new Configuration.Builder().setExecutor(background).setTaskExecutor(background)
                .setDefaultProcessName(String.valueOf(android.app.Application.getProcessName())).build();
        // With a delegate set, WorkManager.getInstance returns this instance, both for the app's
        // own scheduling and for runReminder.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
    }

    @After
    public void tearDown() {
        // Clearing the delegate keeps this test's manager and executor from reaching the next
        // test.
        WorkManagerImpl.setDelegate(null);
    }

    /** Turns the reminder on at 2,000 on the settings screen. */
    private void turnOnAt2000() {
        Intent intent = new Intent(context, NotificationSetting.class)
                .putExtra("TRANSITION_PARAMETER", new SessionHolder.Payload());
        NotificationSetting screen = Robolectric.buildActivity(NotificationSetting.class, intent).setup().get();
        // Tasks posted during setup run first; spinner position 2 is the one the first test
        // expects to store 2000.
        ShadowLooper.idleMainLooper();
        ((Spinner) screen.findViewById(R.id.zSpinnerImominashiChargeAC)).setSelection(2);
        ((CompoundButton) screen.findViewById(R.id.zCompoundButtonSorosoroNotificationChargeExecute)).setChecked(true);
    }

    /** Runs the reminder job as its schedule would and returns the notifications then shown. */
    private List<Notification> runReminder(long balance) throws Exception {
        AppHost.chip("issued", "2000123412341234", "0123456789ABCDEF", balance);
        // The job timestamp is set ten minutes (600,000 ms) in the past, as for a scheduled run.
        Data input = new Data.Builder().putString("WORKTYPE", "MINIMUM_BALANCE_NOTIFICATION")
                .putLong("KEY_JOB_TIMESTAMP", System.currentTimeMillis() - 600_000L)
                .putString("KEY_JOB_LAST_ESTIMATED_TIME_STRING", "").build();
        // getResult().get() waits only until the work is enqueued, not until the worker ends, so
        // the loop below waits for the notification.
        WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(SoroSoroNotificationWorker.class)
                .setInputData(input).build()).getResult().get();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 100 times at 40 ms (about 4 seconds); when the balance is above the amount,
        // it runs the full wait and returns an empty list.
        for (int i = 0; i < 100 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(40);
        }
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void theReminderShowsTheBalanceOnceItIsAtOrUnderTheSetAmount() throws Exception {
        turnOnAt2000();
        AppPrefs prefs = AppPrefs.getInstance(context);
        assertEquals(2000, (int) (Integer) AppPrefs.PrefKey.CHARGE_NOTIFICATION_THRESHOLD.getManipulator().get(prefs));
        assertTrue(WorkScheduler.hasRunningTasks("MINIMUM_BALANCE_NOTIFICATION"));

        List<Notification> shown = runReminder(1500);
        assertEquals(1, shown.size());
        // The balance 1500 is expected with a thousands separator, as "1,500", inside the title
        // string.
        assertEquals(context.getString(R.string.charge_status_notification_title_2, "1,500"),
                String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void noReminderAboveTheSetAmount() throws Exception {
        turnOnAt2000();
        assertTrue(runReminder(2500).isEmpty());
    }
}
