/*
 * Walks through turning on device authentication. The setting screen's switch raises
 * AuthAlertFragment, and its positive button starts the login screen for a result. The member's
 * ID, password and agreement are entered and login is pressed against a local SignInServer. The
 * login's result is fed back to the setting screen, and the test checks that device auth is
 * enabled and the confirmation message is shown.
 */
package devauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.charge.AppUtils;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.authentication.AuthAlertFragment;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigDeviceAuthLogin;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigDeviceAuthentication;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.signin.SignInServer;

/**
 * Device authentication is turned on from its setting screen: the switch, the alert, the member's
 * sign-in with ID and password on the login screen; the app then confirms charges with the device lock.
 */
@RunWith(ManifestProvidersRunner.class)
public class DeviceAuthJobTest {

    private Context context;
    private SignInServer signIn;

    /**
     * Each test starts its own sign-in server on the default port and stops it in tearDown, which
     * frees the port for the next test.
     */
    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        signIn = SignInServer.start(SignInServer.DEFAULT_PORT);
        AppUtils.setDeviceAuthType(context, "");
        // the phone has a screen lock
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
    }

    @After
    public void tearDown() {
        signIn.stop();
    }

    /**
     * Pumps the main looper up to 200 times with 25 ms pauses, about five seconds. It returns
     * quietly on timeout, and callers assert afterwards.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    @Test
    public void signInTurnsDeviceAuthOn() throws Exception {
        Intent start = new Intent(context, ChargeConfigDeviceAuthentication.class).putExtra("TRANSITION_PARAMETER", true);
        ChargeConfigDeviceAuthentication setting =
                Robolectric.buildActivity(ChargeConfigDeviceAuthentication.class, start).setup().get();
        CompoundButton toggle = setting.findViewById(R.id.config_device_auth_swith);
        assertEquals("チャージ時に端末認証を利用する", toggle.getText().toString());
        assertFalse(toggle.isChecked());
        toggle.setChecked(true);
        AppHost.idle();
        AuthAlertFragment alert = null;
        // The alert is found by type among the setting screen's fragments.
        for (Fragment f : setting.getSupportFragmentManager().getFragments()) {
            if (f instanceof AuthAlertFragment) {
                alert = (AuthAlertFragment) f;
            }
        }
        assertNotNull(AppHost.describe(setting), alert);
        AppHost.tap(((AlertDialog) alert.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.idle();

        // The login screen is started for a result, so its intent is taken from the for-result
        // record.
        ShadowActivity.IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(ChargeConfigDeviceAuthLogin.class.getName(), started.intent.getComponent().getClassName());
        ChargeConfigDeviceAuthLogin login =
                Robolectric.buildActivity(ChargeConfigDeviceAuthLogin.class, started.intent).setup().get();
        ((EditText) login.findViewById(R.id.cirip_et_id)).setText("edy.member");
        ((EditText) login.findViewById(R.id.cirip_et_pw)).setText("pass1234");
        ((CompoundButton) login.findViewById(R.id.dal_cb_agree)).setChecked(true);
        assertTrue(login.findViewById(R.id.dal_btn_login).isEnabled());
        // The 600 ms pause gets past the app-wide double-tap guard before the tap.
        Thread.sleep(600);
        AppHost.tap(login.findViewById(R.id.dal_btn_login));
        // waitFor keeps pumping until the login screen finishes after the sign-in.
        waitFor(login::isFinishing);
        assertTrue(AppHost.describe(login), login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // The result is handed back to the setting screen manually, with the login screen's result
        // code and no data.
        shadowOf(setting).receiveResult(started.intent, shadowOf(login).getResultCode(), null);
        AppHost.idle();
        assertTrue(AppUtils.isDeviceAuthEnabled(context));
        assertTrue(AppHost.describe(setting), AppHost.describe(setting).contains(context.getString(R.string.config_device_auth_set_msg)));
    }
}
