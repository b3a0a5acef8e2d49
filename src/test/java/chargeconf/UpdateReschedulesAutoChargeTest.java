/*
 * Checks that an app update reschedules the auto-charge run. setUp installs a WorkManager instance
 * that runs on one background thread, so WorkScheduler's calls land on it. The test stores auto
 * charge as on and an older app version, then sends the package-replaced broadcast. It expects
 * AUTO_CHARGE work to be scheduled and the next-alarm preference to be filled. tearDown removes
 * the instance again.
 */
package chargeconf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import jp.belvevio.edyapp.android.common.component.receiver.PackageReplacedReceiver;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

/**
 * An app update (MY_PACKAGE_REPLACED, as the manifest registers PackageReplacedReceiver) from a version
 * before 5.4.4 sets the auto-charge run's schedule again (ChargeScheduler.rescheduleAll; the boot path is
 * AutoChargeRunTest.bootSchedulesTheRunAgain).
 */
@RunWith(ManifestProvidersRunner.class)
public class UpdateReschedulesAutoChargeTest {

    private Context context;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        // One single-thread executor serves as both the executor and the task executor, so
        // WorkManager's bookkeeping runs off the main looper in submission order.
        Executor background = Executors.newSingleThreadExecutor();
        // The default process name is set to the running process's own name, so WorkManager treats
        // this process as its default one.
        Configuration configuration = new Configuration.Builder().setExecutor(background).setTaskExecutor(background)
                .setDefaultProcessName(String.valueOf(android.app.Application.getProcessName())).build();
        // With a delegate set, WorkManager returns this instance instead of initializing one from
        // the application.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
    }

    @After
    public void tearDown() {
        // Clearing the delegate keeps a later test from getting this instance and its thread.
        WorkManagerImpl.setDelegate(null);
    }

    @Test
    public void updateFromAnOlderVersionSchedulesTheRunAgain() {
        AppPrefs prefs = AppPrefs.getInstance(context);
        // Auto charge on and a stored version below the update boundary give the receiver a run to
        // schedule again.
        AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().set(true, prefs);
        AppPrefs.PrefKey.CURRENT_APPLICATION_VERSION.getManipulator().set("5.4.3", prefs);
        // Nothing is scheduled before the broadcast, so the later assertion shows the broadcast
        // did it.
        assertFalse(WorkScheduler.hasRunningTasks("AUTO_CHARGE"));

        // the system's broadcast after an update, delivered to the receiver the manifest registers
        context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(context.getPackageName()));
        // Robolectric queues the receiver's onReceive on the main looper; idling runs it.
        ShadowLooper.idleMainLooper();

        assertTrue(WorkScheduler.hasRunningTasks("AUTO_CHARGE"));
        // A non-empty NEXT_ALARM_AC shows the scheduler stored when the next run is due; the cast
        // is needed because the manipulator's get is not typed.
        assertFalse(((String) AppPrefs.PrefKey.NEXT_ALARM_AC.getManipulator().get(prefs)).isEmpty());
    }
}
