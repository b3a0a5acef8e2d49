/*
 * Checks two rules of the AutoChargeSetting form without completing a set-up. setUp and tearDown
 * prepare the same things as the set-job test: a stubbed card with auto-charge off, a chip at
 * 3000, a recorded card, the notification permission, and a WorkManager delegate on one background
 * thread. openSetting chains ChargeConfiguration, the selection screen and AutoChargeSetting
 * through AppHost.nextStarted, and choose selects spinner items by amount. One test follows the
 * confirm button's enabled state as the threshold changes. The other taps confirm with a daily
 * limit under the amount, then checks for the alert, that no screen starts, and that nothing
 * changed at the server or in AppPrefs.
 */
package chargeconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.charge.AppPrefs;
import app.database.AppDatabaseHelper;
import charge.state.ChargeConfirm;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfiguration;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The rules on the auto-charge setting screen (reached from ChargeConfiguration's auto-charge button and the
 * set button of SelectAutoChargeSettingCancel): no threshold chosen keeps the confirm button off; a daily limit
 * under the charge amount is refused with its alert and nothing is sent.
 */
@RunWith(ManifestProvidersRunner.class)
public class AutoChargeSettingRulesTest {

    private static final String EDY_NO = "2000123412341234";
    private static final String IDM = "0123456789ABCDEF";

    private Application app;
    private DucState state;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        System.setProperty("duc.stub.autoCharge", "false");
        System.setProperty("duc.stub.chargeMethod", "0");
        state = AppHost.startServer();
        AppHost.chip("issued", EDY_NO, IDM, 3000);
        AppDatabaseHelper.Companion.setInstance(null);
        AppHost.recordCard(EDY_NO, IDM);
        AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().set(false, AppPrefs.getInstance(app));
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Executor background = Executors.newSingleThreadExecutor();
        Configuration configuration = new Configuration.Builder().setExecutor(background).setTaskExecutor(background)
                .setDefaultProcessName(String.valueOf(Application.getProcessName())).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        AppDatabaseHelper.Companion.setInstance(null);
        WorkManagerImpl.setDelegate(null);
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.autoCharge");
        System.clearProperty("duc.stub.chargeMethod");
    }

    /**
     * Builds the activity named by the intent's component with that intent through setup(), so it
     * receives the extras passed on by the screen before it.
     */
    private static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Nothing checks the class of the third screen; if the route leads elsewhere, the cast throws
     * a ClassCastException.
     */
    private AutoChargeSetting openSetting() throws Exception {
        ChargeConfirm.ChargeConfirmDetail detail = new ChargeConfirm.ChargeConfirmDetail();
        detail.label = EDY_NO;
        detail.name = IDM;
        Activity configuration = open(new Intent(app, ChargeConfiguration.class).putExtra("TRANSITION_PARAMETER", detail));
        Thread.sleep(600);
        AppHost.tap(configuration.findViewById(R.id.auto_charge_button));
        Activity select = open(AppHost.nextStarted(configuration));
        Thread.sleep(600);
        AppHost.tap(select.findViewById(R.id.btn_cancel));
        return (AutoChargeSetting) open(AppHost.nextStarted(select));
    }

    /**
     * Selects the first spinner item equal to the amount as an Integer and idles so the listeners
     * run; it throws an AssertionError if no item matches.
     */
    private static void choose(AutoChargeSetting screen, int container, int yen) {
        Spinner spinner = screen.getSupportFragmentManager().findFragmentById(container).getView().findViewById(R.id.spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (Integer.valueOf(yen).equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError(yen + " not offered");
    }

    @Test
    public void noThresholdKeepsTheConfirmButtonOff() throws Exception {
        AutoChargeSetting setting = openSetting();
        // choose throws unless the threshold spinner offers -1 as an item. With -1 selected, the
        // confirm button stays disabled even though the amount, the limit and the password are all
        // filled in.
        choose(setting, R.id.layout_ac_threshold, -1);
        choose(setting, R.id.layout_ac_amount, 5000);
        choose(setting, R.id.layout_ac_daily_limit, 20000);
        ((EditText) setting.findViewById(R.id.edittext_input_password_by_charge_setting)).setText("edy1234");
        AppHost.idle();
        assertFalse(setting.findViewById(R.id.button_to_auto_charge_execution_confirm).isEnabled());
        // Only the threshold changes here, so the enabled button shows that the threshold choice
        // alone was holding the button off.
        choose(setting, R.id.layout_ac_threshold, 2000);
        assertTrue(setting.findViewById(R.id.button_to_auto_charge_execution_confirm).isEnabled());
    }

    @Test
    public void dailyLimitUnderTheAmountIsRefused() throws Exception {
        AutoChargeSetting setting = openSetting();
        choose(setting, R.id.layout_ac_threshold, 2000);
        choose(setting, R.id.layout_ac_amount, 5000);
        // 3000 is under the chosen amount of 5000, which is the case the screen refuses.
        choose(setting, R.id.layout_ac_daily_limit, 3000);
        ((EditText) setting.findViewById(R.id.edittext_input_password_by_charge_setting)).setText("edy1234");
        AppHost.idle();
        Thread.sleep(600);
        AppHost.tap(setting.findViewById(R.id.button_to_auto_charge_execution_confirm));
        AppHost.idle();
        assertTrue(AppHost.describe(setting),
                AppHost.describe(setting).contains(app.getString(R.string.error_autocharge_incorrect)));
        // A null result means no next screen was started during the wait.
        assertNull(AppHost.startedWithin(setting, 1500));
        // The flag is off both at the server and in AppPrefs, so neither the request nor the local
        // save took place.
        assertFalse(state.cardByEdyNo(EDY_NO).autoChargeEnabled);
        assertEquals(Boolean.FALSE, AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().get(AppPrefs.getInstance(app)));
    }
}
