package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.felicanetworks.mfc.ChipStore;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.charge.CardUtils;
import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import felica.model.CardDetails;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.delete.EdyDelete;
import jp.belvevio.edyapp.android.view.delete.EdyDeleteComplete;
import app.delete.EdyDeleteParams;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * The removal screen as the settings open it (EdyDelete.launch): its delete button clears the e-money from
 * the chip through the removal flow and the server, then the completion screen opens.
 */
@RunWith(ManifestProvidersRunner.class)
public class RemovalTest {

    private static final String EDY_NO = "2000123412341234";
    private static final String IDM = "0123456789ABCDEF";

    @After
    public void tearDown() {
        AppHost.stopServer();
        WorkManagerImpl.setDelegate(null);
        System.clearProperty("duc.stub.cards");
    }

    /** Taps delete on the removal screen of an issued chip holding the balance; the screen started next, if any. */
    private static Intent tapDelete(long balance, EdyDelete[] screenOut) throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        AppHost.startServer();
        AppHost.chip("issued", EDY_NO, IDM, balance);
        // a fresh process: no card list or card database kept from an earlier test; WorkManager as its provider starts it
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        AppHost.recordCard(EDY_NO, IDM);

        Intent intent = new Intent(context, EdyDelete.class)
                .putExtra("TRANSITION_PARAMETER", new EdyDeleteParams.TransitionParams());
        EdyDelete screen = Robolectric.buildActivity(EdyDelete.class, intent).setup().get();
        Thread.sleep(600); // the app-wide double-tap guard (real clock) ignores a tap within 500 ms of an earlier test's
        AppHost.tap(screen.findViewById(R.id.btn_delete));

        Intent next = null;
        for (int i = 0; i < (balance > 0 ? 100 : 300) && next == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            next = shadowOf(screen).getNextStartedActivity();
        }
        screenOut[0] = screen;
        return next;
    }

    @Test
    public void deleteClearsTheChipAndOpensTheCompletionScreen() throws Exception {
        EdyDelete[] screen = new EdyDelete[1];
        Intent next = tapDelete(0, screen);
        assertTrue(AppHost.describe(screen[0]), next != null);
        assertEquals(EdyDeleteComplete.class.getName(), next.getComponent().getClassName());
        assertFalse(ChipStore.get().isIssued());
    }

    @Test
    public void aChipWithBalanceLeftIsNotDeleted() throws Exception {
        EdyDelete[] screen = new EdyDelete[1];
        assertNull(tapDelete(1200, screen));
        assertTrue(AppHost.describe(screen[0]).contains("dialog: app.dialog.StandardAlertDialogFragment"));
        assertTrue(ChipStore.get().isIssued());
    }
}
