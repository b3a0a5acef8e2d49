package issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.felicanetworks.mfc.ChipStore;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.model.initsetting.InitialSettingRakutenIdInputArgs;
import jp.belvevio.edyapp.android.view.initsetting.InitialSettingRakutenIdInput;
import jp.belvevio.edyapp.android.view.initsetting.IssueProcessWait;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownAuthentication;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import model.IssueProcessModel;
import rppmodel.RppUpDownModel;
import server.duc.DucState;

/** The rules under the member-ID input of the initial setting. */
@RunWith(ManifestProvidersRunner.class)
public class RppLinkRulesTest extends login.SignInFlow {

    private static final String EDY_NO = "2000123412345680";
    private static final String IDM = "0123456789ABCDE2";

    @After
    public void stopDuc() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    /** Going on without a login (the skip link, confirmed) opens the issue step without a member. */
    @Test
    public void skippingTheLoginIssuesWithoutAMember() throws Exception {
        InitialSettingRakutenIdInputArgs.InitialSettingRakutenIdInputParams params =
                new InitialSettingRakutenIdInputArgs.InitialSettingRakutenIdInputParams();
        params.commonData = "after-issue";
        Intent intent = new Intent(app, InitialSettingRakutenIdInput.class).putExtra("TRANSITION_PARAMETER", params);
        InitialSettingRakutenIdInput input = Robolectric.buildActivity(InitialSettingRakutenIdInput.class, intent).setup().get();

        Thread.sleep(600);
        AppHost.tap(input.findViewById(R.id.link_not_login));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        AppHost.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        Intent toIssue = AppHost.nextStarted(input);
        assertEquals(IssueProcessWait.class.getName(), toIssue.getComponent().getClassName());
        IssueProcessModel.TransitionParameter handed =
                (IssueProcessModel.TransitionParameter) toIssue.getSerializableExtra("TRANSITION_PARAMETER");
        assertFalse(handed.loggedIn);
        assertNull(handed.token);
        assertEquals("after-issue", handed.commonData);
    }
}
