/*
 * Drives the app's online-balance show and move requests through ApiAsyncTask and ApiTransformer
 * against the server that AppHost starts, then checks both the reply bean and the server's card
 * record. setUp registers the card in the shared app entries and seeds the server's copy as linked
 * with 3000 online. tearDown stops the server and empties the entries, so no test sees another's
 * state. send runs one request and returns the bean a callback received. move fixes the chip
 * limits, so only direction, amount, chip balance and execution id vary between cases.
 */
package issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import app.edy.errors.ApplicationShareInfo;
import app.error.AppError;
import edy.net.request.ApiAsyncTask;
import entry.AppEntry;
import felica.model.CardDetails;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineMoveRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineShowRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineMoveResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError;
import jp.belvevio.edyapp.testing.AppHost;
import payment.model.ChargeLimit;
import server.duc.DucState;

/**
 * The online balance and its moves on the request side: the app's online-balance beans (EdyOnlineShowRequestBean,
 * EdyOnlineMoveRequestBean) go through ApiAsyncTask / ApiTransformer to the server replacement.
 * The balance shown is the account's; a move onto the chip over the chip's holding limit is refused; a move
 * sent twice with one execution id moves the value once.
 */
@RunWith(ManifestProvidersRunner.class)
public class OnlineBalanceMoveTest {

    static final String EDY_NO = "2000000000000001";
    static final String IDM = "0123456789ABCDEF";
    /**
     * Runs each task on the calling thread, so the request's work is done inside executeOnExecutor
     * rather than on a pool thread.
     */
    static final Executor DIRECT = Runnable::run;

    private Context context;
    private DucState state;
    private DucState.Card card;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        state = AppHost.startServer();
        CardDetails details = new CardDetails();
        details.edyNo = EDY_NO;
        details.issuerId = IDM;
        ApplicationShareInfo.getInstance().entries.put(EDY_NO, new AppEntry(details, true));
        card = state.findCard(EDY_NO, IDM);
        // The seed is written while holding the state's monitor, so any thread that later
        // synchronizes on the same state sees the linked flag and the 3000 balance.
        synchronized (state) {
            card.onlineLinked = true;
            card.onlineBalance = 3000;
        }
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        ApplicationShareInfo.getInstance().entries.clear();
    }

    /** Runs one request of the app and returns the bean its callbacks got (success or failure). */
    private static <Q extends jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest, R extends ApiResponse> R send(Context context, Q request, R empty) {
        // One slot serves both outcomes: onSuccess and onFailure each store their bean, so a
        // refused move comes back like an accepted one and only its header status tells them
        // apart.
        AtomicReference<R> reply = new AtomicReference<>();
        new ApiAsyncTask<Q, R>(context, request, new ApiTransformer<Q, R>(), empty,
                new ApiAsyncTask.ApiAsyncTaskCallbacks<Q, R>() {
                    @Override
                    public void onStart(Context c, Q r, ApiAsyncTask<Q, R> t) {
                    }

                    @Override
                    public void onSuccess(R result, Context c, Q r) {
                        reply.set(result);
                    }

                    @Override
                    public void onFailure(R result, Context c, Q r) {
                        reply.set(result);
                    }
                }).executeOnExecutor(DIRECT);
        AppHost.idle();
        assertNotNull("no reply", reply.get());
        return reply.get();
    }

    /**
     * Builds and sends one move: type gives the direction, chipBalance is the balance the chip
     * reports, and executionId is the value the repeat test sends twice.
     */
    private EdyOnlineMoveResultBean move(String type, long amount, long chipBalance, String executionId) {
        // the chip's limits as the app sends them by default: 25,000 a charge, 50,000 held
        ChargeLimit limit = new ChargeLimit();
        limit.setChargeMaximum(25000);
        limit.setMaximum(50000);
        return send(context, new EdyOnlineMoveRequestBean(context, IDM, EDY_NO, type, amount, "token", "cookie",
                chipBalance, executionId, limit), new EdyOnlineMoveResultBean());
    }

    @Test
    public void onlineBalanceShownIsTheAccounts() {
        EdyOnlineShowResultBean shown = send(context, new EdyOnlineShowRequestBean(context, IDM, EDY_NO, "cookie"),
                new EdyOnlineShowResultBean());

        assertEquals("OK", shown.getHeader().getStatus());
        assertEquals(3000, shown.getBalance());
        assertEquals(3000, shown.getMaxDown());
        assertTrue(shown.isLinked());
    }

    @Test
    public void moveOntoTheChipIsRefusedOnlyOverItsHoldingLimit() {
        // 2000 onto a chip holding 49000 would make 51000, over the 50,000 holding limit, so the
        // reply is NG.
        EdyOnlineMoveResultBean refused = move("DOWN", 2000, 49000, "exec-1");

        assertEquals("NG", refused.getHeader().getStatus());
        // The NG bean converts into a DucServerError through the gateway's result factory.
        AppError error = DucServerError.ResultFactory.INSTANCE.createResult(context, refused);
        assertTrue(error instanceof DucServerError);
        // A refused move leaves the online balance at its seeded 3000 and queues no chip write.
        assertEquals(3000, card.onlineBalance);
        assertTrue(card.pendingWrites.isEmpty());

        // 26,000 held: past a charge's 25,000, within the 50,000 the chip holds
        assertEquals("OK", move("DOWN", 2000, 24000, "exec-5").getHeader().getStatus());
        // The accepted 2000 comes off the online balance: 3000 - 2000 = 1000.
        assertEquals(1000, card.onlineBalance);
    }

    @Test
    public void moveSentTwiceMovesOnce() {
        // Both sends carry execution id exec-2, and the second must not move value again.
        EdyOnlineMoveResultBean first = move("DOWN", 1000, 500, "exec-2");
        EdyOnlineMoveResultBean again = move("DOWN", 1000, 500, "exec-2");

        assertEquals("OK", first.getHeader().getStatus());
        assertEquals(first.getFssSessionId(), again.getFssSessionId());
        // Taking 1000 off once gives 3000 - 1000 = 2000. A second move would have left 1000.
        assertEquals(2000, card.onlineBalance);
        // A single pending write of +1000 is recorded under the session id that both replies
        // share.
        assertEquals(Integer.valueOf(1000), card.pendingWrites.get(first.getFssSessionId()));
        assertEquals(1, card.pendingWrites.size());
    }

    @Test
    public void moveFromTheChipNeedsTheValueOnIt() {
        // Taking 800 off a chip holding 500 asks for more than the chip has, so the reply is NG.
        EdyOnlineMoveResultBean refused = move("UP", 800, 500, "exec-3");
        assertEquals("NG", refused.getHeader().getStatus());

        EdyOnlineMoveResultBean moved = move("UP", 500, 500, "exec-4");
        assertEquals("OK", moved.getHeader().getStatus());
        // Moving 500 up raises the online balance to 3000 + 500 = 3500, and the chip write is
        // recorded as -500.
        assertEquals(3500, card.onlineBalance);
        assertEquals(Integer.valueOf(-500), card.pendingWrites.get(moved.getFssSessionId()));
        // Pending writes are keyed by the session id in the reply, not by the execution id the app
        // sent.
        assertNull(card.pendingWrites.get("exec-4"));
    }
}
