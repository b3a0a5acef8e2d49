package chargemethod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import chargeweb.TopPageSignIn;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigBankAccountInfo;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigUserInfoPasswordInput;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfiguration;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod;
import jp.belvevio.edyapp.android.view.setting.SettingActivity;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import qe.SettingModel;

/**
 * J16 from the settings hub: チャージ設定 → the charge button → the member's sign-in → the charge-method choice
 * (SelectChargeMethod), where the registered credit card and "銀行口座" each go on to their next screen: the
 * member-service password, and the account screen after the online auth.
 */
@RunWith(ManifestProvidersRunner.class)
public class SettingsChargeMethodTest extends TopPageSignIn {

    @Override
    protected String chargeMethod() {
        return "2";
    }

    /** The settings hub for the chip's card, its charge setting, the charge button and the sign-in. */
    private SelectChargeMethod openChoice() throws Exception {
        SettingModel.Transition transition = new SettingModel.Transition();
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
        while (shadowOf(app).getNextStartedService() != null) {
            // the chip library's services, not the sign-in's
        }
        browserStep(login, "pass1234");
        deliverToLoginScreen(login);
        intent = AppHost.nextStarted(configuration);
        assertEquals(SelectChargeMethod.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SelectChargeMethod.class, intent).setup().get();
    }

    private static String choose(SelectChargeMethod choice, int button) throws InterruptedException {
        Thread.sleep(600);
        AppHost.tap(choice.findViewById(button));
        return AppHost.nextStarted(choice).getComponent().getClassName();
    }

    @Test
    public void j16_registeredCreditCardGoesOnToTheMemberPassword() throws Exception {
        assertEquals(ChargeConfigUserInfoPasswordInput.class.getName(), choose(openChoice(), R.id.charge_method_card));
    }

    @Test
    public void j16_bankAccountGoesOnToTheAccountScreen() throws Exception {
        assertEquals(ChargeConfigBankAccountInfo.class.getName(), choose(openChoice(), R.id.select_charge_method_bank_button));
    }
}
