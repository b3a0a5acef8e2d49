package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.auth3.UserAuthorizationViewModel;
import app.charge.CardUtils;
import app.database.AppDatabaseHelper;
import felica.model.CardDetails;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.SsoRakutenIdInput;
import jp.belvevio.edyapp.android.view.top.SsoRakutenIdSelect;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import r10.one.auth.idtoken.IDToken;
import toppage.TopPageParams;
import transition.SsoSelectState;

/**
 * Member-ID sign-in through the member ID select and input screens: the input screen's login
 * button runs the app's sign-in (login screen, the sign-in service's page), the server confirms that
 * the phone's card belongs to the signed-in member, and the top page opens with the member's sign-in.
 */
@RunWith(ManifestProvidersRunner.class)
public class SsoMemberIdLoginTest extends SignInFlow {
    private static final String EDY_NO = "2000123412341234";
    private static final String IDM = "0123456789ABCDEF";

    @Before
    public void setUpCard() throws Exception {
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        AppHost.chip("issued", EDY_NO, IDM, 3000);
        AppHost.idle();
        AppDatabaseHelper.Companion.setInstance(null);
        AppHost.recordCard(EDY_NO, IDM);
        AppHost.startServer();
    }

    @After
    public void stopServer() {
        AppHost.stopServer();
        AppDatabaseHelper.Companion.setInstance(null);
        System.clearProperty("duc.stub.cards");
    }

    /** The select screen opened for a top-page login, up to the input screen it hands over to. */
    private SsoRakutenIdInput openInput(FragmentActivity caller) {
        SsoSelectState.TransitionParameter parameter = new SsoSelectState.TransitionParameter();
        parameter.origin = LoginOrigin.TOP_LOGIN;
        parameter.dialogMessage = "This card is on another member's page.";
        parameter.requestCode = 7;
        SsoRakutenIdSelect.start(caller, parameter);
        Intent select = shadowOf(caller).getNextStartedActivity();
        SsoRakutenIdSelect selectScreen = Robolectric.buildActivity(SsoRakutenIdSelect.class, select).setup().get();
        assertTrue(selectScreen.isFinishing());
        Intent input = shadowOf(selectScreen).getNextStartedActivity();
        assertEquals(SsoRakutenIdInput.class.getName(), input.getComponent().getClassName());
        return Robolectric.buildActivity(SsoRakutenIdInput.class, input).setup().get();
    }

    /** From the caller (after the app's session check at start) to the member signed in on the input screen. */
    private SsoRakutenIdInput signInThroughInput() throws Exception {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the top page checked the stored session at start (no session yet), as the app does
        boolean[] checked = new boolean[1];
        new ViewModelProvider(caller).get(UserAuthorizationViewModel.class).fetchToken(result -> {
            checked[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        waitFor("session check", () -> checked[0]);

        SsoRakutenIdInput input = openInput(caller);
        Thread.sleep(600);
        AppHost.tap(input.findViewById(R.id.button_login));
        // the terms' agree button is the next tap
        Thread.sleep(600);
        Login login = loginScreenOf(input);
        browserStep(login, "pass1234");
        deliverToLoginScreen(login);
        return input;
    }

    @Test
    public void memberIdSignInOpensTheTopPageSignedIn() throws Exception {
        SsoRakutenIdInput input = signInThroughInput();

        waitFor("top page", () -> shadowOf(input).peekNextStartedActivity() != null);
        Intent top = shadowOf(input).getNextStartedActivity();
        assertEquals(TopPage.class.getName(), top.getComponent().getClassName());
        TopPageParams.Login route = (TopPageParams.Login) top.getSerializableExtra(TopPage.EXTRA_TRANSITION);
        assertEquals("member-0001", new IDToken(route.accessToken).subject());
        assertEquals("member-0001", route.loginInfo.loginId);
    }

    @Test
    public void cardOnAnotherMembersPageShowsTheCallersMessageAndStays() throws Exception {
        AppHost.stopServer();
        System.setProperty("duc.stub.signInMember", "member-0002");
        try {
            AppHost.startServer();
        } finally {
            System.clearProperty("duc.stub.signInMember");
        }
        SsoRakutenIdInput input = signInThroughInput();

        String message = "This card is on another member's page.";
        waitFor("error dialog", () -> {
            for (androidx.fragment.app.Fragment f : input.getSupportFragmentManager().getFragments()) {
                if (f instanceof androidx.fragment.app.DialogFragment
                        && ((androidx.fragment.app.DialogFragment) f).getDialog() != null
                        && AppHost.texts(((androidx.fragment.app.DialogFragment) f).getDialog().getWindow().getDecorView())
                        .contains(message)) {
                    return true;
                }
            }
            return false;
        });
        assertEquals(null, shadowOf(input).getNextStartedActivity());
    }
}
