package chargeconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.felicanetworks.mfc.ChipStore;

import felica.model.CardDetails;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.charge.AppPrefs;
import app.charge.CardUtils;
import app.charge.WorkScheduler;
import app.database.AppDatabaseHelper;
import jp.belvevio.edyapp.android.component.receiver.boot.BootCompleteReceiver;
import jp.belvevio.edyapp.android.logic.autocharge.AutoChargeWorker;
import jp.belvevio.edyapp.testing.AppHost;
import server.duc.DucState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The scheduled auto-charge run (AutoChargeWorker → AutoChargeRunner → chip read, server init, chip write
 * through EdyFelicaManager) charges the set amount when the chip's balance is at or under the threshold and
 * leaves the chip alone otherwise; a boot schedules the run again.
 */
@RunWith(ManifestProvidersRunner.class)
public class AutoChargeRunTest {

    private static final String EDY_NO = "2000123412341234";
    private static final String IDM = "0123456789ABCDEF";

    private Context context;
    private DucState state;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        System.setProperty("duc.stub.autoCharge", "true");
        System.setProperty("duc.stub.chargeMethod", "0");
        state = AppHost.startServer();
        Executor background = Executors.newSingleThreadExecutor();
        AppDatabaseHelper.Companion.setInstance(null); // nor its card database helper
        Configuration configuration = new Configuration.Builder().setExecutor(background).setTaskExecutor(background)
                .setDefaultProcessName(String.valueOf(android.app.Application.getProcessName())).build();
        // a WorkManager of this test's application (WorkManager.initialize keeps the first test's one for the JVM)
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        AppPrefs prefs = AppPrefs.getInstance(context);
        AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().set(true, prefs);
        AppPrefs.PrefKey.AC_THRESHOLD.getManipulator().set(1000, prefs);
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        WorkManagerImpl.setDelegate(null);
        // each run is a new app process: the card database helper is not kept from the previous one
        AppDatabaseHelper.Companion.setInstance(null);
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.autoCharge");
        System.clearProperty("duc.stub.chargeMethod");
    }

    /** Runs the worker as its schedule would (a job set more than five minutes ago) and waits for the chip. */
    private long runScheduledCharge(long balanceBefore) throws Exception {
        AppHost.chip("issued", EDY_NO, IDM, balanceBefore);
        // the phone's card as the app registered it when it was set up (the app process restores it at start)
        AppHost.recordCard(EDY_NO, IDM);
        Data input = new Data.Builder().putString("WORKTYPE", "AUTO_CHARGE")
                .putLong("KEY_JOB_TIMESTAMP", System.currentTimeMillis() - 600_000L)
                .putString("KEY_JOB_LAST_ESTIMATED_TIME_STRING", "").build();
        WorkManager.getInstance(context).enqueue(
                new OneTimeWorkRequest.Builder(AutoChargeWorker.class).setInputData(input).build()).getResult().get();
        for (int i = 0; i < 150 && ChipStore.get().getBalance() == balanceBefore; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(40);
        }
        return ChipStore.get().getBalance();
    }

    @Test
    public void chargesTheSetAmountWhenTheBalanceIsUnderTheThreshold() throws Exception {
        assertEquals(500 + 3000, runScheduledCharge(500));
        assertEquals(3000, state.findCard(EDY_NO, IDM).chargedTotal);
    }

    @Test
    public void leavesTheChipAloneWhenTheBalanceIsAboveTheThreshold() throws Exception {
        assertEquals(1500, runScheduledCharge(1500));
        assertEquals(0, state.findCard(EDY_NO, IDM).chargedTotal);
    }

    @Test
    public void skipsWhenAutoChargeIsTurnedOff() throws Exception {
        AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().set(false, AppPrefs.getInstance(context));
        assertEquals(500, runScheduledCharge(500));
        assertEquals(0, state.findCard(EDY_NO, IDM).chargedTotal);
    }

    @Test
    public void bootSchedulesTheRunAgain() {
        assertFalse(WorkScheduler.hasRunningTasks("AUTO_CHARGE"));
        new BootCompleteReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(WorkScheduler.hasRunningTasks("AUTO_CHARGE"));
        assertFalse(((String) AppPrefs.PrefKey.NEXT_ALARM_AC.getManipulator().get(AppPrefs.getInstance(context))).isEmpty());
    }
}
