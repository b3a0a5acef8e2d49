/*
 * Calls PushNotificationRegistrar.registerPushNotification with a stored token, a card number and
 * a permission. It waits for the callback, then checks what the stub server recorded in pushTokens
 * and pushDevices. The token must already be in AppPrefs before the first call. Each later call is
 * judged against what the earlier one left behind: an unchanged card and permission sends nothing,
 * while a changed permission or a refreshed token registers again. tearDown stops the server that
 * each test starts.
 */
package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.shadows.ShadowLooper;

import app.charge.AppPrefs;
import app.push.PushNotificationRegistrar;
import jp.belvevio.edyapp.testing.AppHost;
import push.notify.NotifyPermission;
import server.duc.DucState;

/**
 * Push registration: the device's push token and card number reach the push service (token step, then the
 * device registration); a second call with nothing changed sends nothing.
 */
@RunWith(ManifestProvidersRunner.class)
public class PushRegistrationTest {

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /**
     * Turns the callback API into a blocking call: the one-element array lets the lambda store the
     * answer, and null means no answer yet.
     */
    private static Boolean register(Context context, String edyNo, NotifyPermission permission) throws Exception {
        final Boolean[] result = new Boolean[1];
        PushNotificationRegistrar.registerPushNotification(context, edyNo, ok -> result[0] = ok, permission);
        // Waits up to ten seconds, idling the main looper in 50 ms slices so that a callback
        // posted there can run; returns null if no answer came in time.
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return result[0];
    }

    @Test
    public void tokenAndCardReachThePushServiceOnce() throws Exception {
        DucState server = AppHost.startServer();
        Context context = ApplicationProvider.getApplicationContext();
        AppPrefs prefs = AppPrefs.getInstance(context);
        AppPrefs.PrefKey.PUSH_NOTIFY_FCM_TOKEN.getManipulator().set("fcm-token-1", prefs);

        // PERMIT is sent as "permission=on", and the stored receive status reads PERMIT after the
        // registration.
        assertTrue(register(context, "2000000000000001", NotifyPermission.PERMIT));
        assertEquals(1, server.pushDevices.size());
        assertEquals("fcm-token-1", server.pushDevices.get(0)[0]);
        assertEquals("2000000000000001", server.pushDevices.get(0)[1]);
        assertEquals("permission=on&edyno=on", server.pushDevices.get(0)[2]);
        assertEquals(NotifyPermission.PERMIT, AppPrefs.PrefKey.PUSH_NOTIFY_RECEIVE_STATUS.getManipulator().get(prefs));

        // same card, same permission: nothing to send, reported as done
        assertTrue(register(context, "2000000000000001", NotifyPermission.PERMIT));
        // pushTokens still holds one entry, so the second call did not repeat the token step.
        assertEquals(1, server.pushTokens.size());

        // the user turns the notices off: the registration is replaced
        assertTrue(register(context, "2000000000000001", NotifyPermission.DENY));
        // Still one device entry: the DENY registration replaces the earlier one rather than
        // adding to it, and it is sent as "permission=off".
        assertEquals(1, server.pushDevices.size());
        assertEquals("permission=off&edyno=on", server.pushDevices.get(0)[2]);
    }

    @Test
    public void aRefreshedTokenIsRegisteredAgainForTheSameCard() throws Exception {
        DucState server = AppHost.startServer();
        Context context = ApplicationProvider.getApplicationContext();
        AppPrefs prefs = AppPrefs.getInstance(context);
        AppPrefs.PrefKey.PUSH_NOTIFY_FCM_TOKEN.getManipulator().set("fcm-token-1", prefs);
        assertTrue(register(context, "2000000000000001", NotifyPermission.PERMIT));

        // the push service hands out a new token (onNewToken stores it and the refresh flag)
        AppPrefs.PrefKey.PUSH_NOTIFY_FCM_TOKEN.getManipulator().set("fcm-token-2", prefs);
        // With card and permission unchanged, the new token and this flag are the only differences
        // from the first call.
        AppPrefs.PrefKey.IS_REFRESHED_FCM_TOKEN.getManipulator().set(Boolean.TRUE, prefs);
        assertTrue(register(context, "2000000000000001", NotifyPermission.PERMIT));
        // Reads the last device entry, so the check holds whether the new token replaced the old
        // entry or was added after it.
        assertEquals("fcm-token-2", server.pushDevices.get(server.pushDevices.size() - 1)[0]);
    }
}
