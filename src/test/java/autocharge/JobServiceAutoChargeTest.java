/*
 * Runs the app's job service the way the platform's job scheduler would, and checks that an
 * auto-charge lands on the chip. chargeableChip sets up the stub server, a WorkManager instance
 * running on one background thread, the auto-charge preferences and a chip holding 500 under a
 * threshold of 1000. periodicJob builds the periodic job's parameters, which jobParameters creates
 * through reflection. Each test starts the job and polls the main looper until the charge shows.
 * tearDown undoes every global setting that chargeableChip makes.
 */
package autocharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.os.PersistableBundle;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.felicanetworks.mfc.ChipStore;

import java.lang.reflect.Constructor;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.charge.AppPrefs;
import app.database.AppDatabaseHelper;
import autocharge.schedule.ChargeScheduler;
import jp.belvevio.edyapp.android.component.service.ac.EdyAppJobService;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The auto-charge run from the platform's job scheduler: the periodic auto-charge job reaches EdyAppJobService (its manifest entry,
 * BIND_JOB_SERVICE), whose run charges the set amount through the server onto the chip (balance under the threshold).
 */
@RunWith(ManifestProvidersRunner.class)
public class JobServiceAutoChargeTest {

    /**
     * The same card number and IDm go into the stub card list, the chip, the recorded card and
     * findCard, so all four must match.
     */
    private static final String EDY_NO = "2000123412341234";
    private static final String IDM = "0123456789ABCDEF";

    /**
     * Clears the global state that chargeableChip leaves behind: the server, the WorkManager
     * delegate, the database helper, the three stub properties and the auto-charge flag.
     */
    @After
    public void tearDown() {
        AppHost.stopServer();
        WorkManagerImpl.setDelegate(null);
        AppDatabaseHelper.Companion.setInstance(null);
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.autoCharge");
        System.clearProperty("duc.stub.chargeMethod");
        AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().set(false, AppPrefs.getInstance(ApplicationProvider.getApplicationContext()));
    }

    /** The parameters the platform hands the job: its id and its extras (the job's name). */
    private static JobParameters jobParameters(int jobId, PersistableBundle extras) throws Exception {
        // Picks the declared constructor with the most parameters; on a tie the first one found is
        // kept, because the test is a strict greater-than.
        Constructor<?> widest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || c.getParameterCount() > widest.getParameterCount()) {
                widest = c;
            }
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        // Only the first int parameter gets the job id and any later ints get 0, so for the types
        // int, PersistableBundle, int, boolean the arguments are jobId, extras, 0, false.
        // Parameters of any other type stay null.
        boolean idSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = idSet ? 0 : jobId;
                idSet = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == PersistableBundle.class) {
                args[i] = extras;
            }
        }
        // The chosen constructor need not be public, so it is made accessible before it is called.
        widest.setAccessible(true);
        return (JobParameters) widest.newInstance(args);
    }

    /** The server and the chip set for an auto-charge (balance under the threshold). */
    private static DucState chargeableChip() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Each stub card entry has the form number:IDm:flag. These properties are set before
        // startServer, and tearDown clears the same three keys.
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        System.setProperty("duc.stub.autoCharge", "true");
        System.setProperty("duc.stub.chargeMethod", "0");
        DucState state = AppHost.startServer();
        // Drops any database helper instance kept from an earlier test.
        AppDatabaseHelper.Companion.setInstance(null);
        // One single-thread executor serves as both the WorkManager executor and its task
        // executor, so the work runs in order on a real background thread. That is why the tests
        // poll with real sleeps.
        Executor background = Executors.newSingleThreadExecutor();
        Configuration configuration = new Configuration.Builder().setExecutor(background).setTaskExecutor(background)
                .setDefaultProcessName(String.valueOf(Application.getProcessName())).build();
        // Installs this instance as the WorkManager delegate, so the app's work lands on the
        // executor above; tearDown sets the delegate back to null.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        AppPrefs prefs = AppPrefs.getInstance(app);
        AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().set(true, prefs);
        // With the threshold at 1000 and the chip at 500, the balance is under the threshold,
        // which is the case the run charges.
        AppPrefs.PrefKey.AC_THRESHOLD.getManipulator().set(1000, prefs);
        AppHost.chip("issued", EDY_NO, IDM, 500);
        AppHost.recordCard(EDY_NO, IDM);
        return state;
    }

    /** The periodic auto-charge job's parameters. */
    private static JobParameters periodicJob() throws Exception {
        // The job id passed is the enum's ordinal, and the job's name travels in the extras under
        // the app's job-name key.
        ChargeScheduler.ChargeJob job = ChargeScheduler.ChargeJob.AUTO_CHARGE_PERIODIC;
        PersistableBundle extras = new PersistableBundle();
        extras.putString("jp.belvevio.edyapp.JOB_NAME", job.getName());
        return jobParameters(job.ordinal(), extras);
    }

    @Test
    public void thePeriodicJobChargesTheChip() throws Exception {
        DucState state = chargeableChip();
        EdyAppJobService service = Robolectric.buildService(EdyAppJobService.class).create().get();
        service.onStartJob(periodicJob());

        // Polls at most 150 times, each round idling the main looper and sleeping 40 ms (about 6 s
        // in sleeps), and stops as soon as the balance moves off 500.
        for (int i = 0; i < 150 && ChipStore.get().getBalance() == 500; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(40);
        }
        // 500 + 3000 = 3500 on the chip, and the server must have booked the same 3000 for this
        // card.
        assertEquals(500 + 3000, ChipStore.get().getBalance());
        assertEquals(3000, state.findCard(EDY_NO, IDM).chargedTotal);
    }

    @Test
    public void theJobRunsOnUntilItsChargeTaskEnds() throws Exception {
        chargeableChip();
        EdyAppJobService service = Robolectric.buildService(EdyAppJobService.class).create().get();
        // onStartJob returning true means the job keeps running after the call returns, so the
        // test waits for the shadow to report it finished.
        assertTrue("the job was reported finished at once", service.onStartJob(periodicJob()));
        for (int i = 0; i < 150 && !shadowOf(service).getIsJobFinished(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(40);
        }
        assertEquals(500 + 3000, ChipStore.get().getBalance());
        assertTrue(shadowOf(service).getIsJobFinished());
    }
}
