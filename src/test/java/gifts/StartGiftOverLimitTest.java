package gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.felicanetworks.mfc.ChipStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import app.charge.AppPrefs;
import app.state.ConsentState;
import app.state.PersistedState;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * Gift check at start: a campaign gift the chip cannot take (over its holding limit) is not written, the member
 * is told so, and the gift stays to be recovered at a later start (the service's refusal came under a code the
 * check reads as "nothing to do", which dropped the gift for good without a word).
 */
@RunWith(ManifestProvidersRunner.class)
public class StartGiftOverLimitTest {

    @After
    public void stop() {
        new StartGiftCheckTest().stop();
    }

    @Test
    public void aGiftOverTheChipsLimitIsKeptForTheNextStart() throws Exception {
        System.setProperty("felica.chip.retentionLimit", "1250");
        AppHost.chip("issued", "2000000000000001", "0123456789ABCDEF", 1200L);
        AppHost.startServer();

        StartGiftCheckTest.launch(ConsentState.GRANT);

        Context app = RuntimeEnvironment.getApplication();
        assertEquals(1200, ChipStore.get().getBalance());
        PersistedState kept = (PersistedState) AppPrefs.PrefKey.AUTO_RSP_GIFT_RECOVERY_STATUS.getManipulator()
                .get(AppPrefs.getInstance(app));
        assertEquals(ConsentState.RECEIVE, kept.state); // the gift made, left to receive
        boolean told = false;
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            told |= app.getString(R.string.msg_error_gift_limit_over).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertTrue(told);
    }
}
