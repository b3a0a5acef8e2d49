package issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.felicanetworks.mfc.ChipStore;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.dialog.StandardAlertDialogFragment;
import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.initsetting.InitialSettingCompleteWithoutRegistration;
import jp.belvevio.edyapp.android.view.initsetting.IssueProcessWait;
import jp.belvevio.edyapp.android.view.initsetting.NonIssueTop;
import jp.belvevio.edyapp.android.view.start.Start;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import model.IssueProcessModel;
import nonissue.NonIssueViewModel;
import server.duc.DucState;

/**
 * The issue from the app's start: with an unissued chip Start opens the non-issue screen; its start button
 * (the terms agreed) issues the e-money through the wait screen (IssueProcessWait, the issue's request code),
 * which closes as the completion screen follows, and its button leaves
 * for the top page; the chip then holds the new card that the server knows.
 */
@RunWith(ManifestProvidersRunner.class)
public class IssueFromStartJobTest {

    private static final String IDM = "0123456789ABCD06";

    @After
    public void tearDown() {
        AppHost.stopServer();
        ApplicationShareInfo.getInstance().entries.clear();
        // the next test records its cards in a database of its own
        AppDatabaseHelper.Companion.setInstance(null);
    }

    @Test
    public void startIssuesTheEMoneyAndEndsOnTheTopPage() throws Exception {
        DucState state = AppHost.startServer();
        AppHost.chip("unissued", null, IDM, 0);
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);

        Intent launcher = new Intent(RuntimeEnvironment.getApplication(), Start.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Start start = Robolectric.buildActivity(Start.class, launcher).setup().get();
        AppHost.idle();
        // a host with an executable su: the one-time root notice is closed as the user does
        String rootNotice = start.getString(R.string.str_root_detected_description);
        for (Fragment f : start.getSupportFragmentManager().getFragments()) {
            if (f instanceof StandardAlertDialogFragment) {
                AlertDialog dialog = (AlertDialog) ((StandardAlertDialogFragment) f).getDialog();
                if (AppHost.texts(dialog.getWindow().getDecorView()).contains(rootNotice)) {
                    AppHost.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
                }
            }
        }
        Intent toNonIssue = AppHost.nextStarted(start);
        assertEquals(NonIssueTop.class.getName(), toNonIssue.getComponent().getClassName());

        NonIssueTop top = Robolectric.buildActivity(NonIssueTop.class, toNonIssue).setup().get();
        Thread.sleep(600);
        AppHost.tap(top.findViewById(R.id.non_issue_terms_check)); // the terms agreed: the start button is offered
        AppHost.tap(top.binding.activateButton);
        Intent toWait = AppHost.nextStarted(top);
        assertEquals(IssueProcessWait.class.getName(), toWait.getComponent().getClassName());
        IssueProcessModel.TransitionParameter param =
                (IssueProcessModel.TransitionParameter) toWait.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(NonIssueViewModel.REQUEST_ISSUE, param.requestCode);
        IssueProcessWait wait = Robolectric.buildActivity(IssueProcessWait.class, toWait).setup().get();
        Intent toComplete = AppHost.nextStarted(wait);
        assertEquals(InitialSettingCompleteWithoutRegistration.class.getName(), toComplete.getComponent().getClassName());
        assertTrue(wait.isFinishing());

        InitialSettingCompleteWithoutRegistration complete =
                Robolectric.buildActivity(InitialSettingCompleteWithoutRegistration.class, toComplete).setup().get();
        Thread.sleep(600);
        AppHost.tap(complete.findViewById(R.id.button_return_to_top));
        Intent toTop = shadowOf(complete).getNextStartedActivity();
        assertNotNull(AppHost.describe(complete), toTop);
        assertEquals(TopPage.class.getName(), toTop.getComponent().getClassName());

        assertTrue(ChipStore.get().isIssued());
        String edyNo = ChipStore.get().getEdyNo();
        assertEquals(16, edyNo.length());
        assertNotNull(state.findCard(edyNo, IDM));
    }
}
