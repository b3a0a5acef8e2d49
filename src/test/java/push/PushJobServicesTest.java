/*
 * Drives the push job services the way the platform would start them, then checks their effects
 * against a local server state and Robolectric shadows. The token test feeds the instance-ID
 * service two INSTANCE_ID_EVENT intents and reads the stored token from AppPrefs. It then takes
 * the single pending registration job from JobScheduler, runs it by hand, and checks that the
 * server recorded the token under the chip's card number. The notify test encodes a PushNotifyBean
 * into job extras, runs the notify job and counts the posted notifications. Both tests use await
 * to pump the main looper until the shadow reports the job finished.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.os.PersistableBundle;

import androidx.test.core.app.ApplicationProvider;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.arnx.jsonic.JSON;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.charge.AppPrefs;
import app.charge.PreferenceStore;
import jp.belvevio.edyapp.android.component.service.push.EdyFirebaseInstanceIdService;
import jp.belvevio.edyapp.android.component.service.push.FcmGotNewTokenJobService;
import jp.belvevio.edyapp.android.component.service.push.FcmNotifyJobService;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import push.notify.NotifyType;
import push.notify.PushNotifyBean;
import push.notify.PushNotifyPurpose;
import push.notify.TransitionType;
import server.duc.DucState;

/**
 * Push notifications through the first commit's job services, started as the system starts them: a new instance-ID token
 * (INSTANCE_ID_EVENT) is stored and its registration job scheduled, which registers it with the push service under
 * the chip's card; a push handed to the notify job reads the chip and shows the notification.
 */
@RunWith(ManifestProvidersRunner.class)
public class PushJobServicesTest {

    /**
     * Runs after each test and stops the server that AppHost.startServer started for the token
     * test.
     */
    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** The system's parameters of a job with these extras. */
    private static JobParameters params(int jobId, PersistableBundle extras) {
        // Fills in only the job id and the extras; every other argument is null, 0 or false,
        // because the tests call onStartJob directly rather than through the scheduler.
        return new JobParameters(null, null, jobId, extras, null, null, 0, false, false, false, null, null, null);
    }

    /**
     * Polls until done holds or 15 seconds of wall time pass. Each round advances the main looper
     * 50 ms and sleeps 20 ms, so both main-thread posts and background threads make progress. It
     * returns quietly on timeout, so the callers assert the outcome afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void aNewTokenIsRegisteredByTheScheduledJob() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // The issued chip's card number 2000000000000001 is what the registration must carry to
        // the server.
        AppHost.chip("issued", "2000000000000001", "0123456789ABCDEF", 3000);
        DucState server = AppHost.startServer();
        // Drops any PreferenceStore instance held from an earlier test in this process.
        PreferenceStore.instance = null;

        // the first event finds no token yet: the instance ID issues one and announces it with the next event
        Robolectric.buildService(EdyFirebaseInstanceIdService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        // The first start only gets a token issued; the service announces it by starting itself
        // again with the same action, which the application shadow records.
        Intent announced = shadowOf(app).getNextStartedService();
        assertEquals("com.google.firebase.INSTANCE_ID_EVENT", announced.getAction());
        // Replaying the announced intent as a second start, with start id 2, is the step that
        // stores the token and schedules the registration job.
        Robolectric.buildService(EdyFirebaseInstanceIdService.class, announced).create().startCommand(0, 2);
        AppPrefs prefs = AppPrefs.getInstance(app);
        String token = (String) AppPrefs.PrefKey.PUSH_NOTIFY_FCM_TOKEN.getManipulator().get(prefs);
        assertFalse(token.isEmpty());

        // Exactly one job must be pending: the registration job, which needs any network.
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(JobScheduler.class)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(FcmGotNewTokenJobService.class.getName(), jobs.get(0).getService().getClassName());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, jobs.get(0).getNetworkType());
        JobService job = Robolectric.setupService(FcmGotNewTokenJobService.class);
        // onStartJob returning true means the work goes on after it returns, so the job's end is
        // awaited through jobFinished.
        assertTrue(job.onStartJob(params(jobs.get(0).getId(), jobs.get(0).getExtras())));
        await(() -> shadowOf(job).getIsJobFinished());

        assertEquals(1, server.pushDevices.size());
        // Each pushDevices entry holds the token at index 0 and the card number at index 1.
        assertEquals(token, server.pushDevices.get(0)[0]);
        assertEquals("2000000000000001", server.pushDevices.get(0)[1]);
        assertTrue(shadowOf(job).getIsJobFinished());
        // A false reschedule flag means jobFinished was called without asking for a retry.
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
    }

    @Test
    public void aPushHandedToTheNotifyJobIsShownForTheChipsCard() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Granting POST_NOTIFICATIONS keeps the runtime permission from blocking the notification.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        AppHost.chip("issued", "2000000000000001", "0123456789ABCDEF", 3000);
        PushNotifyBean push = new PushNotifyBean();
        push.setPurpose(PushNotifyPurpose.LEAD_PUSH_NOTIFY_SETTING);
        push.setNotifyType(NotifyType.getUserNotifyType(1));
        push.setTitle("お知らせ");
        push.setMessage("通知の設定をお願いします");
        push.setTransitionType(TransitionType.getTransitionType(1));
        PersistableBundle extras = new PersistableBundle();
        // The job reads the push as one JSON string under PushNotifyBean.KEY, so the bean is
        // encoded with JSONIC.
        extras.putString(PushNotifyBean.KEY, JSON.encode(push));

        JobService job = Robolectric.setupService(FcmNotifyJobService.class);
        // The id 1 is arbitrary because the job is started directly.
        assertTrue(job.onStartJob(params(1, extras)));
        await(() -> shadowOf(job).getIsJobFinished());

        NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
        // Exactly one notification must have been posted for the push.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertTrue(shadowOf(job).getIsJobFinished());
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
    }
}
