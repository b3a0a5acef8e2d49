package migration9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.felicanetworks.mfc.ChipStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.model.melmebex.TransitionModel;
import jp.belvevio.edyapp.android.view.melmebex.DepositAmountConfirm;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

/**
 * J29's deposit is sent once: the member taps "deposit" again after the double-tap guard (the button
 * is off by then: a quick second tap reaches nothing a user can tap); the chip's 3000 yen arrive in
 * the online account once and the deposit completion opens once, with no error screen after it.
 */
@RunWith(ManifestProvidersRunner.class)
public class DepositOnceTest {

    private static final String EDY_NO = "2000123412349029";
    private static final String IDM = "0123456789AB9029";

    @After
    public void tearDown() {
        AppHost.stopServer();
        WorkManagerImpl.setDelegate(null);
        System.clearProperty("duc.stub.cards");
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
    }

    /** A tap as the finger gives it (a disabled button takes none). */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AppHost.idle();
    }

    @Test
    public void theDepositIsSentOnceForTapsRepeated() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        DucState state = AppHost.startServer();
        DucState.Card card = state.findCard(EDY_NO, IDM);
        synchronized (state) {
            card.onlineLinked = true;
            card.onlineBalance = 1000;
        }
        AppHost.chip("issued", EDY_NO, IDM, 3000);
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        AppHost.recordCard(EDY_NO, IDM);

        TransitionModel.TransitionParameter param = new TransitionModel.TransitionParameter();
        param.accountId = EDY_NO;
        param.accountName = IDM;
        param.amount = 3000;
        param.balance = 3000;
        param.chargeMaximum = 50000;
        param.maximum = 50000;
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DepositAmountConfirm.start(caller, param);
        DepositAmountConfirm confirm = Robolectric.buildActivity(DepositAmountConfirm.class,
                AppHost.nextStarted(caller)).setup().get();

        View deposit = confirm.findViewById(R.id.mcuc_btn_deposit);
        Thread.sleep(600);
        AppHost.tap(deposit);
        Thread.sleep(600);
        touch(deposit);

        deposit7.DepositJobTest.showsTheCompletionAndClosesToTheTopPage(AppHost.nextStarted(confirm));
        assertNull(AppHost.describe(confirm), AppHost.startedWithin(confirm, 3000));
        assertFalse(ChipStore.get().isIssued());
        synchronized (state) {
            assertEquals(4000, card.onlineBalance);
        }
    }
}
