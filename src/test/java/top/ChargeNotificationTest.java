/*
 * Drives NotificationHelper's static show methods and reads back what was posted through
 * Robolectric's shadow NotificationManager: the text in the extras, the flags, the channel, and
 * the intent saved in each content PendingIntent. Every helper uses the application context from
 * RuntimeEnvironment, so each test reads the same notification service the helper posted to. A
 * payment notification followed by a charge notification leaves a single entry. The balance and
 * link tests check the execute mode and URL extras on the intent for the relay activity.
 */
package top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.charge.NotificationHelper;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

/**
 * app.charge.NotificationHelper: the balance and charge notifications, what a tap on them opens,
 * and that a newer one of the same kind replaces the older.
 */
@RunWith(ManifestProvidersRunner.class)
public class ChargeNotificationTest {

    /**
     * Fully qualified class name of the activity that the balance and link notifications open. It
     * is compared as a string against the component of the saved intent.
     */
    private static final String RELAY = "jp.belvevio.edyapp.android.common.activity.NotificationExecuteDummyActivity";

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static List<Notification> shown() {
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow lists the notifications posted in this test, so the later tests that call
        // get(0) read the first one listed.
        return Shadows.shadowOf(nm).getAllNotifications();
    }

    private static Intent tapTarget(Notification n) {
        // The PendingIntent's shadow hands back the Intent it was built from, so the test sees
        // what a tap would launch without sending it.
        return Shadows.shadowOf(n.contentIntent).getSavedIntent();
    }

    private static String text(Notification n) {
        // String.valueOf turns a missing text into the string "null" instead of throwing, so a
        // mismatch still surfaces in the assertion.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void chargeNotificationOpensTheTopPageAndReplacesTheEarlierOne() {
        NotificationHelper.showPaymentNotification(context(), "コンビニでのお支払い");
        NotificationHelper.showChargeNotification(context(), "1,000円チャージしました");

        List<Notification> all = shown();
        // Two show calls leave one entry: the charge notification took the payment notification's
        // place instead of being added beside it.
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("1,000円チャージしました", text(n));
        // An ongoing-event flag keeps the charge notification from being swiped away.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent target = tapTarget(n);
        // Unlike the balance and link notifications, this one opens TopPage directly with
        // ACTION_MAIN and does not go through the relay.
        assertEquals(TopPage.class.getName(), target.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, target.getAction());
    }

    @Test
    public void balanceNotificationShowsTheAmountOnTheOtherChannel() {
        NotificationHelper.showAmountNotification(context(), 12345);

        Notification n = shown().get(0);
        // 12345 is expected grouped as 12,345 and inserted into the sys_0014 string.
        assertEquals(context().getString(R.string.sys_0014, "12,345"), text(n));
        assertEquals(NotificationHelper.ChannelType.OTHER_SYSTEM.channelId, n.getChannelId());
        Intent target = tapTarget(n);
        assertEquals(RELAY, target.getComponent().getClassName());
        // The default of 0 in getIntExtra makes a missing extra fail this check, because 0 is not
        // the expected mode.
        assertEquals(2, target.getIntExtra("NOTIFICATION_EXECUTE_MODE", 0));
    }

    @Test
    public void aLinkInTheNotificationIsOpenedThroughTheRelayScreen() {
        NotificationHelper.NotificationRequest request = new NotificationHelper.NotificationRequest();
        request.context = context();
        request.title = "Edy";
        request.message = "ギフトが届いています";
        request.iconResId = R.drawable.appicon_notify;
        request.type = 1;
        request.url = "edylink://apptop/gift";
        NotificationHelper.showNotification(request);

        Intent target = tapTarget(shown().get(0));
        assertEquals(RELAY, target.getComponent().getClassName());
        // A URL in the app's own scheme gets execute mode 3 and is carried unchanged in
        // NOTIFICATION_EXECUTE_URL.
        assertEquals(3, target.getIntExtra("NOTIFICATION_EXECUTE_MODE", 0));
        assertEquals("edylink://apptop/gift", target.getStringExtra("NOTIFICATION_EXECUTE_URL"));

        // The same request is posted again with an https URL, and the mode becomes 2, the same
        // mode as the balance notification.
        request.url = "https://app.edy.example/campaign";
        NotificationHelper.showNotification(request);
        assertEquals(2, tapTarget(shown().get(0)).getIntExtra("NOTIFICATION_EXECUTE_MODE", 0));
    }
}
