/*
 * Exercises the sign-in SDK's screens one at a time, each built with Robolectric from the intent
 * the SDK would give it, against a local SignInServer that is started before and stopped after
 * every test. The session lives in a private SharedPreferences file. setUp clears it, tests preset
 * loggedIn and userId where a signed-in member is needed, and the checks read it back after the
 * screen finishes. Server results arrive on other threads, so waitFor pumps the main looper until
 * a condition holds and fails if it never does. Login taps wait 600 ms first to get past the SDK's
 * double-tap guard.
 */
package signinsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import jp.co.valvilio.sdtd.user.ui.AccountPermissionActivity;
import jp.co.valvilio.sdtd.user.ui.LogoutActivity;
import jp.co.valvilio.sdtd.user.ui.PasswordLoginActivity;
import jp.co.valvilio.sdtd.user.ui.SsoLoginActivity;
import jp.co.valvilio.sdtd.user.ui.VerificationActivity;
import server.signin.SignInServer;

/**
 * The sign-in SDK's screens (launched only from inside the SDK: started here with the intents the SDK gives
 * them): the member select finds no member on the device and opens the password login, where the member's ID
 * and password sign the member in (the sign-in stand-in); the verification asks the signed-in member's password
 * again; the account permission screen asks for the accounts permission; the logout screen ends the session.
 */
@RunWith(ManifestProvidersRunner.class)
public class SignInSdkScreensTest {

    /**
     * A fresh server on the default port for each test, stopped in tearDown so the next test can
     * bind the port again.
     */
    private SignInServer service;
    private Context app;

    @Before
    public void setUp() throws Exception {
        service = SignInServer.start(SignInServer.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        // Clearing the session keeps a member signed in by one test from leaking into the next.
        session().edit().clear().apply();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private SharedPreferences session() {
        // The SDK's session file, opened by name; the assertions read loggedIn and userId from it.
        return app.getSharedPreferences("jp.co.valvilio.sdtd.user.session", Context.MODE_PRIVATE);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 500 rounds of 20 ms looper time plus a 20 ms sleep, so at least 10 s of wall
        // time. The final assert turns a timeout into a test failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void noMemberOnTheDeviceOpensThePasswordLoginWhichSignsTheMemberIn() throws Exception {
        SsoLoginActivity select = Robolectric.buildActivity(SsoLoginActivity.class, new Intent(app, SsoLoginActivity.class))
                .setup().get();
        // The member select starts the password login for a result only after its member lookup
        // completes, so the start is polled for.
        waitFor(() -> shadowOf(select).peekNextStartedActivityForResult() != null);
        Intent toPassword = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(PasswordLoginActivity.class.getName(), toPassword.getComponent().getClassName());

        // Building the login from the exact intent the select produced keeps whatever extras the
        // select set.
        PasswordLoginActivity login = Robolectric.buildActivity(PasswordLoginActivity.class, toPassword).setup().get();
        ((EditText) login.findViewById(R.id.user__userid)).setText("edy.member");
        ((EditText) login.findViewById(R.id.user__password)).setText("pass1234");
        Thread.sleep(600); // the SDK's double-tap guard
        login.findViewById(R.id.user__login).performClick();

        // A finish with RESULT_OK, together with a session holding the typed ID, is what counts as
        // signed in.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(session().getBoolean("loggedIn", false));
        assertEquals("edy.member", session().getString("userId", null));
    }

    @Test
    public void aWrongPasswordKeepsTheMemberOnThePasswordLogin() throws Exception {
        // The member ID arrives in this extra, so only the password is typed.
        Intent intent = new Intent(app, PasswordLoginActivity.class).putExtra("userId", "edy.member");
        PasswordLoginActivity login = Robolectric.buildActivity(PasswordLoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.user__password)).setText("wrong");
        Thread.sleep(600); // the SDK's double-tap guard
        login.findViewById(R.id.user__login).performClick();

        // A showing dialog is the error reply; the screen must stay open and the session signed
        // out.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertFalse(session().getBoolean("loggedIn", false));
    }

    @Test
    public void theVerificationAsksTheSignedInMembersPasswordAgain() throws Exception {
        // Presets a signed-in member, because the verification asks for that member's password
        // again.
        session().edit().putBoolean("loggedIn", true).putString("userId", "edy.member").apply();
        Intent intent = new Intent(app, VerificationActivity.class).putExtra("message", "パスワードを入力してください");
        VerificationActivity verify = Robolectric.buildActivity(VerificationActivity.class, intent).setup().get();
        // Waits for the member's ID to appear in user__name before typing, so the confirm acts on
        // the loaded member.
        waitFor(() -> "edy.member".contentEquals(((android.widget.TextView) verify.findViewById(R.id.user__name)).getText()));
        ((EditText) verify.findViewById(R.id.user__password)).setText("pass1234");
        verify.findViewById(R.id.user__confirm).performClick();

        waitFor(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }

    @Test
    public void accountPermissionIsAskedAfterItsExplanation() {
        AccountPermissionActivity screen = Robolectric.buildActivity(AccountPermissionActivity.class,
                new Intent(app, AccountPermissionActivity.class)).setup().get();
        // The rationale dialog is read from the activity's field and must be showing before any
        // permission is requested.
        AlertDialog rationale = (AlertDialog) screen.rationaleDialog;
        assertTrue(rationale.isShowing());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click, after which the shadow records the permission
        // request.
        ShadowLooper.idleMainLooper();
        assertEquals(Manifest.permission.GET_ACCOUNTS,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        // Robolectric does not answer permission requests by itself, so the granted result is
        // delivered by hand with request code 1.
        screen.onRequestPermissionsResult(1, new String[] {Manifest.permission.GET_ACCOUNTS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void logoutEndsTheMembersSession() {
        session().edit().putBoolean("loggedIn", true).putString("userId", "edy.member").apply();
        LogoutActivity screen = Robolectric.buildActivity(LogoutActivity.class, new Intent(app, LogoutActivity.class))
                .setup().get();
        // The logout confirmation is the latest dialog, shown during setup.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The default here is true, so the assert passes only if loggedIn was written as false,
        // not merely removed.
        assertFalse(session().getBoolean("loggedIn", true));
        assertNull(session().getString("userId", null));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
