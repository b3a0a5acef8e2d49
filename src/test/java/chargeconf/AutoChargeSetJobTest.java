/*
 * Drives the auto-charge set-up through real screens under Robolectric: ChargeConfiguration, then
 * the selection screen, then AutoChargeSetting, where spinner values are chosen and a password is
 * typed, followed by checks on DucState, AppPrefs and WorkScheduler. setUp stubs one card with
 * auto-charge off, writes a chip with a balance of 3000, records the card in a freshly reset
 * database helper, grants the notification permission and installs a WorkManager that runs on one
 * background thread; tearDown undoes each of these. waitForNext and build chain the screens, so
 * each screen's started intent becomes the next built activity. confirmSetting runs the whole
 * route for a given password, and the two tests differ in that password and in what they expect
 * afterwards.
 */
package chargeconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.charge.AppPrefs;
import app.charge.CardUtils;
import app.charge.WorkScheduler;
import app.database.AppDatabaseHelper;
import charge.state.ChargeConfirm;
import felica.model.CardDetails;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSettingComplete;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfiguration;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Auto-charge set-up: ChargeConfiguration's auto-charge button → SelectAutoChargeSettingCancel's set button (the card's charge
 * method is the service credit card) → AutoChargeSetting: the chosen threshold, amount and daily limit with the
 * member password turn auto-charge on at the server and in the app, and AutoChargeSettingComplete opens.
 */
@RunWith(ManifestProvidersRunner.class)
public class AutoChargeSetJobTest {

    private static final String EDY_NO = "2000123412341234";
    private static final String IDM = "0123456789ABCDEF";

    private Context context;
    private DucState state;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        // Auto-charge starts off at the server, so the success test's check that it is enabled
        // shows the set-up turned it on, and the wrong-password test can check that it stayed off.
        System.setProperty("duc.stub.autoCharge", "false");
        System.setProperty("duc.stub.chargeMethod", "0");
        state = AppHost.startServer();
        // A balance of 3000 is put on the chip before the screens open, so ChargeConfiguration
        // finds an issued chip for this card.
        AppHost.chip("issued", EDY_NO, IDM, 3000);
        // the card database helper of this test's application (the previous test's one is closed)
        AppDatabaseHelper.Companion.setInstance(null);
        // Recorded after the helper reset, so the card goes into the helper of this test's
        // application.
        AppHost.recordCard(EDY_NO, IDM);
        AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().set(false, AppPrefs.getInstance(context));
        // Granted through the Robolectric shadow, so any check for POST_NOTIFICATIONS during the
        // flow finds it held.
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The same single thread serves as both the executor and the task executor, and the
        // instance becomes the delegate, so WorkManager calls in this test, including
        // hasRunningTasks, reach an instance built on this context.
        Executor background = Executors.newSingleThreadExecutor();
        Configuration configuration = new Configuration.Builder().setExecutor(background).setTaskExecutor(background)
                .setDefaultProcessName(String.valueOf(Application.getProcessName())).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        AppDatabaseHelper.Companion.setInstance(null);
        // Cleared so that no later test reaches this test's WorkManager instance.
        WorkManagerImpl.setDelegate(null);
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.autoCharge");
        System.clearProperty("duc.stub.chargeMethod");
    }

    /**
     * Polls up to 150 times, idling the main looper and sleeping 40 ms each round (about six
     * seconds plus idle time), until the screen has started an activity. Robolectric's
     * getNextStartedActivity removes the intent it returns, so a second call for the same screen
     * only sees later starts. If nothing starts, it fails with AppHost's description of the
     * screen.
     */
    static Intent waitForNext(Activity screen) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 150 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(40);
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull("nothing started from " + AppHost.describe(screen), next);
        return next;
    }

    /**
     * Loads the class named in the intent's component and builds it with that intent through
     * setup(), so the new screen reads the same extras that the previous screen put in.
     */
    static Activity build(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Finds the spinner inside the fragment held by the container and selects the first position
     * whose item equals the amount as an Integer, so items of any other type never match. Idling
     * after setSelection lets the selection listeners run. If no item matches, it throws an
     * AssertionError naming the missing amount.
     */
    private static void choose(FragmentActivity screen, int container, int yen) {
        Spinner spinner = screen.getSupportFragmentManager().findFragmentById(container).getView()
                .findViewById(R.id.spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (Integer.valueOf(yen).equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError(yen + " not offered");
    }

    /** Up to the auto-charge setting screen with the amounts chosen and the password typed, then its confirm tap. */
    private AutoChargeSetting confirmSetting(String password) throws Exception {
        // The card reaches ChargeConfiguration as its TRANSITION_PARAMETER, with the Edy number in
        // label and the IDM in name.
        ChargeConfirm.ChargeConfirmDetail detail = new ChargeConfirm.ChargeConfirmDetail();
        detail.label = EDY_NO;
        detail.name = IDM;
        Intent start = new Intent(context, ChargeConfiguration.class).putExtra("TRANSITION_PARAMETER", detail);
        ChargeConfiguration configuration = Robolectric.buildActivity(ChargeConfiguration.class, start).setup().get();
        Thread.sleep(600);
        AppHost.tap(configuration.findViewById(R.id.auto_charge_button));
        Activity select = build(waitForNext(configuration));

        Thread.sleep(600);
        // Tapping btn_cancel is the step that moves on from the selection screen; the assertion
        // below confirms that it opens AutoChargeSetting.
        AppHost.tap(select.findViewById(R.id.btn_cancel));
        Intent settingIntent = waitForNext(select);
        assertEquals(AutoChargeSetting.class.getName(), settingIntent.getComponent().getClassName());
        AutoChargeSetting setting = (AutoChargeSetting) build(settingIntent);

        // Threshold 2000, amount 5000 and daily limit 20000: the limit is not under the amount, so
        // the refusal that the rules test provokes (3000 against 5000) does not apply. The success
        // test checks these same three values at the server.
        choose(setting, R.id.layout_ac_threshold, 2000);
        choose(setting, R.id.layout_ac_amount, 5000);
        choose(setting, R.id.layout_ac_daily_limit, 20000);
        ((EditText) setting.findViewById(R.id.edittext_input_password_by_charge_setting)).setText(password);
        AppHost.idle();
        Thread.sleep(600);
        // Only taps confirm; each caller does its own waiting for the outcome.
        AppHost.tap(setting.findViewById(R.id.button_to_auto_charge_execution_confirm));
        return setting;
    }

    @Test
    public void chosenAmountsTurnAutoChargeOnAndShowComplete() throws Exception {
        // With "edy1234" the server accepts the request; the other test's "wrong99" shows the
        // refused case.
        AutoChargeSetting setting = confirmSetting("edy1234");
        Intent complete = waitForNext(setting);
        assertEquals(AutoChargeSettingComplete.class.getName(), complete.getComponent().getClassName());
        DucState.Card card = state.cardByEdyNo(EDY_NO);
        assertTrue(card.autoChargeEnabled);
        assertEquals(2000, card.autoChargeThreshold);
        assertEquals(5000, card.autoChargeAmount);
        assertEquals(20000, card.autoChargeLimit);
        AppPrefs prefs = AppPrefs.getInstance(context);
        assertEquals(Boolean.TRUE, AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().get(prefs));
        // The cast makes the call resolve to assertEquals(Object, Object), which compares a boxed
        // 5000 with the stored preference value.
        assertEquals((Object) 5000, AppPrefs.PrefKey.AC_AMOUNT.getManipulator().get(prefs));
        // the schedule is set
        assertTrue(WorkScheduler.hasRunningTasks("AUTO_CHARGE"));
    }

    @Test
    public void wrongPasswordLeavesAutoChargeOff() throws Exception {
        AutoChargeSetting setting = confirmSetting("wrong99");
        // Waits a fixed 60 rounds of 40 ms, because the expected outcome is that nothing starts,
        // so there is no event to poll for.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(40);
        }
        assertEquals(null, shadowOf(setting).getNextStartedActivity());
        assertTrue(!state.cardByEdyNo(EDY_NO).autoChargeEnabled);
        // After the refusal the password field is left empty.
        assertEquals("", ((EditText) setting.findViewById(R.id.edittext_input_password_by_charge_setting))
                .getText().toString());
    }
}
