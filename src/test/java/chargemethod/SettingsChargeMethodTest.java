/*
 * Robolectric tests that reach SelectChargeMethod through the real screens: SettingActivity with a
 * SettingModel.Transition, then ChargeConfiguration, then the inherited sign-in, which hands back
 * to ChargeConfiguration. Each test calls openChoice first. choose taps one button and returns the
 * class name of the activity it started. The auto-charge and card-digit tests first change fields
 * on the shared DucState card and on AppPrefs, so the screens read those values when openChoice
 * builds them.
 */
package chargemethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.charge.AppPrefs;
import app.charge.AutoChargeSettings;
import app.dialog.StandardAlertDialogFragment;
import chargeweb.TopPageSignIn;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.ServiceRegistrationPasswordInputFragment;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigBankAccountInfo;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigComplete;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigUserInfoPasswordInput;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfiguration;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod;
import jp.belvevio.edyapp.android.view.setting.SettingActivity;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import qe.SettingModel;
import server.duc.DucState;

/**
 * Charge-method set-up from the settings hub: チャージ設定 → the charge button → the member's sign-in → the charge-method choice
 * (SelectChargeMethod), where the registered credit card and "銀行口座" each go on to their next screen: the
 * member-service password, and the account screen after the online auth.
 */
@RunWith(ManifestProvidersRunner.class)
public class SettingsChargeMethodTest extends TopPageSignIn {

    @Override
    protected String chargeMethod() {
        // The value the inherited sign-in fixture is given for this class's card.
        return "2";
    }

    /** The settings hub for the chip's card, its charge setting, the charge button and the sign-in. */
    private SelectChargeMethod openChoice() throws Exception {
        SettingModel.Transition transition = new SettingModel.Transition();
        // The same number and IDm constants the server state's card is looked up by, so every
        // screen works on that card.
        transition.setEdyNo(CardWithoutChargeMethod.EDY_NO);
        transition.setIdm(CardWithoutChargeMethod.IDM);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                        .putExtra("TRANSITION_PARAMETER", transition)).setup().get();
        Thread.sleep(600);
        AppHost.tap(settings.findViewById(R.id.s_bt_charge));
        Intent intent = AppHost.nextStarted(settings);
        assertEquals(ChargeConfiguration.class.getName(), intent.getComponent().getClassName());
        ChargeConfiguration configuration = Robolectric.buildActivity(ChargeConfiguration.class, intent).setup().get();
        Thread.sleep(600);
        AppHost.tap(configuration.findViewById(R.id.push_charge_button));
        Login login = loginFrom(configuration);
        // Each call takes the oldest recorded service start off Robolectric's list, so the loop
        // ends once the list is empty.
        while (shadowOf(app).getNextStartedService() != null) {
            // the chip library's services, not the sign-in's
        }
        // Completes the inherited browser sign-in step with the password "pass1234".
        browserStep(login, "pass1234");
        deliverToLoginScreen(login);
        // Once the login result is delivered, the configuration screen starts the charge-method
        // choice.
        intent = AppHost.nextStarted(configuration);
        assertEquals(SelectChargeMethod.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SelectChargeMethod.class, intent).setup().get();
    }

    private static String choose(SelectChargeMethod choice, int button) throws InterruptedException {
        Thread.sleep(600);
        AppHost.tap(choice.findViewById(button));
        // Returns only the class name, so each test compares it against one expected screen.
        return AppHost.nextStarted(choice).getComponent().getClassName();
    }

    @Test
    public void registeredCreditCardGoesOnToTheMemberPassword() throws Exception {
        assertEquals(ChargeConfigUserInfoPasswordInput.class.getName(), choose(openChoice(), R.id.charge_method_card));
    }

    @Test
    public void bankAccountGoesOnToTheAccountScreen() throws Exception {
        assertEquals(ChargeConfigBankAccountInfo.class.getName(), choose(openChoice(), R.id.select_charge_method_bank_button));
    }

    /** With auto-charge on, the service card after the member's password: both set at the server and kept on the phone. */
    @Test
    public void serviceCardWithAutoChargeOnKeepsAutoCharge() throws Exception {
        DucState.Card card = state.findCard(CardWithoutChargeMethod.EDY_NO, CardWithoutChargeMethod.IDM);
        // Auto-charge is on at both ends: on the server card, and in the phone's prefs with
        // threshold 2000, amount 5000 and daily limit 20000.
        card.autoChargeEnabled = true;
        AppPrefs prefs = AppPrefs.getInstance(app);
        AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().set(true, prefs);
        AppPrefs.PrefKey.AC_THRESHOLD.getManipulator().set(2000, prefs);
        AppPrefs.PrefKey.AC_AMOUNT.getManipulator().set(5000, prefs);
        AppPrefs.PrefKey.AC_DAILY_LIMIT.getManipulator().set(20000, prefs);
        SelectChargeMethod choice = openChoice();
        Thread.sleep(600);
        AppHost.tap(choice.findViewById(R.id.charge_method_card));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Thread.sleep(600); // the question of the change
        // The dialog is looked up by the tag "STANDARD_DIALOG_FRAGMENT_TAG". If nothing was shown
        // under that tag, the cast chain fails with a NullPointerException.
        AppHost.tap(((AlertDialog) ((StandardAlertDialogFragment) choice.getSupportFragmentManager()
                .findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG")).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        ChargeConfigUserInfoPasswordInput password = Robolectric.buildActivity(ChargeConfigUserInfoPasswordInput.class,
                AppHost.nextStarted(choice)).setup().get();
        ((ServiceRegistrationPasswordInputFragment) password.getSupportFragmentManager().findFragmentById(2131297478))
                .passwordField.setText(card.memberPassword);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Thread.sleep(600);
        AppHost.tap(password.findViewById(2131297477));

        assertEquals(ChargeConfigComplete.class.getName(), AppHost.nextStarted(password).getComponent().getClassName());
        assertEquals("0", card.chargeMethod);
        // The server's auto-charge amount matches the 5000 set in AC_AMOUNT above, so the set-up
        // carried auto-charge over.
        assertEquals(5000, card.autoChargeAmount);
        // Auto-charge also stays enabled on the phone.
        assertTrue(AutoChargeSettings.isAutoChargeEnabled(app));
    }

    /** The service card as the current method shows its last four digits after the masked head. */
    @Test
    public void currentServiceCardShowsItsLastFourDigits() throws Exception {
        DucState.Card card = state.findCard(CardWithoutChargeMethod.EDY_NO, CardWithoutChargeMethod.IDM);
        // Set before openChoice, so the choice screen reads the service card as the current method
        // when it is built.
        card.chargeMethod = "0";
        // For example, a card whose last4() is "4242" must read "**** **** **** 4242".
        assertEquals("**** **** **** " + card.creditCard.last4(),
                ((TextView) openChoice().findViewById(R.id.keta)).getText().toString());
    }
}
