/*
 * Checks the rules around device authentication one screen at a time against a local SignInServer.
 * The tests cover when the login button is enabled, how repeated wrong passwords are handled, what
 * switching off does, and what happens without a screen lock. Screens are built directly with
 * Robolectric; alert finds the dialog a screen shows, and refusedLogin taps login and waits on the
 * server's refusal count. The static failure counter and the stored device auth type are reset
 * around each test so that neither carries into the next.
 */
package devauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.charge.AppUtils;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigDeviceAuthLogin;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigDeviceAuthentication;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.signin.SignInServer;

/** Device authentication rules: the login form's checks, a refused password, turning device authentication off, no screen lock. */
@RunWith(ManifestProvidersRunner.class)
public class DeviceAuthRulesTest {

    private Context context;
    private SignInServer signIn;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        signIn = SignInServer.start(SignInServer.DEFAULT_PORT);
        // loginFailureCount is static, so refusals from a previous test would otherwise carry over
        // and change when the member page is offered.
        ChargeConfigDeviceAuthLogin.loginFailureCount = 0;
    }

    @After
    public void tearDown() {
        signIn.stop();
        // Resets the stored device auth type after each test, since
        // switchingOffEndsDeviceAuthAtOnce sets it.
        AppUtils.setDeviceAuthType(context, "");
    }

    private void lockSet(boolean secure) {
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(secure);
    }

    private ChargeConfigDeviceAuthLogin loginScreen() {
        Intent intent = new Intent(context, ChargeConfigDeviceAuthLogin.class).putExtra("TRANSITION_PARAMETER", false);
        return Robolectric.buildActivity(ChargeConfigDeviceAuthLogin.class, intent).setup().get();
    }

    private ChargeConfigDeviceAuthentication settingScreen() {
        Intent intent = new Intent(context, ChargeConfigDeviceAuthentication.class).putExtra("TRANSITION_PARAMETER", true);
        return Robolectric.buildActivity(ChargeConfigDeviceAuthentication.class, intent).setup().get();
    }

    private static void type(FragmentActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Returns the first dialog fragment showing a framework AlertDialog, or null when none is
     * shown.
     */
    private static AlertDialog alert(FragmentActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() instanceof AlertDialog) {
                return (AlertDialog) ((DialogFragment) f).getDialog();
            }
        }
        return null;
    }

    /** Taps login and waits until the refusal is shown. */
    private void refusedLogin(ChargeConfigDeviceAuthLogin login, int refusalsBefore) throws Exception {
        Thread.sleep(600);
        AppHost.tap(login.findViewById(R.id.dal_btn_login));
        for (int i = 0; i < 200 && signIn.refusals() == refusalsBefore; i++) {
            Thread.sleep(25);
        }
        AppHost.idle();
    }

    @Test
    public void loginWaitsForAValidFormAndTheAgreement() {
        ChargeConfigDeviceAuthLogin login = loginScreen();
        CompoundButton agree = login.findViewById(R.id.dal_cb_agree);
        type(login, R.id.cirip_et_id, "edy.member");
        type(login, R.id.cirip_et_pw, "pass1234");
        // Filling both fields is not enough, because the button also waits for the agreement.
        assertFalse(login.findViewById(R.id.dal_btn_login).isEnabled());
        agree.setChecked(true);
        assertTrue(login.findViewById(R.id.dal_btn_login).isEnabled());
        // Emptying the password disables the button again.
        type(login, R.id.cirip_et_pw, "");
        assertFalse(login.findViewById(R.id.dal_btn_login).isEnabled());
        type(login, R.id.cirip_et_pw, "pass1234");
        agree.setChecked(false);
        assertFalse(login.findViewById(R.id.dal_btn_login).isEnabled());
    }

    @Test
    public void wrongPasswordStaysAndEveryThirdRefusalOffersTheMemberPage() throws Exception {
        ChargeConfigDeviceAuthLogin login = loginScreen();
        type(login, R.id.cirip_et_id, "edy.member");
        type(login, R.id.cirip_et_pw, "wrong999");
        ((CompoundButton) login.findViewById(R.id.dal_cb_agree)).setChecked(true);
        String refused = context.getString(R.string.blDialogIdPwErrorMessage);
        // After attempts 0 and 1, the refusal alert closes without leaving the screen; after the
        // third refusal, the same button opens the member page.
        for (int attempt = 0; attempt < 3; attempt++) {
            refusedLogin(login, attempt);
            assertFalse(login.isFinishing());
            assertTrue(AppHost.describe(login), AppHost.describe(login).contains(refused));
            if (attempt < 2) {
                AppHost.tap(alert(login).getButton(DialogInterface.BUTTON_POSITIVE));
                AppHost.idle();
                assertEquals(null, shadowOf(login).getNextStartedActivity());
            }
        }
        // the third refusal's button opens the member page
        AppHost.tap(alert(login).getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.idle();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(context.getString(R.string.my_rakuten_url), String.valueOf(page.getData()));
        // Opening the member page resets the failure count to zero.
        assertEquals(0, ChargeConfigDeviceAuthLogin.loginFailureCount);
        // None of the refused logins turned device auth on.
        assertFalse(AppUtils.isDeviceAuthEnabled(context));
    }

    @Test
    public void switchingOffEndsDeviceAuthAtOnce() {
        lockSet(true);
        // A screen lock and a stored type of device make the switch start checked.
        AppUtils.setDeviceAuthType(context, "device");
        ChargeConfigDeviceAuthentication setting = settingScreen();
        CompoundButton toggle = setting.findViewById(R.id.config_device_auth_swith);
        assertTrue(toggle.isChecked());
        toggle.setChecked(false);
        AppHost.idle();
        assertFalse(AppUtils.isDeviceAuthEnabled(context));
        assertTrue(AppHost.describe(setting).contains(context.getString(R.string.config_device_auth_unset_msg)));
        // Switching off starts no screen.
        assertEquals(null, shadowOf(setting).getNextStartedActivity());
    }

    @Test
    public void withoutAScreenLockTheSwitchLeadsToTheSecuritySettings() {
        // Without a screen lock, turning the switch on shows an alert that leads to the security
        // settings instead of the login.
        lockSet(false);
        ChargeConfigDeviceAuthentication setting = settingScreen();
        CompoundButton toggle = setting.findViewById(R.id.config_device_auth_swith);
        toggle.setChecked(true);
        AppHost.idle();
        assertTrue(AppHost.describe(setting),
                AppHost.describe(setting).contains(context.getString(R.string.device_auth_not_set_choose_setting_msg)));
        AppHost.tap(alert(setting).getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.idle();
        // Tapping the alert's button unchecks the switch again and opens the security settings.
        assertFalse(toggle.isChecked());
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(setting).getNextStartedActivity().getAction());
        assertFalse(AppUtils.isDeviceAuthEnabled(context));
    }
}
