package issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import initsettingmodel.InitialSettingModel;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.initsetting.InitialSettingRakutenIdInput;
import jp.belvevio.edyapp.android.view.initsetting.IssueComplete;
import jp.belvevio.edyapp.android.view.initsetting.IssueProcessWait;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import model.IssueProcessModel;

/**
 * The member ID after the issue: on the issue completion screen (IssueComplete.start) the
 * register button finds no shared account on the device and opens the member-ID input with the new
 * card; its login button signs the member in, and the issue step opens as signed in, with the
 * member's ID and token.
 */
@RunWith(ManifestProvidersRunner.class)
public class MemberIdInputJobTest extends login.SignInFlow {

    private static final String EDY_NO = "2000000000100007";
    private static final String IDM = "0123456789ABCD17";

    @After
    public void clear() {
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
    }

    @Test
    public void registerOpensTheMemberIdInputWhoseLoginSignsTheMemberIn() throws Exception {
        androidx.fragment.app.FragmentActivity caller =
                Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        // the app checked the stored session at start (no session yet)
        boolean[] checked = new boolean[1];
        new androidx.lifecycle.ViewModelProvider(caller).get(app.auth3.UserAuthorizationViewModel.class).fetchToken(result -> {
            checked[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        waitFor("session check", () -> checked[0]);
        InitialSettingModel.TransitionParameter issued = new InitialSettingModel.TransitionParameter();
        issued.accountId = EDY_NO;
        issued.accountName = IDM;
        IssueComplete.start(caller, issued);
        IssueComplete complete = Robolectric.buildActivity(IssueComplete.class, AppHost.nextStarted(caller)).setup().get();

        Thread.sleep(600);
        AppHost.tap(complete.findViewById(R.id.icRegistBtn));
        Intent toInput = AppHost.nextStarted(complete);
        assertEquals(InitialSettingRakutenIdInput.class.getName(), toInput.getComponent().getClassName());
        InitialSettingRakutenIdInput input = Robolectric.buildActivity(InitialSettingRakutenIdInput.class, toInput).setup().get();
        assertTrue(input.findViewById(R.id.button_login).isShown());

        Thread.sleep(600);
        AppHost.tap(input.findViewById(R.id.button_login));
        // the terms' agree button is the next tap
        Thread.sleep(600);
        Login login = loginScreenOf(input);
        browserStep(login, "pass1234");
        deliverToLoginScreen(login);

        Intent toIssue = AppHost.nextStarted(input);
        assertEquals(IssueProcessWait.class.getName(), toIssue.getComponent().getClassName());
        IssueProcessModel.TransitionParameter param =
                (IssueProcessModel.TransitionParameter) toIssue.getSerializableExtra("TRANSITION_PARAMETER");
        assertTrue(param.loggedIn);
        assertEquals(500, param.requestCode);
        assertEquals("member-0001", param.loginId);
        assertNotNull(param.token.accessToken);
    }
}
