package issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.felicanetworks.mfc.ChipStore;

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
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import model.IssueProcessModel;
import nonissue.NonIssueParams;
import nonissue.NonIssueViewModel;
import server.duc.DucState;

/**
 * J06: with an unissued chip, the non-issue screen as Start opens it (NonIssueTop.launch); its start
 * button opens the issue wait screen, which issues the e-money on the chip through the server and
 * moves on to the completion screen.
 */
@RunWith(ManifestProvidersRunner.class)
public class IssueJobTest {

    private static final String IDM = "0123456789ABCD02";

    @After
    public void tearDown() {
        AppHost.stopServer();
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void startButtonIssuesTheEMoneyOnTheChip() throws Exception {
        DucState state = AppHost.startServer();
        AppHost.chip("unissued", null, IDM, 0);
        ApplicationShareInfo.getInstance().entries.clear();

        // the member allows the app's notifications (else the start asks for them first)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        NonIssueTop.launch(start, new NonIssueParams.Transition());
        Intent intent = shadowOf(start).getNextStartedActivity();
        NonIssueTop top = Robolectric.buildActivity(NonIssueTop.class, intent).setup().get();
        Thread.sleep(600);
        AppHost.tap(top.findViewById(R.id.non_issue_terms_check)); // the terms agreed: the start button is offered
        AppHost.tap(top.binding.activateButton);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);

        Intent waitIntent = shadowOf(top).getNextStartedActivity();
        assertNotNull(AppHost.describe(top), waitIntent);
        assertEquals(IssueProcessWait.class.getName(), waitIntent.getComponent().getClassName());
        IssueProcessModel.TransitionParameter param =
                (IssueProcessModel.TransitionParameter) waitIntent.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(NonIssueViewModel.REQUEST_ISSUE, param.requestCode);

        IssueProcessWait wait = Robolectric.buildActivity(IssueProcessWait.class, waitIntent).setup().get();
        Intent next = null;
        for (int i = 0; i < 400 && next == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            next = shadowOf(wait).getNextStartedActivity();
        }
        assertNotNull(AppHost.describe(wait), next);
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().contains("InitialSettingComplete"));
        assertTrue(ChipStore.get().isIssued());
        String edyNo = ChipStore.get().getEdyNo();
        assertEquals(16, edyNo.length());
        assertNotNull(state.findCard(edyNo, IDM));
        assertTrue(wait.isFinishing());
    }
}
