/*
 * Exercises the deposit of the old phone's chip balance into the card's online account, against
 * the stub server, a stub chip store and a WorkManager built for the test. cardWithBalance must
 * run before openConfirm: it sets up the server card, the chip and the recorded card that the
 * confirmation works on. The tests deposit directly, deposit after the password screen, or fail
 * the password. Each then checks the completion screen, the chip and the server's balance.
 * tearDown resets everything cardWithBalance set.
 */
package migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.felicanetworks.mfc.ChipStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.charge.CardUtils;
import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import felica.model.CardDetails;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.model.melmebex.TransitionModel;
import jp.belvevio.edyapp.android.view.melmebex.DepositAmountConfirm;
import jp.belvevio.edyapp.android.view.melmebex.DepositComplete;
import jp.belvevio.edyapp.android.view.melmebex.RppMobileChangeRakutenIdAuth;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

/**
 * The deposit from the old phone: the amount confirmation as its caller starts it
 * (DepositAmountConfirm.start, no second sign-in asked); "deposit" moves the chip's whole balance into
 * the card's online account once (a second tap finds the button off), removes the e-money from the chip and
 * opens the deposit completion, whose "close" goes to the top page.
 */
@RunWith(ManifestProvidersRunner.class)
public class DepositJobTest {

    /**
     * Together these form the stub card property EDY_NO:IDM:true and name the same card on the
     * chip and in the database.
     */
    private static final String EDY_NO = "2000123412347029";
    private static final String IDM = "0123456789AB7029";

    /**
     * Runs after each test, so the WorkManager delegate and database helper set by cardWithBalance
     * do not carry over.
     */
    @After
    public void tearDown() {
        AppHost.stopServer();
        WorkManagerImpl.setDelegate(null);
        System.clearProperty("duc.stub.cards");
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
    }

    /** The card at the server (linked, 1000 yen online), the chip holding 3000 yen, recorded as at start. */
    private DucState state;

    private DucState.Card cardWithBalance() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        state = AppHost.startServer();
        DucState.Card card = state.findCard(EDY_NO, IDM);
        // The tests lock the same object when they read these values back.
        synchronized (state) {
            card.onlineLinked = true;
            card.onlineBalance = 1000;
        }
        // The chip holds 3000 while the server keeps 1000 online, so a full deposit is expected to
        // leave 1000 + 3000 = 4000 online.
        AppHost.chip("issued", EDY_NO, IDM, 3000);
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
        Configuration configuration = new Configuration.Builder().build();
        // Installs a WorkManagerImpl as the delegate so work the deposit enqueues can run in the
        // test; tearDown sets the delegate back to null.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        AppHost.recordCard(EDY_NO, IDM);
        return card;
    }

    /** DepositAmountConfirm as its caller starts it, for the chip's 3000 yen. */
    private static DepositAmountConfirm openConfirm(boolean passwordAsked) throws Exception {
        // The account fields take the card number and IDM. Amount and balance are both 3000, so
        // the whole chip balance is deposited. The auth-required flag decides whether the password
        // screen comes before the deposit.
        TransitionModel.TransitionParameter param = new TransitionModel.TransitionParameter();
        param.accountId = EDY_NO;
        param.accountName = IDM;
        param.amount = 3000;
        param.balance = 3000;
        param.chargeMaximum = 50000;
        param.maximum = 50000;
        param.rakutenIdAuthRequired = passwordAsked;
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DepositAmountConfirm.start(caller, param);
        DepositAmountConfirm confirm = Robolectric.buildActivity(DepositAmountConfirm.class,
                AppHost.nextStarted(caller)).setup().get();
        // The amount shows with a thousands separator, 3000 as "3,000".
        assertEquals("3,000", ((TextView) confirm.findViewById(R.id.amountConfirm)).getText().toString());
        return confirm;
    }

    /** The deposit completion the deposit opened, as the member sees it: its message, and "close" to the top page. */
    public static void showsTheCompletionAndClosesToTheTopPage(Intent done) throws InterruptedException {
        // The intent must target the deposit completion before it is built into an activity.
        assertEquals(DepositComplete.class.getName(), done.getComponent().getClassName());
        DepositComplete complete = Robolectric.buildActivity(DepositComplete.class, done).setup().get();
        assertTrue(AppHost.describe(complete), AppHost.texts(complete.getWindow().getDecorView())
                .contains(complete.getString(R.string.deposit_complete_message1)));
        Thread.sleep(600);
        AppHost.tap(complete.findViewById(R.id.close_button));
        // "close" must start the top page.
        assertEquals(TopPage.class.getName(), AppHost.nextStarted(complete).getComponent().getClassName());
    }

    /** A tap as the finger gives it (a disabled button takes none). */
    private static void touch(View view) {
        // Sends a down and an up 50 ms apart at (1, 1) through the view's touch handling, unlike
        // AppHost.tap. The idle afterwards runs whatever the click posted.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AppHost.idle();
    }

    @Test
    public void depositMovesTheChipsBalanceToTheServerAndRemovesTheEMoney() throws Exception {
        DucState.Card card = cardWithBalance();
        DepositAmountConfirm confirm = openConfirm(false);
        View deposit = confirm.findViewById(R.id.mcuc_btn_deposit);
        Thread.sleep(600);
        // The first tap starts the deposit.
        AppHost.tap(deposit);
        // tapped again after the double-tap guard: the button is off by then, the deposit is sent once
        Thread.sleep(600);
        touch(deposit);
        Intent done = AppHost.nextStarted(confirm);

        showsTheCompletionAndClosesToTheTopPage(done);
        // No further activity may start from the confirmation within 3000 ms, showing that the
        // second touch sent no second deposit.
        assertNull(AppHost.describe(confirm), AppHost.startedWithin(confirm, 3000));
        // The chip's e-money must be gone after the deposit.
        assertFalse(ChipStore.get().isIssued());
        synchronized (state) {
            // the value is held in the online account; the phone's card is gone from the server
            assertEquals(4000, card.onlineBalance);
            assertNull(state.findCard(EDY_NO, IDM));
        }
    }

    @Test
    public void depositAfterTheMembersPasswordMovesTheBalanceAndRemovesTheEMoney() throws Exception {
        DucState.Card card = cardWithBalance();
        DepositAmountConfirm confirm = openConfirm(true);
        Thread.sleep(600);
        AppHost.tap(confirm.findViewById(R.id.mcuc_btn_deposit));
        // With auth required, the deposit tap opens the password screen instead of depositing.
        Intent toAuth = AppHost.nextStarted(confirm);
        assertEquals(RppMobileChangeRakutenIdAuth.class.getName(), toAuth.getComponent().getClassName());

        RppMobileChangeRakutenIdAuth auth = Robolectric.buildActivity(RppMobileChangeRakutenIdAuth.class, toAuth).setup().get();
        ((EditText) auth.findViewById(R.id.rpif_et_pw)).setText("edy1234");
        // A typed password enables the next button.
        assertTrue(auth.nextButton.isEnabled());
        Thread.sleep(600);
        AppHost.tap(auth.nextButton);
        Intent done = AppHost.nextStarted(auth);

        showsTheCompletionAndClosesToTheTopPage(done);
        assertFalse(ChipStore.get().isIssued());
        synchronized (state) {
            assertEquals(4000, card.onlineBalance);
            assertNull(state.findCard(EDY_NO, IDM));
        }
    }

    @Test
    public void aWrongPasswordMovesNothingAndLetsTheMemberTryAgain() throws Exception {
        DucState.Card card = cardWithBalance();
        DepositAmountConfirm confirm = openConfirm(true);
        Thread.sleep(600);
        AppHost.tap(confirm.findViewById(R.id.mcuc_btn_deposit));
        RppMobileChangeRakutenIdAuth auth = Robolectric.buildActivity(RppMobileChangeRakutenIdAuth.class,
                AppHost.nextStarted(confirm)).setup().get();
        ((EditText) auth.findViewById(R.id.rpif_et_pw)).setText("wrong");
        Thread.sleep(600);
        AppHost.tap(auth.nextButton);
        // Next turns off right after the tap while the password is checked, and must come back on
        // for another try.
        assertFalse(auth.nextButton.isEnabled());
        // Polls up to 400 rounds, each a 25 ms sleep plus 50 ms of main-looper time.
        for (int i = 0; i < 400 && !auth.nextButton.isEnabled(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }

        assertTrue(AppHost.describe(auth), auth.nextButton.isEnabled());
        // A wrong password must show an alert dialog fragment, start no activity, and leave the
        // chip issued with 3000 and the online balance at 1000.
        assertTrue(AppHost.describe(auth), AppHost.describe(auth).contains("StandardAlertDialogFragment"));
        assertNull(shadowOf(auth).getNextStartedActivity());
        assertTrue(ChipStore.get().isIssued());
        assertEquals(3000, ChipStore.get().getBalance());
        synchronized (state) {
            assertEquals(1000, card.onlineBalance);
        }
    }
}
