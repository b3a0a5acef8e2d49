/*
 * Runs one auto-charge job in WorkManager against a stub server that knows only another card, then
 * checks that the chip's balance is unchanged and that an error for the top page was stored. setUp
 * sets the stub properties before starting the server and installs a WorkManager on one background
 * thread. It also turns auto-charge on with a threshold of 1000. The test polls the
 * AC_PREPARE_ERROR preference until it is filled, then decodes it as JSON into the dialog's title
 * and message.
 */
package chargeconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.felicanetworks.mfc.ChipStore;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import app.autocharge2.AutoChargePrepareErrorDialogInfo;
import app.charge.AppPrefs;
import app.database.AppDatabaseHelper;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.logic.autocharge.AutoChargeWorker;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import kotlinx.serialization.json.Json;

/**
 * The auto-charge run through the first commit's stored dialog content (AutoChargePrepareErrorDialogInfo): when the scheduled run
 * cannot learn the card's charge method (the server does not know the card), the chip is left alone and the
 * error the top page shows later is kept under AC_PREPARE_ERROR.
 */
@RunWith(ManifestProvidersRunner.class)
public class AutoChargePrepareErrorTest {

    private static final String EDY_NO = "2000123412341234";
    private static final String IDM = "0123456789ABCDEF";

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        // the server knows another card only
        System.setProperty("duc.stub.cards", "2000999999999999:" + IDM + ":true");
        // Auto-charge is on at the stub, so the run is refused only because the card is unknown,
        // not because the feature is off.
        System.setProperty("duc.stub.autoCharge", "true");
        AppHost.startServer();
        Executor background = Executors.newSingleThreadExecutor();
        // Drops any earlier test's database helper so this test's application gets its own.
        AppDatabaseHelper.Companion.setInstance(null);
        Configuration configuration = new Configuration.Builder().setExecutor(background).setTaskExecutor(background)
                .setDefaultProcessName(String.valueOf(android.app.Application.getProcessName())).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        AppPrefs prefs = AppPrefs.getInstance(context);
        AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().set(true, prefs);
        // The chip's balance of 500 set in the test lies below this threshold of 1000.
        AppPrefs.PrefKey.AC_THRESHOLD.getManipulator().set(1000, prefs);
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        WorkManagerImpl.setDelegate(null);
        AppDatabaseHelper.Companion.setInstance(null);
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.autoCharge");
    }

    @Test
    public void unknownCardLeavesTheChipAndKeepsTheErrorForTheTopPage() throws Exception {
        // The chip and the app's record both use EDY_NO, while the server knows only
        // 2000999999999999, with the same IDm.
        AppHost.chip("issued", EDY_NO, IDM, 500);
        AppHost.recordCard(EDY_NO, IDM);
        // The input names the AUTO_CHARGE work type and a job timestamp 600000 ms (ten minutes)
        // old, with an empty last estimated time.
        Data input = new Data.Builder().putString("WORKTYPE", "AUTO_CHARGE")
                .putLong("KEY_JOB_TIMESTAMP", System.currentTimeMillis() - 600_000L)
                .putString("KEY_JOB_LAST_ESTIMATED_TIME_STRING", "").build();
        // getResult().get() waits only until the request is enqueued, not until the worker ends,
        // which is why the loop below polls.
        WorkManager.getInstance(context).enqueue(
                new OneTimeWorkRequest.Builder(AutoChargeWorker.class).setInputData(input).build()).getResult().get();
        String stored = "";
        // Polls up to 150 × 40 ms, about six seconds, idling the main looper each time; a null
        // preference reads as empty, so the loop keeps going.
        for (int i = 0; i < 150 && stored.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(40);
            Object value = AppPrefs.PrefKey.AC_PREPARE_ERROR.getManipulator().get(AppPrefs.getInstance(context));
            stored = value == null ? "" : value.toString();
        }

        // 500 is the balance set above, so no charge reached the chip.
        assertEquals(500, ChipStore.get().getBalance());
        // The stored string must parse as the dialog info, with the payment error message as its
        // title and a message present.
        AutoChargePrepareErrorDialogInfo info =
                Json.Default.decodeFromString(AutoChargePrepareErrorDialogInfo.Companion.serializer(), stored);
        assertEquals(context.getString(R.string.payment_error_msg), info.getTitle());
        assertNotNull(info.getMessage());
    }
}
