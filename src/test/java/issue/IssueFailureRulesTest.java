package issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.felicanetworks.mfc.ChipStore;
import com.felicanetworks.mfc.FSC;
import com.felicanetworks.mfc.Felica;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.android.view.initsetting.IssueProcessWait;
import jp.belvevio.edyapp.android.view.initsetting.NonIssueTop;
import jp.belvevio.edyapp.android.view.start.Start;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import nonissue.NonIssueParams;

/**
 * A failed issue, from the non-issue screen's start button: a chip the phone has locked, or a
 * server that refuses the issue, shows the failure on the wait screen, moves to no completion screen
 * and leaves the chip without e-money; closing the message starts the app again.
 */
@RunWith(ManifestProvidersRunner.class)
public class IssueFailureRulesTest {

    @After
    public void tearDown() {
        AppHost.stopServer();
        ApplicationShareInfo.getInstance().entries.clear();
    }

    /** The wait screen as the non-issue screen's start button opens it; its failure message, shown. */
    private static IssueProcessWait failedIssue() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        NonIssueTop.launch(caller, new NonIssueParams.Transition());
        NonIssueTop top = Robolectric.buildActivity(NonIssueTop.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        Thread.sleep(600);
        AppHost.tap(top.findViewById(R.id.non_issue_terms_check)); // the terms agreed: the start button is offered
        AppHost.tap(top.binding.activateButton);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        IssueProcessWait wait = Robolectric.buildActivity(IssueProcessWait.class, AppHost.nextStarted(top)).setup().get();
        for (int i = 0; i < 400 && message(wait) == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull(AppHost.describe(wait), message(wait));
        return wait;
    }

    private static DialogFragment message(IssueProcessWait wait) {
        return (DialogFragment) wait.getSupportFragmentManager().findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG");
    }

    /** Nothing issued; closing the message restarts the app from Start and closes the wait screen. */
    private static void assertNothingIssuedAndClosingRestarts(IssueProcessWait wait) {
        assertNull(AppHost.describe(wait), shadowOf(wait).getNextStartedActivity());
        assertFalse(ChipStore.get().isIssued());
        AppHost.tap(((AlertDialog) message(wait).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.idle();
        Intent restart = shadowOf(wait).getNextStartedActivity();
        assertNotNull(AppHost.describe(wait), restart);
        assertEquals(Start.class.getName(), restart.getComponent().getClassName());
        assertTrue(wait.isFinishing());
    }

    @Test
    public void aLockedChipFailsTheIssue() throws Exception {
        AppHost.startServer();
        AppHost.chip("unissued", null, "0123456789ABCD91", 0);
        // the phone's lock is put on: the chip as it is, its services bound anew
        System.setProperty("felica.chip.state", "locked");
        ChipStore.reload();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setClass(app, Felica.class),
                new ComponentName(app, Felica.class), Robolectric.setupService(Felica.class).onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setClass(app, FSC.class),
                new ComponentName(app, FSC.class), Robolectric.setupService(FSC.class).onBind(null));

        IssueProcessWait wait = failedIssue();

        assertNothingIssuedAndClosingRestarts(wait);
    }

    @Test
    public void aRefusalOfTheServerFailsTheIssue() throws Exception {
        // the service already knows a card on this chip: the issue start is refused
        AppHost.startServer();
        AppHost.chip("unissued", null, "0123456789ABCDEF", 0);

        IssueProcessWait wait = failedIssue();

        assertTrue(AppHost.describe(wait), AppHost.describe(wait).contains("既にEdyが発行されています"));
        assertNothingIssuedAndClosingRestarts(wait);
    }
}
