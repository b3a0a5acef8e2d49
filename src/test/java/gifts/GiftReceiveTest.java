/*
 * setUp places a chip holding 1000 and starts the server. It registers the card with a recorded
 * balance of 1000 and a holding limit of 50000, and builds a bare FragmentActivity to host the
 * launcher. giftList asks the server for the card's gifts and blocks until an answer arrives.
 * receive hands one gift to RedemptionLauncher.launch and blocks until Steps sees a final
 * callback. Tests add gifts through the server's state object and read the chip balance back from
 * ChipStore after each receive.
 */
package gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.felicanetworks.mfc.ChipStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.edy.errors.ApplicationShareInfo;
import app.edy.request.GiftRequests;
import app.util.ClientFactory;
import app.util.TransactionState;
import edy.net.request.ApiAsyncTask;
import entry.AppEntry;
import felica.model.CardDetails;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.GiftShowRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftShowResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftStartResultBean;
import jp.belvevio.edyapp.testing.AppHost;
import redemption.RedemptionLauncher;
import server.duc.DucState;

/**
 * Receive gifts, as GiftChargeFragment and GiftCollectiveChargeFragment run it: the gift list
 * comes from the server (gift/show), a gift is received through RedemptionLauncher (gift/start,
 * then the secure-server write session on the phone's chip through ClientFactory.createUploader and
 * the chip stand-in, then the FSS result), the amount is on the chip and the gift is gone from the
 * server's list. Then the rules: an expired gift is neither listed nor received, a gift over the
 * card's holding limit is refused, and the collective receive takes the gifts one after the other.
 */
@RunWith(ManifestProvidersRunner.class)
public class GiftReceiveTest {

    static final String EDY_NO = "2000000000000001";
    static final String IDM = "0123456789ABCDEF";

    private Context context;
    private DucState state;
    private FragmentActivity activity;

    /** What RedemptionLauncher reported to the screen's callback. */
    static final class Steps implements RedemptionLauncher.Callback {
        ClientFactory.StorageMode startedIn;
        GiftStartResultBean refused;
        TransactionState chipError;
        String message;
        FssGetFssResultResultBean failed;
        FssGetFssResultResultBean received;
        /**
         * Volatile because await polls it from the test thread while a callback may set it from
         * another thread.
         */
        volatile boolean done;

        @Override
        public boolean onStart(ClientFactory.StorageMode mode) {
            startedIn = mode;
            return true;
        }

        @Override
        public void onInfo() {
        }

        @Override
        public void onShowReadDialog() {
        }

        @Override
        public void onStartResult(GiftStartResultBean res) {
            // Named for how the tests read it: a non-null start result means gift/start was
            // refused, and the success test expects it to be null.
            refused = res;
            done = true;
        }

        @Override
        public void onCaution() {
        }

        @Override
        public void onTransactionError(TransactionState s, ClientFactory.StorageMode mode) {
            chipError = s;
            done = true;
        }

        @Override
        public void onMessage(String m) {
            message = m;
            done = true;
        }

        @Override
        public void onFssError(ClientFactory.StorageMode mode, FssGetFssResultResultBean res, boolean isReader) {
            failed = res;
            done = true;
        }

        @Override
        public void onFssSuccess(ClientFactory.StorageMode mode, FssGetFssResultResultBean res) {
            received = res;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        AppHost.chip("issued", EDY_NO, IDM, 1000);
        state = AppHost.startServer();
        // The phone's own card as the top page registers it after reading the chip.
        CardDetails details = new CardDetails();
        details.edyNo = EDY_NO;
        // BigInteger gives the IDm's bytes: 0x01 leads, so the value is positive and the array is
        // the 8 bytes 01 23 45 67 89 AB CD EF; a hex string starting with 8 to F would gain a
        // leading zero byte.
        details.idm = new java.math.BigInteger(IDM, 16).toByteArray();
        // Matches the chip's 1000; the holding-limit test raises it to 49800, so 49800 + 500
        // exceeds the retentionLimit of 50000 and the first gift is refused.
        details.recordIndex = 1000;
        details.retentionLimit = 50000;
        ApplicationShareInfo.getInstance().entries.put(EDY_NO, new AppEntry(details, true));
        // A bare activity is enough to host the launcher; no gift screen is opened.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        ApplicationShareInfo.getInstance().entries.clear();
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 25 ms sleep plus 10 ms of main-looper time; afterwards it fails the
        // test if the condition still does not hold.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue("no answer within 10 s", done.getAsBoolean());
    }

    /** The gift list as GiftChargeFragment asks for it. */
    private List<GiftShowResultBean.GiftInfo> giftList() throws InterruptedException {
        // A one-element array so the anonymous callback can hand the result back to this method.
        final GiftShowResultBean[] reply = new GiftShowResultBean[1];
        GiftRequests.showGift(context, new ApiAsyncTask.ApiAsyncTaskCallbacks<GiftShowRequestBean, GiftShowResultBean>() {
            @Override
            public void onStart(Context c, GiftShowRequestBean r, ApiAsyncTask<GiftShowRequestBean, GiftShowResultBean> t) {
            }

            @Override
            public void onSuccess(GiftShowResultBean result, Context c, GiftShowRequestBean r) {
                reply[0] = result;
            }

            @Override
            public void onFailure(GiftShowResultBean result, Context c, GiftShowRequestBean r) {
                // A failure result is stored too, so the wait ends; the status check below then
                // fails the test.
                reply[0] = result;
            }
        }, EDY_NO, IDM, gifttype.GiftDisplayFilter.NORMAL.getGiftDisplayFilter());
        await(() -> reply[0] != null);
        assertEquals("OK", reply[0].getHeader().getStatus());
        return reply[0].getGiftList();
    }

    private Steps receive(GiftShowResultBean.GiftInfo gift) throws InterruptedException {
        Steps steps = new Steps();
        RedemptionLauncher.launch(activity, gift, steps);
        await(() -> steps.done);
        return steps;
    }

    @Test
    public void receivedGiftIsOnTheChipAndGoneFromTheList() throws Exception {
        List<GiftShowResultBean.GiftInfo> gifts = giftList();
        // The server's two starting gifts, 500 first and 1000 second.
        assertEquals(2, gifts.size());
        GiftShowResultBean.GiftInfo first = gifts.get(0);
        assertEquals(500, first.getAmount());
        assertEquals(8, first.getEffectiveDate().length());

        Steps steps = receive(first);

        assertEquals(ClientFactory.StorageMode.INTERNAL, steps.startedIn);
        assertNull(steps.refused);
        assertNull(steps.chipError);
        assertNotNull("no FSS result", steps.received);
        // 1000 on the chip plus the 500 gift gives 1500, seen both in the FSS result and on the
        // chip.
        assertEquals(1500, steps.received.getBalance());
        assertEquals(500, steps.received.getTradeHistoryList().get(0).getAmount());
        assertEquals(1500, ChipStore.get().getBalance());

        // Fetched again, the list holds only the 1000 gift.
        List<GiftShowResultBean.GiftInfo> left = giftList();
        assertEquals(1, left.size());
        assertEquals(1000, left.get(0).getAmount());
    }

    @Test
    public void giftReceivedTwiceIsRefusedTheSecondTime() throws Exception {
        GiftShowResultBean.GiftInfo first = giftList().get(0);
        receive(first);

        // The same GiftInfo a second time, after the first receive has succeeded.
        Steps again = receive(first);

        assertNull(again.received);
        assertNotNull(again.refused);
        assertEquals("10301022001", again.refused.getErrorInfo().getErrorCode());
        // Still 1500: only the first receive reached the chip.
        assertEquals(1500, ChipStore.get().getBalance());
    }

    @Test
    public void expiredGiftIsNotListedAndCannotBeReceived() throws Exception {
        GiftShowResultBean.GiftInfo listed = giftList().get(0);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        DucState.Card card = state.findCard(EDY_NO, IDM);
        // Added with yesterday as its date, after the first list fetch.
        DucState.Gift expired = state.addGift(card, 300, DucState.GIFT_MERCHANT, "old", yesterday.getTime());

        // Still two gifts, so the expired one is left out of the list.
        assertEquals(2, giftList().size());

        // The same gift as the list would have shown it before it expired.
        GiftShowResultBean.GiftInfo stale = new GiftShowResultBean.GiftInfo();
        // Built by hand from the lot numbers the server gave the expired gift, since the list no
        // longer returns it.
        stale.setEdyno(EDY_NO);
        stale.setLotNo(expired.lotNo);
        stale.setLotSubNo(expired.lotSubNo);
        stale.setAmount(300);
        Steps steps = receive(stale);

        assertNotNull(steps.refused);
        assertEquals("10301022001", steps.refused.getErrorInfo().getErrorCode());
        // Unchanged from the starting 1000.
        assertEquals(1000, ChipStore.get().getBalance());
        assertEquals(500, listed.getAmount());
    }

    @Test
    public void giftOverTheHoldingLimitIsRefused() throws Exception {
        // Changes the registered entry in place, while the chip still holds 1000.
        ApplicationShareInfo.getInstance().getEntry(EDY_NO).details.recordIndex = 49800;
        GiftShowResultBean.GiftInfo first = giftList().get(0);

        Steps steps = receive(first);

        assertNotNull(steps.refused);
        assertEquals("16102042001", steps.refused.getErrorInfo().getErrorCode());
        // Both gifts are still listed after the refusal.
        assertEquals(2, giftList().size());
    }

    @Test
    public void collectiveReceiveTakesTheGiftsOneAfterTheOther() throws Exception {
        List<GiftShowResultBean.GiftInfo> gifts = giftList();
        // One-element arrays so the anonymous listeners can count across gifts.
        final int[] completed = new int[1];
        final int[] amount = new int[1];
        for (GiftShowResultBean.GiftInfo gift : gifts) {
            // A fresh flag for each gift, so each await waits for that gift's own end before the
            // next redeem starts; this is what makes the receives run one after the other.
            final boolean[] done = new boolean[1];
            RedemptionLauncher.redeem(activity, gift, new RedemptionLauncher.Listener() {
                @Override
                public void onStarted() {
                }

                @Override
                public void onTimeout() {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onNetworkError(String message) {
                    done[0] = true;
                }

                @Override
                public void onTransactionError(TransactionState s, ClientFactory.StorageMode edyLoc) {
                    done[0] = true;
                }

                @Override
                public boolean canProceed(ClientFactory.StorageMode edyLoc) {
                    return true;
                }

                @Override
                public void onStartResult(GiftStartResultBean result) {
                    done[0] = true;
                }

                @Override
                public void onResult(ClientFactory.StorageMode edyLoc, FssGetFssResultResultBean rawResult, boolean required) {
                    done[0] = true;
                }

                @Override
                public void onComplete(ClientFactory.StorageMode edyLoc, FssGetFssResultResultBean rawResult) {
                    completed[0]++;
                    // Sums the gifts that completed: 500 + 1000 = 1500.
                    amount[0] += gift.getAmount();
                    // The success check runs inside the listener, once for each completed gift.
                    assertTrue(RedemptionLauncher.isSuccess(rawResult));
                    done[0] = true;
                }
            });
            await(() -> done[0]);
        }

        assertEquals(2, completed[0]);
        assertEquals(1500, amount[0]);
        // The starting 1000 plus both gifts: 1000 + 1500 = 2500.
        assertEquals(2500, ChipStore.get().getBalance());
        // Both gifts are gone from the server's list.
        assertTrue(giftList().isEmpty());
    }
}
