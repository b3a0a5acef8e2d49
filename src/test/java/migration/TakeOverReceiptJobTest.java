/*
 * Runs the new phone's side of a device change against the local server: each test signs in, seeds
 * the server's cards with server(), books the old phone's take-over over HTTP, then opens
 * ReceiptAmountConfirm with the extras the issue wait screen would send and confirms it through
 * ReceiptConfirmFlow.confirmReceipt. server() has to come first, because the booking POST goes to
 * the server it starts and confirmReceiptOf asks that server's state for an auth token. DucState
 * is read and changed inside synchronized blocks on the state object. stopDuc undoes the server,
 * the WorkManager delegate, the property, the shared card entries and the database before the next
 * test.
 */
package migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.felicanetworks.mfc.ChipStore;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.charge.AppPrefs;
import app.charge.state.ChargeStateHolder;
import app.charge.state.SessionState;
import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import app.model2.ExtendedRecord;
import felica.model.CardDetails;
import jp.belvevio.edyapp.android.view.initsetting.InitialSettingError;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.melmebex.BalanceMigrationComplete;
import jp.belvevio.edyapp.android.view.melmebex.ChargeSettingComplete;
import jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountConfirm;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import payment.model.ChargeSetting;
import server.duc.DucState;

/**
 * Device change on the new phone after an issue with the member's sign-in: the amount confirmation as the issue
 * wait screen opens it for a device change (the online balance shown, flags.active from the server's
 * is_mobile_change); the signed-in member's confirmation moves the online balance onto the chip and
 * takes over what the old phone booked at the server: its charge method (the member card) and its
 * low-balance notice are on the new phone, which ends on BalanceMigrationComplete, where the card's security
 * code (the register button only for a well-formed one) registers the card.
 */
@RunWith(ManifestProvidersRunner.class)
public class TakeOverReceiptJobTest extends ReceiptConfirmFlow {

    /**
     * The old phone's card and the new phone's card; server() registers both, but only the new one
     * goes on the chip.
     */
    private static final String OLD_EDY_NO = "2000000000108001";
    private static final String OLD_IDM = "0123456789AB8001";
    private static final String EDY_NO = "2000000000108002";
    private static final String IDM = "0123456789AB8002";

    @After
    public void stopDuc() {
        AppHost.stopServer();
        // Clears the delegate that server() installs, so a WorkManager built on this test's
        // context does not carry into the next test.
        WorkManagerImpl.setDelegate(null);
        System.clearProperty("duc.stub.cards");
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
    }

    /** The new phone's card on the server (linked, 3000 yen online, no charge method yet), the old one's. */
    private DucState server() throws Exception {
        // Both cards, each with a trailing true, are listed in the property before the server
        // starts, so startServer picks them up.
        System.setProperty("duc.stub.cards", OLD_EDY_NO + ":" + OLD_IDM + ":true," + EDY_NO + ":" + IDM + ":true");
        DucState state = AppHost.startServer();
        DucState.Card card = state.findCard(EDY_NO, IDM);
        // The new card starts with charge method "-1", no member cards and 3000 online; the
        // confirmation later moves that 3000 onto the chip.
        synchronized (state) {
            card.chargeMethod = "-1";
            card.selectedMemberCardToken = null;
            card.memberCards.clear();
            card.onlineBalance = 3000;
        }
        Context context = app;
        Configuration configuration = new Configuration.Builder().build();
        // With a delegate set, the app's WorkManager.getInstance calls during the confirmation
        // return this instance.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        // The chip starts at 0, so the balance after confirming equals the online 3000.
        AppHost.chip("issued", EDY_NO, IDM, 0);
        return state;
    }

    /** The old phone books its card's take-over (osaifu device change) as its request goes on the wire. */
    private static void oldPhoneBooksTakeOver(String member) throws Exception {
        // The id_token is "Ra=" plus URL-safe Base64 of member + ":old"; the server files the
        // booking under that member, which the error test reads back as "member-0002".
        String cookie = "Ra=" + Base64.getUrlEncoder().encodeToString((member + ":old").getBytes(StandardCharsets.UTF_8));
        // The booked notice settings (charge notice on, threshold 1500) are what the first test
        // later finds in AppPrefs.
        String body = "{\"header\":{\"edyno\":\"" + OLD_EDY_NO + "\",\"idm\":\"" + OLD_IDM + "\"},"
                + "\"id_token\":\"" + cookie + "\",\"needs_ac_setting_takeover\":false,\"push_msg_setting\":\"on\","
                + "\"charge_notify_setting\":true,\"charge_notify_amount\":1500}";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/duc/edy_online_regist_take_over_info").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Asserting 200 makes a rejected booking fail here rather than as a wrong screen later.
        assertEquals(200, c.getResponseCode());
    }

    /** The amount confirmation as IssueProcessWait.showOnlineResult opens it; confirmed; the screen started next. */
    private Intent confirmReceiptOf(DucState state, DucState.Card card) throws Exception {
        // The card as the start's read records it, with limits of 50000, far above the 3000 moved.
        CardDetails details = new CardDetails();
        details.edyNo = EDY_NO;
        details.issuerId = IDM;
        details.chargeLimit = 50000;
        details.retentionLimit = 50000;
        ApplicationShareInfo.getInstance().entries.put(EDY_NO, new entry.AppEntry(details, true));
        SessionState.SessionDetail detail = new SessionState.SessionDetail();
        ExtendedRecord.populateFrom(detail, details);
        // The caption carries a token the server issues for the new card, so the confirmation's
        // request is accepted for it.
        synchronized (state) {
            detail.caption = state.issueAuthToken(card);
        }
        detail.visible = true;
        SessionState.SessionTimes times = new SessionState.SessionTimes();
        // startTime and endTime both 3000, matching the online balance; flags.active true is the
        // device-change case.
        times.startTime = 3000;
        times.endTime = 3000;
        times.createdAt = 1;
        SessionState.SessionFlags flags = new SessionState.SessionFlags();
        flags.active = true;
        Intent intent = new Intent(app, ReceiptAmountConfirm.class)
                .putExtra("TRANSITION_PARAMETER", detail)
                .putExtra("TRANSITION_PARAMETER_RPP", times)
                .putExtra("TRANSITION_PARAMETER_WAIT_NEW", flags);
        return confirmReceipt(intent);
    }

    @Test
    public void theOldPhonesSettingsArriveWithTheBalance() throws Exception {
        signIn();
        DucState state = server();
        DucState.Card card = state.findCard(EDY_NO, IDM);
        DucState.Card old = state.findCard(OLD_EDY_NO, OLD_IDM);
        oldPhoneBooksTakeOver("member-0001");

        Intent done = confirmReceiptOf(state, card);

        // The take-over succeeded: the completion screen gets the old phone's charge method as the
        // member card.
        assertEquals(BalanceMigrationComplete.class.getName(), done.getComponent().getClassName());
        ChargeStateHolder.ChargeState taken = (ChargeStateHolder.ChargeState) done.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE, taken.paymentMethod);
        // transactionId ends with the last four digits of the old card's first member card, which
        // shows the card itself was taken over.
        assertTrue(taken.transactionId, taken.transactionId.endsWith(old.memberCards.get(0).last4()));
        assertEquals(3000, ChipStore.get().getBalance());
        AppPrefs prefs = AppPrefs.getInstance(app);
        // The old phone's notice settings booked above are now the new phone's preferences.
        assertEquals(Boolean.TRUE, AppPrefs.PrefKey.CHARGE_NOTIFICATION_EXECUTE_FLAG.getManipulator().get(prefs));
        assertEquals((Object) 1500, AppPrefs.PrefKey.CHARGE_NOTIFICATION_THRESHOLD.getManipulator().get(prefs));
        synchronized (state) {
            // On the server the new card now has charge method "2" and the old card's selected
            // member-card token, and the booking is consumed.
            assertEquals("2", card.chargeMethod);
            assertEquals(old.selectedMemberCardToken, card.selectedMemberCardToken);
            assertNull(state.takeOvers.get(OLD_EDY_NO));
        }
    }

    @Test
    public void theTakenOverCardIsRegisteredWithItsSecurityCode() throws Exception {
        signIn();
        DucState state = server();
        DucState.Card card = state.findCard(EDY_NO, IDM);
        // The old member card is marked unchecked, so BalanceMigrationComplete asks for its
        // security code.
        state.findCard(OLD_EDY_NO, OLD_IDM).memberCards.get(0).authenticated = false; // its security code not checked yet
        oldPhoneBooksTakeOver("member-0001");
        BalanceMigrationComplete complete = Robolectric.buildActivity(BalanceMigrationComplete.class,
                confirmReceiptOf(state, card)).setup().get();
        EditText code = complete.findViewById(R.id.balance_migration_complete_cvv_input);
        View register = complete.findViewById(R.id.balance_migration_complete_register_button);
        // Two digits keep the register button off; three turn it on.
        code.setText("12");
        assertFalse(register.isEnabled());
        code.setText("123");
        // Waits out the app-wide double-tap guard before the tap.
        Thread.sleep(600);
        AppHost.tap(register);
        assertEquals(ChargeSettingComplete.class.getName(), AppHost.nextStarted(complete).getComponent().getClassName());
        // Registering with the code marks the new card's member card as checked on the server.
        assertTrue(card.memberCards.get(0).authenticated);
    }

    @Test
    public void nothingBookedForTheMemberEndsOnTheInitialSettingError() throws Exception {
        signIn();
        DucState state = server();
        DucState.Card card = state.findCard(EDY_NO, IDM);
        // the old card was another member's, who booked its take-over
        synchronized (state) {
            // The old card is made another member's, and the booking is made as that member too.
            state.findCard(OLD_EDY_NO, OLD_IDM).myPageMember = "member-0002";
        }
        oldPhoneBooksTakeOver("member-0002");
        assertEquals("member-0002", state.takeOvers.get(OLD_EDY_NO).member);

        // With no booking for the signed-in member, the confirmation ends on InitialSettingError.
        Intent error = confirmReceiptOf(state, card);

        assertEquals(InitialSettingError.class.getName(), error.getComponent().getClassName());
        synchronized (state) {
            // Nothing was taken over: the new card keeps charge method "-1".
            assertEquals("-1", card.chargeMethod);
        }
    }
}
