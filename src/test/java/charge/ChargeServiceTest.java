/*
 * Drives the charge requests straight against the stub server that AppHost starts, with no screen
 * involved. Each test builds request beans and passes them to send, which runs an ApiAsyncTask on
 * the calling thread and returns whichever reply bean arrives. The test then checks that reply
 * together with the server's DucState or the simulated chip balance in ChipStore. setUp registers
 * the single card before any request, and tearDown stops the server and clears the shared entries
 * map so no state carries into the next test. Credit card charges go through authToken and then
 * startCharge, and write drives the chip write that follows a successful start.
 */
package charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import androidx.test.core.app.ApplicationProvider;
import app.auth.AuthListener;
import app.edy.errors.ApplicationShareInfo;
import app.util.ClientFactory;
import app.util.TransactionState;
import com.felicanetworks.mfc.ChipStore;
import java.util.concurrent.TimeUnit;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import org.robolectric.shadows.ShadowLooper;
import edy.net.request.ApiAsyncTask;
import entry.AppEntry;
import felica.model.CardDetails;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeCall3dsAuthRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeCall3dsVerifyRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeStartBankRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeStartCreditCardRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeStartUucChargeRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeStartBankResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeStartUucChargeResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeCall3dsAuthResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeCall3dsVerifyResultBean;
import payment.model.ChargeSetting;
import payment.model.ThreeDsTarget;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyTransactionCheckRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MemberServiceAuthRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeStartCreditCardResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyTransactionCheckResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceAuthResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.testing.AppHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import payment.model.ChargeLimit;
import server.duc.DucState;

/**
 * The charges as the charge flows send them (credit card as CreditCardChargeFlow, member card, bank): the member's password gives an auth
 * token (MemberServiceAuthRequestBean), ChargeStartCreditCardRequestBean starts the charge with it,
 * and the reply carries the chip write session; refusals come back with the error codes the charge
 * flows test (10700002001 black-listed user, 10502012002 refused card).
 */
@RunWith(ManifestProvidersRunner.class)
public class ChargeServiceTest {

    /**
     * EDY_NO and IDM are the one card every test registers and then asks the server's DucState for
     * through findCard.
     */
    static final String EDY_NO = "2000000000000001";
    static final String IDM = "0123456789ABCDEF";
    /**
     * DIRECT runs each task on the calling thread, so executeOnExecutor in send starts the request
     * at once rather than on a pool.
     */
    static final Executor DIRECT = Runnable::run;

    private Context context;
    /**
     * The server's state is kept so tests can flip flags on its cards, such as refused, threeDs or
     * initialLockOut, and read back pendingWrites.
     */
    private DucState state;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        // Every test gets a freshly started server.
        state = AppHost.startServer();
        CardDetails details = new CardDetails();
        details.edyNo = EDY_NO;
        details.issuerId = IDM;
        // Puts the card details into the shared entries map under EDY_NO; tearDown clears that map
        // again.
        ApplicationShareInfo.getInstance().entries.put(EDY_NO, new AppEntry(details, true));
    }

    @After
    public void tearDown() {
        // The server is stopped first and the shared map is cleared after it, which resets both
        // static states the next test starts from.
        AppHost.stopServer();
        ApplicationShareInfo.getInstance().entries.clear();
    }

    /**
     * Sends one request and returns its reply bean. onSuccess and onFailure fill the same
     * reference, so a refusal returns its bean too and callers tell the two apart with isSuccess.
     * AppHost.idle lets pending work finish before the reply is read, and a request that reached
     * neither callback fails the test with "no reply".
     */
    private <P extends ApiRequest, R extends ApiResponse> R send(P request, R result) {
        // The anonymous callbacks can only capture effectively final locals, so the reply is
        // passed out through an AtomicReference.
        AtomicReference<R> reply = new AtomicReference<>();
        new ApiAsyncTask<P, R>(context, request, new ApiTransformer<P, R>(), result,
                new ApiAsyncTask.ApiAsyncTaskCallbacks<P, R>() {
                    @Override
                    public void onStart(Context c, P r, ApiAsyncTask<P, R> t) {
                    }

                    @Override
                    public void onSuccess(R r, Context c, P p) {
                        reply.set(r);
                    }

                    @Override
                    public void onFailure(R r, Context c, P p) {
                        reply.set(r);
                    }
                }).executeOnExecutor(DIRECT);
        AppHost.idle();
        assertNotNull("no reply", reply.get());
        return reply.get();
    }

    /**
     * Returns null when the server reports failure; wrongPasswordGivesNoToken relies on that null.
     */
    private String authToken(String password) {
        MemberServiceAuthResultBean auth = send(new MemberServiceAuthRequestBean(context, IDM, EDY_NO, password),
                new MemberServiceAuthResultBean());
        return auth.isSuccess() ? auth.getAuthToken() : null;
    }

    /**
     * The plain credit card charge, sent without an order id.
     */
    private ChargeStartCreditCardResultBean startCharge(String token, int amount, int balance) {
        return startCharge(token, amount, balance, null);
    }

    /**
     * Both limits are fixed at 50000. In amountOverWhatTheChipHoldsIsRefused, a balance of 45000
     * plus an amount of 10000 gives 55000, which is above them.
     */
    private ChargeStartCreditCardResultBean startCharge(String token, int amount, int balance, String orderId) {
        ChargeLimit limit = new ChargeLimit();
        limit.setChargeMaximum(50000);
        limit.setMaximum(50000);
        ChargeStartCreditCardRequestBean request = new ChargeStartCreditCardRequestBean(
                context, IDM, EDY_NO, amount, balance, false, limit, "1", orderId);
        // The token is set apart from the constructor; the 3-D Secure test passes null here, so
        // only the order id authorizes that charge.
        request.setToken(token);
        return send(request, new ChargeStartCreditCardResultBean());
    }

    @Test
    public void chargeWithThePasswordOpensTheChipWriteAndTheCheckSeesIt() {
        // "edy1234" is the password that yields a token in every test here, while "wrong" yields
        // none.
        String token = authToken("edy1234");
        assertNotNull(token);

        ChargeStartCreditCardResultBean started = startCharge(token, 3000, 1200);

        assertTrue(started.isSuccess());
        assertNotNull(started.getFssSessionId());
        // The FSS URL embedding the session id ties the write session to this charge.
        assertTrue(started.getFssUrl().contains(started.getFssSessionId()));
        // Until the chip write runs, the transaction check hands the same session out again.
        EdyTransactionCheckResultBean check = send(new EdyTransactionCheckRequestBean(context, IDM, EDY_NO),
                new EdyTransactionCheckResultBean());
        assertTrue(check.isStatus());
        assertEquals(started.getFssSessionId(), check.getSessionId());
        // The token is good for one charge only.
        assertFalse(startCharge(token, 1000, 1200).isSuccess());
    }

    /** The chip write as CreditCardChargeFlow runs it: ClientFactory.createUploader on the start reply. */
    @Test
    public void chargeReachesTheChipAndTheFssResultReportsTheNewBalance() throws Exception {
        // The chip starts at 1200, the same balance that is passed to startCharge.
        AppHost.chip("issued", EDY_NO, IDM, 1200);
        ChargeStartCreditCardResultBean started = startCharge(authToken("edy1234"), 3000, 1200);
        assertTrue(started.isSuccess());

        FssGetFssResultResultBean result = write(started.getFssUrl(), started.getFssSessionId());

        // 1200 + 3000 = 4200, and the figure is checked both in the FSS reply and on the chip
        // itself.
        assertEquals(4200L, result.getBalance());
        assertEquals(4200L, ChipStore.get().getBalance());
        // Written: the transaction check has nothing left to recover.
        EdyTransactionCheckResultBean check = send(new EdyTransactionCheckRequestBean(context, IDM, EDY_NO),
                new EdyTransactionCheckResultBean());
        assertFalse(check.isStatus());
    }

    /** Runs the chip write session as CreditCardChargeFlow does; returns the FSS result. */
    private FssGetFssResultResultBean write(String fssUrl, String sessionId) throws InterruptedException {
        // The listener callbacks set result or failure, and the poll loop below stops as soon as
        // either one is set.
        AtomicReference<FssGetFssResultResultBean> result = new AtomicReference<>();
        AtomicReference<String> failure = new AtomicReference<>();
        AuthListener listener = new AuthListener() {
            // canStart returning true lets the uploader go ahead, and each failure callback
            // records a label naming the stage that failed.
            @Override public boolean canStart() { return true; }
            @Override public void onCanceled() { failure.set("cancelled"); }
            @Override public void onActivateFailed(TransactionState s) { failure.set("activate " + s); }
            @Override public void onStartFailed(TransactionState s) { failure.set("start " + s); }
            @Override public void onFscFinished() { }
            @Override public void onFscStarted() { }
            // onFssResultSuccess is the only callback that yields a result; onFssResult is
            // recorded as a failure whatever its finished flag is.
            @Override public void onFssResultSuccess(FssGetFssResultResultBean r) { result.set(r); }
            @Override public void onFssResult(FssGetFssResultResultBean r, boolean finished) {
                failure.set("fss result " + finished);
            }
        };
        // start() is asserted true before polling, so a write that never began fails here rather
        // than by timing out.
        assertTrue(ClientFactory.createUploader(context, fssUrl, listener, IDM, EDY_NO,
                sessionId).start());
        // Polls for at most 400 rounds of 25 ms, about 10 seconds. Each round advances the main
        // looper by 10 ms and idles AppHost, so the uploader's posted work and the server's
        // replies can run.
        for (int i = 0; i < 400 && result.get() == null && failure.get() == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            AppHost.idle();
        }

        // Failure is checked first so that a failed write reports its label instead of only a
        // missing result.
        assertEquals(null, failure.get());
        assertNotNull("no FSS result", result.get());
        return result.get();
    }

    /** A charge whose chip write never ran: the transaction check hands it out and the write recovers it. */
    @Test
    public void chargeWhoseChipWriteFailedIsRecoveredThroughTheTransactionCheck() throws Exception {
        // The chip holds 500 and write is not called after the start, which leaves the charge
        // pending at the server.
        AppHost.chip("issued", EDY_NO, IDM, 500);
        assertTrue(startCharge(authToken("edy1234"), 2000, 500).isSuccess());
        // the write did not run (the app was closed): the chip still holds 500
        assertEquals(500L, ChipStore.get().getBalance());

        // The check returns the pending charge's FSS URL and session id, and writing that session
        // adds the 2000: 500 + 2000 = 2500.
        EdyTransactionCheckResultBean check = send(new EdyTransactionCheckRequestBean(context, IDM, EDY_NO),
                new EdyTransactionCheckResultBean());
        assertTrue(check.isStatus());
        write(check.getFssUrl(), check.getSessionId());

        assertEquals(2500L, ChipStore.get().getBalance());
    }

    /** 3-D Secure (ThreeDsChargeFlow / CreditCardCharge.onActivityResult): the order is good once verified. */
    @Test
    public void threeDSecureOrderChargesOnlyAfterTheCheckIsVerified() {
        // Setting threeDs on the card makes the auth call answer THREE_DS_TARGET with an ACS URL.
        state.findCard(EDY_NO, IDM).creditCard.threeDs = true;
        ChargeCall3dsAuthResultBean auth = send(new ChargeCall3dsAuthRequestBean(context, IDM, EDY_NO,
                ChargeSetting.SERVICE_CREDIT_CARD_CHARGE, 3000, 1000, "1"), new ChargeCall3dsAuthResultBean());
        assertEquals(ThreeDsTarget.THREE_DS_TARGET, auth.getAuthResult());
        assertNotNull(auth.getAcsUrl());
        // The token is null, so the unverified order id alone is what gets refused.
        assertFalse("not verified yet", startCharge(null, 3000, 1000, auth.getOrderId()).isSuccess());

        // The md from the auth reply links the verify call to the same order, and the order id
        // returned by verify is the one that then charges.
        ChargeCall3dsVerifyResultBean verified = send(new ChargeCall3dsVerifyRequestBean(context, IDM, EDY_NO,
                ChargeSetting.SERVICE_CREDIT_CARD_CHARGE, "pares-from-the-page", auth.getMd()), new ChargeCall3dsVerifyResultBean());
        assertTrue(verified.isSuccess());
        assertEquals(auth.getOrderId(), verified.getOrderId());
        assertTrue(startCharge(null, 3000, 1000, verified.getOrderId()).isSuccess());
    }

    /** First-charge lock: the charge method reports the lock and the service refuses the charge. */
    @Test
    public void cardInItsFirstChargeLockIsReportedAndRefused() {
        // initialLockOut is set on the server's card, and it shows in the charge method reply and
        // also blocks the start.
        state.findCard(EDY_NO, IDM).initialLockOut = true;
        ChargeGetChargeMethodResultBean method = send(new ChargeGetChargeMethodRequestBean(context, IDM, EDY_NO,
                ChargeSetting.ALL_CHARGE_INFO, "id-token", "ra"), new ChargeGetChargeMethodResultBean());
        assertTrue(method.getCreditCardChargeInfo().isInitialLockOut());

        ChargeStartCreditCardResultBean locked = startCharge(authToken("edy1234"), 3000, 0);
        assertFalse(locked.isSuccess());
        // An empty pendingWrites list shows that the refused start left nothing for the
        // transaction check to recover.
        assertEquals(0, state.findCard(EDY_NO, IDM).pendingWrites.size());
    }

    /** Member-card charge (ChargeSubmitter) and bank charge (BankChargeHelper) reach the chip the same way. */
    @Test
    public void memberCardAndBankChargesReachTheChip() throws Exception {
        // The chip starts at 1000. The member-card charge of 2000 brings it to 3000, and the bank
        // charge of 5000 brings it to 8000; each request passes the balance that the chip holds at
        // that point.
        AppHost.chip("issued", EDY_NO, IDM, 1000);
        ChargeLimit limit = new ChargeLimit();
        limit.setChargeMaximum(50000);
        ChargeStartUucChargeResultBean uuc = send(new ChargeStartUucChargeRequestBean(context, IDM, EDY_NO, limit,
                2000, false, 1000, "ra", "1", 0, null, null, "id-token", null), new ChargeStartUucChargeResultBean());
        assertTrue(uuc.isSuccess());
        // The member-card reply names its URL getFssStartUrl, while the other replies use
        // getFssUrl.
        write(uuc.getFssStartUrl(), uuc.getFssSessionId());
        assertEquals(3000L, ChipStore.get().getBalance());

        // Element 4 of the first stored bank account is passed as the payment way id; the id
        // "no-such-account" is refused below.
        String paymentWayId = state.findCard(EDY_NO, IDM).bankAccounts.get(0)[4];
        ChargeStartBankResultBean bank = send(new ChargeStartBankRequestBean(context, IDM, EDY_NO,
                5000, 3000, paymentWayId, false, limit, "1", "ra"), new ChargeStartBankResultBean());
        assertTrue(bank.isSuccess());
        write(bank.getFssUrl(), bank.getFssSessionId());
        assertEquals(8000L, ChipStore.get().getBalance());

        ChargeStartBankResultBean unknownAccount = send(new ChargeStartBankRequestBean(context, IDM, EDY_NO,
                5000, 8000, "no-such-account", false, limit, "1", "ra"), new ChargeStartBankResultBean());
        assertFalse(unknownAccount.isSuccess());
    }

    @Test
    public void wrongPasswordGivesNoToken() {
        assertEquals(null, authToken("wrong"));
    }

    @Test
    public void refusedCardAndBlackListedUserGetTheCodesTheFlowsRead() {
        // The same card is changed twice. For the second charge, refused is still set alongside
        // chargeBlackListed, and the reply carries the black-list code.
        DucState.Card card = state.findCard(EDY_NO, IDM);
        card.creditCard.refused = true;
        ChargeStartCreditCardResultBean refused = startCharge(authToken("edy1234"), 3000, 0);
        assertFalse(refused.isSuccess());
        assertEquals("10502012002", refused.getErrorInfo().getErrorCode());

        card.chargeBlackListed = true;
        ChargeStartCreditCardResultBean blocked = startCharge(authToken("edy1234"), 3000, 0);
        assertEquals("10700002001", blocked.getErrorInfo().getErrorCode());
        // Neither refusal leaves a write pending.
        assertEquals(0, card.pendingWrites.size());
    }

    @Test
    public void amountOverWhatTheChipHoldsIsRefused() {
        // An amount of 10000 on a balance of 45000 gives 55000, which exceeds the 50000 limits set
        // by startCharge; no write is left pending.
        ChargeStartCreditCardResultBean over = startCharge(authToken("edy1234"), 10000, 45000);
        assertFalse(over.isSuccess());
        assertEquals(0, state.findCard(EDY_NO, IDM).pendingWrites.size());
    }
}
