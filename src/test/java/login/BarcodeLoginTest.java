package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.cooperation.barcode.BarcodeLogin;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import loginmodel.BarcodeLoginViewModel;

/**
 * The point-card barcode's member login (opened by nothing in the first commit: started with its
 * own startForResult): its login button signs the member in; the member's account is kept for the
 * partner service and the screen ends with the member's session for its caller.
 */
@RunWith(ManifestProvidersRunner.class)
public class BarcodeLoginTest extends SignInFlow {

    @Test
    public void loginKeepsTheMembersAccountAndEndsWithTheSession() throws Exception {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BarcodeLoginViewModel.Args args = new BarcodeLoginViewModel.Args();
        args.requestCode = 31;
        args.serviceId = "pointcard";
        args.loginInfo = "barcode";
        BarcodeLogin.startForResult(caller, args);
        BarcodeLogin screen = Robolectric.buildActivity(BarcodeLogin.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        assertTrue(screen.findViewById(R.id.button_login).isShown());

        Thread.sleep(600);
        screen.findViewById(R.id.button_login).performClick();
        Login login = loginScreenOf(screen);
        browserStep(login, "pass1234");
        deliverToLoginScreen(login);

        waitFor("barcode login finished", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent data = shadowOf(screen).getResultIntent();
        assertNotNull(data.getStringExtra("ACCESS_TOKEN"));
        assertEquals("member-0001", data.getStringExtra("ACCOUNT_ID"));
        assertEquals("member-0001", app.getSharedPreferences("partner_auth", Context.MODE_PRIVATE)
                .getString("pointcard.account", null));
    }
}
