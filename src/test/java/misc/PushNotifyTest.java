/*
 * Drives the two user-facing push paths directly through NotifyType.doUserNotify, with a bean
 * built by push(). The POPUP type starts PushNotifyPopupActivity, whose dialog's positive button
 * starts a view intent for the push's link and finishes the popup. The NOTIFICATION type posts to
 * the NotificationManager under NotifyType.CHANNEL_ID. Robolectric's shadows record started
 * activities and posted notifications, so each test reads what was launched rather than what is on
 * screen. A third test pins the fallback of both code lookups to NONE.
 */
package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import android.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.shadows.ShadowLooper;

import jp.belvevio.edyapp.android.view.push.PushNotifyPopupActivity;
import push.notify.NotifyType;
import push.notify.PushNotifyBean;
import push.notify.PushNotifyPurpose;
import push.notify.TransitionType;
import jp.belvevio.edyapp.testing.AppHost;

/** Showing a push: a popup push opens its dialog, whose button follows the push's link; a notification push is posted. */
@RunWith(ManifestProvidersRunner.class)
public class PushNotifyTest {

    /**
     * Builds a PROMOTION push with fixed title, message and button text; only the notify type,
     * transition type and link vary, so the assertions can compare against these literals.
     */
    private static PushNotifyBean push(NotifyType type, TransitionType transition, String url) {
        PushNotifyBean bean = new PushNotifyBean();
        bean.setPurpose(PushNotifyPurpose.PROMOTION);
        bean.setNotifyType(type);
        bean.setTransitionType(transition);
        bean.setTitle("キャンペーン");
        bean.setMessage("チャージで100円分");
        bean.setButtonText("見る");
        bean.setUrl(url);
        return bean;
    }

    @Test
    public void popupPushOpensDialogAndItsLink() {
        Application app = ApplicationProvider.getApplicationContext();
        // For POPUP, doUserNotify starts the popup activity; that recorded intent is replayed
        // below to build the real activity.
        NotifyType.POPUP.doUserNotify(app, push(NotifyType.POPUP, TransitionType.EDY_APPLICATION, "edylink://apptop/gift"));

        Intent popupIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(PushNotifyPopupActivity.class.getName(), popupIntent.getComponent().getClassName());
        // Builds the popup from the recorded intent so it receives exactly the extras doUserNotify
        // put on it.
        FragmentActivity popup = Robolectric.buildActivity(PushNotifyPopupActivity.class, popupIntent).setup().get();
        // The dialog fragment is committed asynchronously; idling the main looper lets the
        // fragment manager attach it before the lookup by tag.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) popup.getSupportFragmentManager().findFragmentByTag("popupDialog");
        // getDialog is null until the fragment has created its dialog, which the assertNotNull
        // below guards.
        AlertDialog shown = (AlertDialog) dialog.getDialog();
        assertNotNull(shown);
        assertEquals("チャージで100円分", ((android.widget.TextView) shown.findViewById(android.R.id.message)).getText().toString());

        AppHost.tap(shown.getButton(DialogInterface.BUTTON_POSITIVE));
        // Lets work posted by the click run before the started activity is read.
        ShadowLooper.idleMainLooper();

        // The first read above consumed the popup's own start, so the next start recorded is what
        // the button opened.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the button opened nothing", opened);
        assertEquals("edylink://apptop/gift", opened.getDataString());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(popup.isFinishing());
    }

    @Test
    public void notificationPushIsPosted() {
        Context context = ApplicationProvider.getApplicationContext();
        // A NOTIFICATION push is posted rather than started, so only a notification is expected
        // here.
        NotifyType.NOTIFICATION.doUserNotify(context, push(NotifyType.NOTIFICATION, TransitionType.STANDARD_BROWSER, "https://edy.belvevio.jp/cp"));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one, so a second post of the same push would fail the test.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("キャンペーン", posted.extras.getString(Notification.EXTRA_TITLE));
        // Checks that the notification is filed on the type's own channel.
        assertEquals(NotifyType.CHANNEL_ID, posted.getChannelId());
    }

    @Test
    public void unknownCodesAreNone() {
        // Code 9 is in neither table; both lookups fall back to NONE.
        assertEquals(NotifyType.NONE, NotifyType.getUserNotifyType(9));
        assertEquals(TransitionType.NONE, TransitionType.getTransitionType(9));
    }
}
