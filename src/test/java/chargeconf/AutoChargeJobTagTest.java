package chargeconf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.charge.WorkScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * The scheduler's view of the auto-charge jobs in WorkManager (initialised here as the app's process would be,
 * since no manifest merge runs the library's initialiser): a waiting job counts as running under its tag until
 * the tag is cancelled.
 */
@RunWith(ManifestProvidersRunner.class)
public class AutoChargeJobTagTest {

    /** A job standing for the auto-charge run, waiting under its tags. */
    public static final class WaitingJob extends Worker {
        public WaitingJob(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            return Result.success();
        }
    }

    @Before
    public void initWorkManager() {
        Executor background = Executors.newSingleThreadExecutor();
        Configuration configuration = new Configuration.Builder().setExecutor(background).setTaskExecutor(background).build();
        // a WorkManager of this test's application (WorkManager.initialize keeps the first test's one for the JVM)
        WorkManagerImpl.setDelegate(new WorkManagerImpl(ApplicationProvider.getApplicationContext(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
    }

    @After
    public void releaseWorkManager() {
        WorkManagerImpl.setDelegate(null);
    }

    @Test
    public void scheduledJobRunsUnderItsTagUntilCancelled() throws Exception {
        assertFalse(WorkScheduler.hasRunningTasks("TAG_AUTO_CHARGE"));

        WorkManager.getInstance(ApplicationProvider.getApplicationContext()).enqueue(
                new OneTimeWorkRequest.Builder(WaitingJob.class).setInitialDelay(5, TimeUnit.MINUTES)
                        .addTag("TAG_AUTO_CHARGE").addTag("AUTO_CHARGE").build()).getResult().get();
        assertTrue(WorkScheduler.hasRunningTasks("AUTO_CHARGE"));
        assertFalse(WorkScheduler.hasRunningTasks("MINIMUM_BALANCE_NOTIFICATION"));

        WorkScheduler.enqueueTask("TAG_AUTO_CHARGE");
        assertFalse(WorkScheduler.hasRunningTasks("AUTO_CHARGE"));
    }
}
