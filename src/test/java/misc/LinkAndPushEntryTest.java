package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FcmBroadcastProcessor;

import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import jp.belvevio.edyapp.android.component.service.push.EdyFirebaseMessagingService;
import jp.belvevio.edyapp.android.view.start.Start;
import jp.belvevio.edyapp.android.view.top.EdyLinkReceiver;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * Links and pushes from their entry points: an edylink link is received by EdyLinkReceiver (the manifest's link
 * filter), which hands the same link to Start; a push message delivered as the system delivers it (the
 * com.google.firebase.MESSAGING_EVENT intent to the messaging service, run by the library's own code) is shown
 * through its worker (which reads the chip: the message asks an issued card's holder to turn on notices) as a
 * notification.
 */
@RunWith(ManifestProvidersRunner.class)
public class LinkAndPushEntryTest {

    @After
    public void tearDown() {
        WorkManagerImpl.setDelegate(null);
    }

    @Test
    public void aLinkIsReceivedAndHandedToStart() {
        Application app = ApplicationProvider.getApplicationContext();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("edylink://apptop/gift"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(link, 0);
        assertEquals(1, targets.size());
        assertEquals(EdyLinkReceiver.class.getName(), targets.get(0).activityInfo.name);

        EdyLinkReceiver receiver = Robolectric.buildActivity(EdyLinkReceiver.class,
                new Intent(link).setClass(app, EdyLinkReceiver.class)).setup().get();
        Intent next = shadowOf(receiver).getNextStartedActivity();
        assertEquals(Start.class.getName(), next.getComponent().getClassName());
        assertEquals("edylink://apptop/gift", next.getDataString());
        assertTrue(receiver.isFinishing());
    }

    @Test
    public void aPushMessageIsShownAsANotification() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        AppHost.chip("issued", "2000123412341234", "0123456789ABCDEF", 500);
        Configuration configuration = new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor())
                .setDefaultProcessName(String.valueOf(Application.getProcessName())).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));

        // the message as FCM's receiver hands it to the messaging library (high priority): the library queues it and
        // starts the app's service for com.google.firebase.MESSAGING_EVENT, whose own code hands it to onMessageReceived
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE").addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                .putExtra("from", "edyapp@fcm").putExtra("google.message_id", "0:1").putExtra("purpose", "2")
                .putExtra("notiType", "1").putExtra("title", "お知らせ").putExtra("msg", "通知の設定をお願いします")
                .putExtra("transType", "1");
        new FcmBroadcastProcessor(app).process(received);
        Intent event = null;
        for (int i = 0; i < 150 && (event = shadowOf(app).getNextStartedService()) == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("com.google.firebase.MESSAGING_EVENT", event.getAction());
        assertEquals(EdyFirebaseMessagingService.class.getName(), event.getComponent().getClassName());
        Robolectric.buildService(EdyFirebaseMessagingService.class, event).create().startCommand(0, 1);
        // the library's app: the default FirebaseApp that firebase-common's own provider set up from the app's resources
        assertEquals(app.getString(jp.belvevio.edyapp.R.string.google_app_id),
                FirebaseApp.getInstance().getOptions().getApplicationId());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 150 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(40);
        }
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("通知の設定をお願いします", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
