/*
 * Feeds a data-only message to EdyFirebaseMessagingService.onMessageReceived and follows it
 * through the unique work "EDY_NOTIFY_WORKER" that the service queues, using a WorkManager
 * installed as the delegate on each call. deliver polls that work until it reaches a final state.
 * The tests then judge the outcome by that state, by the notifications posted and by the services
 * started. Purpose "4" succeeds, posts one notification and starts NegaService; "7" fails and
 * leaves both empty.
 */
package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import jp.belvevio.edyapp.android.component.service.push.EdyFirebaseMessagingService;
import jp.belvevio.edyapp.android.component.service.push.NegaService;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * Push handling by the push's purpose, from the messaging service: a NEGA push is shown and starts the blocked-card
 * check (NegaService); a push of a purpose the app does not know is refused by the worker and shows nothing.
 */
@RunWith(ManifestProvidersRunner.class)
public class PushPurposeRouteTest {

    @After
    public void tearDown() {
        // Without clearing it, WorkManager.getInstance in a later test would keep returning this
        // test's instance, bound to this test's application.
        WorkManagerImpl.setDelegate(null);
    }

    /** Delivers a popup-less notice push of this purpose code and runs its worker to its end. */
    private static WorkInfo.State deliver(Application app, String purpose) throws Exception {
        // With the notification permission granted, an empty notification list in the
        // unknown-purpose test comes from the worker and not from a missing permission.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // A single-thread executor runs the worker off the main thread, one job at a time; the
        // default process name is set to the running process's name.
        Configuration configuration = new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor())
                .setDefaultProcessName(String.valueOf(Application.getProcessName())).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        // setupService runs the service's create step, so onMessageReceived works on a fully
        // created service.
        EdyFirebaseMessagingService service = Robolectric.setupService(EdyFirebaseMessagingService.class);
        // Only the purpose varies; notiType "1" and transType "1" stay fixed, so the purpose alone
        // decides the route.
        service.onMessageReceived(new RemoteMessage.Builder("edyapp@fcm").addData("purpose", purpose)
                .addData("notiType", "1").addData("title", "お知らせ").addData("msg", "カードを確認します")
                .addData("transType", "1").build());
        // At most 150 rounds of idling plus a 40 ms sleep, about six seconds, before the
        // AssertionError below.
        for (int i = 0; i < 150; i++) {
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("EDY_NOTIFY_WORKER").get();
            // isFinished is true for SUCCEEDED, FAILED and CANCELLED, so the loop ends on any
            // final state and the caller asserts which one.
            if (!infos.isEmpty() && infos.get(0).getState().isFinished()) {
                return infos.get(0).getState();
            }
            // Runs anything the worker or the service posted to the main thread between polls.
            ShadowLooper.idleMainLooper();
            Thread.sleep(40);
        }
        throw new AssertionError("the notify work did not finish");
    }

    @Test
    public void aNegaPushStartsTheBlockedCardCheck() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Purpose code 4 maps to NEGA, and for it the worker ends in SUCCEEDED.
        assertEquals(WorkInfo.State.SUCCEEDED, deliver(app, "4"));
        // The blocked-card check runs as a started service, and its intent is the first service
        // start recorded.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NegaService.class.getName(), started.getComponent().getClassName());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void aPushOfAnUnknownPurposeShowsNothing() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Code 7 maps to NONE, which the worker ends as FAILED instead of showing anything.
        assertEquals(WorkInfo.State.FAILED, deliver(app, "7"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        // No service start is recorded either, so an unknown purpose does not reach NegaService.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
