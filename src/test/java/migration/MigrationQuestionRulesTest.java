/*
 * Drives the question that IssueComplete asks when its member-ID step is skipped. IssueComplete is
 * started the way a caller would start it, so its intent carries the issue parameters. answer taps
 * the skip link, lets the main looper show the alert, then presses one of its buttons. The
 * negative button must start nothing. The positive one leads through ConfirmMobileMigrationOrNot
 * to InitialSettingCompleteWithoutRegistration and from there to TopPage, and each screen is built
 * from the intent the one before it recorded.
 */
package migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import initsettingmodel.InitialSettingModel;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.model.initsetting.TransitionState;
import jp.belvevio.edyapp.android.view.initsetting.ConfirmMobileMigrationOrNot;
import jp.belvevio.edyapp.android.view.initsetting.InitialSettingCompleteWithoutRegistration;
import jp.belvevio.edyapp.android.view.initsetting.IssueComplete;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import model.CompleteModel;

/**
 * The branches after an issue: declining to go on without a member ID keeps the completion screen;
 * answering that no device change is under way ends on the completion without registration, which
 * leads to the top page.
 */
@RunWith(ManifestProvidersRunner.class)
public class MigrationQuestionRulesTest {

    /**
     * IssueComplete.start runs on a throwaway activity, so the test gets exactly the intent the
     * screen expects to be started with.
     */
    private static IssueComplete issueComplete() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        InitialSettingModel.TransitionParameter issued = new InitialSettingModel.TransitionParameter();
        issued.accountId = "2000000000100007";
        issued.accountName = "0123456789ABCD17";
        // migrationInfo is checked later, once it reaches the question screen.
        issued.migrationInfo = "new-phone";
        IssueComplete.start(caller, issued);
        return Robolectric.buildActivity(IssueComplete.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /**
     * The idle after the skip tap lets the dialog show before getLatestDialog reads it, and the
     * idle after the button runs what the click posted before the caller looks for a started
     * activity.
     */
    private static void answer(IssueComplete complete, int button) throws InterruptedException {
        Thread.sleep(600);
        AppHost.tap(complete.findViewById(R.id.icSkipLink));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        AppHost.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    @Test
    public void decliningToSkipTheMemberIdStaysOnTheCompletion() throws Exception {
        IssueComplete complete = issueComplete();
        answer(complete, DialogInterface.BUTTON_NEGATIVE);
        // Null means the negative answer started nothing, so the completion screen stays the
        // current one.
        assertNull(shadowOf(complete).getNextStartedActivity());
    }

    @Test
    public void noDeviceChangeEndsOnTheCompletionWithoutRegistrationAndTheTopPage() throws Exception {
        IssueComplete complete = issueComplete();
        answer(complete, DialogInterface.BUTTON_POSITIVE);
        Intent toQuestion = shadowOf(complete).getNextStartedActivity();
        // The positive answer forwards migrationInfo unchanged, inside MobileMigrationParams, to
        // the device-change question.
        assertEquals("new-phone",
                ((TransitionState.MobileMigrationParams) toQuestion.getSerializableExtra("TRANSITION_PARAMETER")).migrationInfo);
        ConfirmMobileMigrationOrNot question = Robolectric.buildActivity(ConfirmMobileMigrationOrNot.class, toQuestion).setup().get();
        Thread.sleep(600);
        // The not-operated button is the answer that no device change is under way.
        AppHost.tap(question.findViewById(R.id.cmmon_btn_not_operated));
        Intent toEnd = shadowOf(question).getNextStartedActivity();
        // The state AppHost.describe returns for the question screen becomes the failure message
        // if nothing started.
        assertNotNull(AppHost.describe(question), toEnd);
        assertEquals(InitialSettingCompleteWithoutRegistration.class.getName(), toEnd.getComponent().getClassName());
        // requestCode 0 is what the not-operated path hands to the completion without
        // registration.
        assertEquals(0, ((CompleteModel.TransitionParameter) toEnd.getSerializableExtra("TRANSITION_PARAMETER")).requestCode);

        InitialSettingCompleteWithoutRegistration end =
                Robolectric.buildActivity(InitialSettingCompleteWithoutRegistration.class, toEnd).setup().get();
        Thread.sleep(600);
        AppHost.tap(end.findViewById(R.id.button_return_to_top));
        assertEquals(TopPage.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
    }
}
