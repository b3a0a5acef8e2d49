/*
 * Drives Start with each deep link and reports which entry the top page is asked to open. For a
 * link, topPageEntryFor builds a VIEW intent for Start, sets the activity up, accepts any alert
 * dialog it shows, waits for its launcher to report started, then reads the intent Start launched:
 * it must target TopPage, and the transition type in its extra is the answer. Every test builds
 * Starts against the server and chip that setUp places and tearDown removes. The push test posts a
 * notification, checks that its tap resolves to EdyLinkReceiver, then replays that tap intent into
 * Start.
 */
package links;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.charge.AppPrefs;
import app.dialog.StandardAlertDialogFragment;
import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.start.Start;
import jp.belvevio.edyapp.android.view.top.EdyLinkReceiver;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import push.notify.NotifyType;
import push.notify.PushNotifyBean;
import push.notify.PushNotifyPurpose;
import push.notify.TransitionType;
import toppage.TopPageParams;
import toppage.TopPageParams.TopPageTransition.TransactionType;

/** The deep-link mapping: each link Start receives (also from a push's notification) reaches the top page as the entry it names. */
@RunWith(ManifestProvidersRunner.class)
public class LinkMappingTest {

    @Before
    public void setUp() throws Exception {
        // The server and the chip are in place before any Start is built in the test, so every
        // link in the test is routed with the same card.
        AppHost.startServer();
        AppHost.chip("issued", "2000000000000001", "0123456789ABCDEF", 1200);
        // Stores a newly constructed PersistedState under the gift-recovery key, so no status left
        // from an earlier run reaches Start's routing.
        AppPrefs.PrefKey.AUTO_RSP_GIFT_RECOVERY_STATUS.getManipulator().set(new app.state.PersistedState(),
                AppPrefs.getInstance(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        // ApplicationShareInfo is one process-wide instance reached through getInstance; the
        // runner resets only the preference store, so the entries a test leaves are cleared here.
        ApplicationShareInfo.getInstance().entries.clear();
    }

    /** What the top page that Start opens for this link is asked to open. */
    private static TransactionType topPageEntryFor(String link) throws Exception {
        // An explicit intent for Start with ACTION_VIEW and the link as its data, the shape Start
        // receives for a link.
        return topPageEntryFor(new Intent(RuntimeEnvironment.getApplication(), Start.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse(link)));
    }

    private static TransactionType topPageEntryFor(Intent intent) throws Exception {
        // The link text serves as the assertion message below, so a failure names the link that
        // went wrong.
        String link = intent.getDataString();
        Start start = Robolectric.buildActivity(Start.class, intent).setup().get();
        AppHost.idle();
        // Start's one-time root notice (on a host with an executable su), closed as the user does
        for (Fragment f : start.getSupportFragmentManager().getFragments()) {
            // Every StandardAlertDialogFragment is accepted with its positive button, whatever its
            // text; the dialog is only reached after idle lets Start show it.
            if (f instanceof StandardAlertDialogFragment) {
                AppHost.tap(((AlertDialog) ((StandardAlertDialogFragment) f).getDialog())
                        .getButton(DialogInterface.BUTTON_POSITIVE));
                AppHost.idle();
            }
        }
        // At most 200 rounds, each sleeping 50 ms and advancing the main looper by 100 ms: about
        // 10 s of wall time and 20 s of looper time before it stops waiting; it ends as soon as
        // the launcher reports started.
        for (int i = 0; i < 200 && !start.launcher.getStarted(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Intent top = AppHost.nextStarted(start);
        assertEquals(link, TopPage.class.getName(), top.getComponent().getClassName());
        // The extra is cast to TopPageTransition, so a different serializable type under that key
        // fails here with a ClassCastException.
        return ((TopPageParams.TopPageTransition) top.getSerializableExtra(TopPage.EXTRA_TRANSITION)).type;
    }

    @Test
    public void eachLinkNamesItsEntry() throws Exception {
        // Each call builds a new Start in the same test. Two paths, actop/initBank and
        // apptop/charge, both give CHARGE, and an unrecognised path gives NOTHING rather than a
        // failure.
        assertEquals(TransactionType.CHARGE, topPageEntryFor("edylink://actop/initBank"));
        assertEquals(TransactionType.POINT_CHARGE, topPageEntryFor("edylink://apptop/rspexchange"));
        assertEquals(TransactionType.GIFT, topPageEntryFor("edylink://apptop/gift"));
        assertEquals(TransactionType.POINT_SETTING, topPageEntryFor("edylink://apptop/point"));
        assertEquals(TransactionType.CHARGE, topPageEntryFor("edylink://apptop/charge"));
        assertEquals(TransactionType.NOTIFICATION, topPageEntryFor("edylink://apptop/notification"));
        assertEquals(TransactionType.REO, topPageEntryFor("edylink://apptop/reo"));
        assertEquals(TransactionType.EDY_CARD, topPageEntryFor("edylink://apptop/edycard"));
        assertEquals(TransactionType.NOTHING, topPageEntryFor("edylink://apptop/unknown"));
    }

    /** A push that names a link: a tap on its notification reaches the link's receiver and the entry it names. */
    @Test
    public void aPushNotificationsLinkOpensItsEntry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before posting, so the app holds the notification permission when doUserNotify
        // runs.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        PushNotifyBean push = new PushNotifyBean();
        push.setPurpose(PushNotifyPurpose.PROMOTION);
        push.setNotifyType(NotifyType.NOTIFICATION);
        push.setTransitionType(TransitionType.EDY_APPLICATION);
        push.setTitle("ギフト");
        push.setMessage("ギフトが届いています");
        // The link travels in the push's URL, with the transition type set to the application.
        push.setUrl("edylink://apptop/gift");
        NotifyType.NOTIFICATION.doUserNotify(app, push);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is the only notification this test posts; getSavedIntent reads the intent held
        // by the notification's PendingIntent.
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // Resolving through the package manager checks the manifest's intent filters, not just the
        // intent's component.
        ResolveInfo target = app.getPackageManager().resolveActivity(tap, 0);
        assertEquals(EdyLinkReceiver.class.getName(), target.activityInfo.name);
        // EdyLinkReceiver hands the same intent to Start
        assertEquals(TransactionType.GIFT, topPageEntryFor(new Intent(tap).setClass(app, Start.class)));
    }
}
