/*
 * Sends the gateway requests end to end to the local server that AppHost starts.
 * GiftRequests.showGift builds and starts a gift check itself, while the card-info and
 * charge-method tasks are built by hand with ApiTransformer and run on ErrorInfoRoundTripTest's
 * DIRECT executor. Before each test, setUp registers the phone's own card in the shared
 * ApplicationShareInfo; the server's card, found by EDY_NO and IDM, supplies gift counts, charge
 * method and auth token. Two tests start a throwaway HttpServer from replyingWith to feed
 * malformed bodies, and DucServerError.ResultFactory turns the failed beans into AppError values.
 */
package net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.edy.errors.ApplicationShareInfo;
import app.edy.request.GiftRequests;
import app.error.AppError;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequestExecutor;
import entry.AppEntry;
import felica.model.CardDetails;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CardGetDeviceCardInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.GiftShowRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftShowResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError;
import jp.belvevio.edyapp.testing.AppHost;
import server.duc.DucState;

/**
 * The gateway path the start and top page use: a request family of the app (GiftRequests, the gift
 * check) builds the duc request bean, ApiAsyncTask / ApiRequestExecutor / HttpConnection send it
 * through ApiTransformer to the server replacement, and the reply lands in the result bean the
 * callbacks receive; a refusal of the service reaches DucServerError.
 */
@RunWith(ManifestProvidersRunner.class)
public class GatewayRoundTripTest {

    /**
     * Card number and IDM of the card the server state already holds; state.findCard takes both to
     * reach it.
     */
    static final String EDY_NO = "2000000000000001";
    static final String IDM = "0123456789ABCDEF";

    private Context context;
    private DucState state;

    /**
     * Unlike ErrorInfoRoundTripTest.Recorder, the fields are volatile because showGift's callbacks
     * and the polling test thread meet here; done is written after the bean, so a reader that sees
     * done also sees the bean.
     */
    static final class Recorder implements ApiAsyncTask.ApiAsyncTaskCallbacks<GiftShowRequestBean, GiftShowResultBean> {
        volatile GiftShowRequestBean started;
        volatile GiftShowResultBean success;
        volatile GiftShowResultBean failure;
        volatile boolean done;

        @Override
        public void onStart(Context context, GiftShowRequestBean request, ApiAsyncTask<GiftShowRequestBean, GiftShowResultBean> task) {
            started = request;
        }

        @Override
        public void onSuccess(GiftShowResultBean result, Context context, GiftShowRequestBean request) {
            success = result;
            done = true;
        }

        @Override
        public void onFailure(GiftShowResultBean result, Context context, GiftShowRequestBean request) {
            failure = result;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        state = AppHost.startServer();
        // The phone's own card, as the start flow registers it (platform "Android").
        CardDetails details = new CardDetails();
        details.edyNo = EDY_NO;
        details.issuerId = IDM;
        // In these tests an entry made with true leads to header platform "Android", while the
        // unknown card, made with false, leads to "AndNFC".
        ApplicationShareInfo.getInstance().entries.put(EDY_NO, new AppEntry(details, true));
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        // ApplicationShareInfo is a single shared instance, so entries left behind would carry
        // into other test classes.
        ApplicationShareInfo.getInstance().entries.clear();
    }

    /** The task runs on the app's thread pool; its result comes back through the main looper. */
    private static Recorder await(Recorder recorder) throws InterruptedException {
        // Polls up to 200 times with 25 ms sleeps, about 5 s in all, and stops as soon as a
        // callback has set done.
        for (int i = 0; i < 200 && !recorder.done; i++) {
            Thread.sleep(25);
            // Idling the main looper lets the result posted there run its callback on this thread;
            // without it, done would never flip.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue("no reply within 5 s", recorder.done);
        return recorder;
    }

    @Test
    public void giftCheckComesBackFromTheServersState() throws Exception {
        Recorder recorder = new Recorder();
        // showGift creates and starts the task itself, so only the recorder shows when it has
        // ended.
        GiftRequests.showGift(context, recorder, EDY_NO, IDM, 10);
        await(recorder);

        assertNotNull(recorder.started);
        assertEquals(EDY_NO, recorder.started.getHeader().getEdyNo());
        assertEquals("Android", recorder.started.getHeader().getPlatform());
        GiftShowResultBean result = recorder.success;
        assertNotNull(result);
        assertEquals("OK", result.getHeader().getStatus());
        // The gifts come back in the server's order, 500 before 1000.
        assertEquals(2, result.getTotalGiftCount());
        assertEquals(500, result.getGiftList().get(0).getAmount());
        assertEquals(1000, result.getGiftList().get(1).getAmount());

        // A gift added on the service side shows in the next check.
        synchronized (state) {
            state.addGift(state.findCard(EDY_NO, IDM), 300);
        }
        // A fresh recorder is needed because done stays true on the first one, and await would
        // return at once.
        Recorder again = await(newCheck());
        assertEquals(3, again.success.getTotalGiftCount());
    }

    private Recorder newCheck() {
        Recorder recorder = new Recorder();
        GiftRequests.showGift(context, recorder, EDY_NO, IDM, 10);
        return recorder;
    }

    @Test
    public void unknownCardIsRefusedAndReachesDucServerError() throws Exception {
        String otherCard = "2000000000009999";
        CardDetails details = new CardDetails();
        details.edyNo = otherCard;
        // Registered with false, unlike the card in setUp; the server holds no card with this
        // number and IDM.
        ApplicationShareInfo.getInstance().entries.put(otherCard, new AppEntry(details, false));
        Recorder recorder = new Recorder();

        GiftRequests.showGift(context, recorder, otherCard, "FFFFFFFFFFFFFFFF", 10);
        await(recorder);

        assertNull(recorder.success);
        GiftShowResultBean result = recorder.failure;
        assertEquals("AndNFC", recorder.started.getHeader().getPlatform());
        // The refusal comes as HTTP 200 with status NG in the header, so it is filed as a body
        // error rather than a bad status code.
        assertEquals(200, result.getHttpResponseCode());
        assertEquals("NG", result.getHeader().getStatus());
        assertEquals(ApiRequestExecutor.ErrorKind.ERROR_RES_BODY, result.getCommunicateErrorKind());
        // The factory builds a DucServerError whose code string and business cause come from the
        // error information in the reply.
        AppError error = DucServerError.ResultFactory.INSTANCE.createResult(context, result);
        assertTrue(error instanceof DucServerError);
        assertEquals("10100012001", error.getCodeStr());
        assertTrue(error.getCause() instanceof DucServerError.BusinessErrorCause);
        assertFalse(error.getLocalizedMessage().isEmpty());
    }

    @Test
    public void cardInfoOfTheTopPageListsTheDevicesCards() throws Exception {
        // Changes the seeded card directly; the reply's charge settings are then expected to be
        // BANK_CHARGE.
        state.findCard(EDY_NO, IDM).chargeMethod = "3";
        AtomicReference<CardGetDeviceCardInfoResultBean> reply = new AtomicReference<>();
        // Only onSuccess records anything, so a failure leaves reply empty and the assertNotNull
        // below fails.
        ApiAsyncTask<CardGetDeviceCardInfoRequestBean, CardGetDeviceCardInfoResultBean> task = new ApiAsyncTask<>(context,
                new CardGetDeviceCardInfoRequestBean(context, IDM, EDY_NO, "id-token"),
                new ApiTransformer<CardGetDeviceCardInfoRequestBean, CardGetDeviceCardInfoResultBean>(),
                new CardGetDeviceCardInfoResultBean(),
                new ApiAsyncTask.ApiAsyncTaskCallbacks<CardGetDeviceCardInfoRequestBean, CardGetDeviceCardInfoResultBean>() {
                    @Override
                    public void onStart(Context c, CardGetDeviceCardInfoRequestBean r,
                                        ApiAsyncTask<CardGetDeviceCardInfoRequestBean, CardGetDeviceCardInfoResultBean> t) {
                    }

                    @Override
                    public void onSuccess(CardGetDeviceCardInfoResultBean result, Context c, CardGetDeviceCardInfoRequestBean r) {
                        reply.set(result);
                    }

                    @Override
                    public void onFailure(CardGetDeviceCardInfoResultBean result, Context c, CardGetDeviceCardInfoRequestBean r) {
                    }
                });
        task.executeOnExecutor(ErrorInfoRoundTripTest.DIRECT);
        // The exchange finished inside executeOnExecutor; idling delivers the callback.
        AppHost.idle();

        CardGetDeviceCardInfoResultBean result = reply.get();
        assertNotNull(result);
        // With only the phone's own card registered, the device type is OSAIFU_ONLY and the NFC
        // card list comes back empty.
        assertEquals(ApplicationShareInfo.ServiceMode.OSAIFU_ONLY, result.getDeviceType());
        CardGetDeviceCardInfoResultBean.OsaifuketaiInfo card = result.getOsaifuketaiInfoList().get(EDY_NO);
        assertEquals(CardGetDeviceCardInfoResultBean.EdyNoType.MOBILE, card.getEdyNoType());
        // The same two seeded gifts that the gift check counts.
        assertEquals(2, card.getGiftCnt());
        assertEquals(payment.model.ChargeSetting.BANK_CHARGE, card.getChargeSettings().getType());
        assertTrue(result.getNfcCardInfoList().isEmpty());
    }

    @Test
    public void brokenGatewayReplyIsABodyErrorOnTheCallersBean() throws Exception {
        // The body stops mid-object, so parsing fails although the status is 200.
        com.sun.net.httpserver.HttpServer broken = replyingWith("{\"header\": {\"stat\": \"OK\"");
        try {
            GiftShowRequestBean bean = new GiftShowRequestBean(context, IDM, EDY_NO, 0, 0, 10);
            // Points the bean at the throwaway server in place of the URL its constructor set.
            bean.setUrl("http://127.0.0.1:" + broken.getAddress().getPort() + "/duc/gift/show");
            GiftShowResultBean passed = new GiftShowResultBean();
            Recorder recorder = new Recorder();
            ApiAsyncTask<GiftShowRequestBean, GiftShowResultBean> task = new ApiAsyncTask<>(context, bean,
                    new ApiTransformer<GiftShowRequestBean, GiftShowResultBean>(), passed, recorder);
            task.executeOnExecutor(ErrorInfoRoundTripTest.DIRECT);
            AppHost.idle();

            // Identity check: the failure callback gets the very bean passed to the task, not a
            // new one.
            assertTrue(recorder.failure == passed);
            assertEquals(ApiRequestExecutor.ErrorKind.ERROR_RES_BODY, passed.getCommunicateErrorKind());
            // No error information came: DucServerError carries no code and an unknown cause.
            AppError error = DucServerError.ResultFactory.INSTANCE.createResult(context, passed);
            assertNull(error.getCodeStr());
            assertTrue(error.getCause() instanceof DucServerError.UnknownErrorCause);
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            broken.stop(0);
        }
    }

    @Test
    public void replyWithOnlyErrorInformationIsABodyError() throws Exception {
        // Valid JSON with an error block but no header, which still counts as a body error.
        com.sun.net.httpserver.HttpServer broken = replyingWith(
                "{\"error_information\": {\"error_type\": \"SYSTEM\", \"error_code\": \"10100012001\"}}");
        try {
            GiftShowRequestBean bean = new GiftShowRequestBean(context, IDM, EDY_NO, 0, 0, 10);
            bean.setUrl("http://127.0.0.1:" + broken.getAddress().getPort() + "/duc/gift/show");
            Recorder recorder = new Recorder();
            ApiAsyncTask<GiftShowRequestBean, GiftShowResultBean> task = new ApiAsyncTask<>(context, bean,
                    new ApiTransformer<GiftShowRequestBean, GiftShowResultBean>(), new GiftShowResultBean(), recorder);
            task.executeOnExecutor(ErrorInfoRoundTripTest.DIRECT);
            AppHost.idle();

            assertNull(recorder.success);
            assertEquals(ApiRequestExecutor.ErrorKind.ERROR_RES_BODY, recorder.failure.getCommunicateErrorKind());
            // Even on failure, the error code from the body is read into the bean.
            assertEquals("10100012001", recorder.failure.getErrorInfo().getErrorCode());
        } finally {
            broken.stop(0);
        }
    }

    /** A started local server that answers every request with status 200 and this body. */
    private static com.sun.net.httpserver.HttpServer replyingWith(String text) throws java.io.IOException {
        // Port 0 lets the system pick a free port, read back through getAddress; backlog 0 takes
        // the system default.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            // The declared length is the byte count of the UTF-8 body, not the character count of
            // the text.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Started before it is returned, so a caller can send requests at once.
        server.start();
        return server;
    }

    @Test
    public void chargeMethodLookupReportsTheRegisteredMethod() throws Exception {
        AtomicReference<ChargeGetChargeMethodResultBean> reply = new AtomicReference<>();
        // The two literal strings are passed as they are; the checks below look only at charge
        // method, card digits and auth token.
        ApiAsyncTask<ChargeGetChargeMethodRequestBean, ChargeGetChargeMethodResultBean> task = new ApiAsyncTask<>(context,
                new ChargeGetChargeMethodRequestBean(context, IDM, EDY_NO, payment.model.ChargeSetting.ALL_CHARGE_INFO, "id-token", "ra"),
                new ApiTransformer<ChargeGetChargeMethodRequestBean, ChargeGetChargeMethodResultBean>(),
                new ChargeGetChargeMethodResultBean(),
                new ApiAsyncTask.ApiAsyncTaskCallbacks<ChargeGetChargeMethodRequestBean, ChargeGetChargeMethodResultBean>() {
                    @Override
                    public void onStart(Context c, ChargeGetChargeMethodRequestBean r,
                                        ApiAsyncTask<ChargeGetChargeMethodRequestBean, ChargeGetChargeMethodResultBean> t) {
                    }

                    @Override
                    public void onSuccess(ChargeGetChargeMethodResultBean result, Context c, ChargeGetChargeMethodRequestBean r) {
                        reply.set(result);
                    }

                    @Override
                    public void onFailure(ChargeGetChargeMethodResultBean result, Context c, ChargeGetChargeMethodRequestBean r) {
                    }
                });
        task.executeOnExecutor(ErrorInfoRoundTripTest.DIRECT);
        AppHost.idle();

        ChargeGetChargeMethodResultBean result = reply.get();
        assertNotNull(result);
        // The seeded card charges from the member's card (code 2), with the card the member chose.
        assertEquals(payment.model.ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE, result.getChargeMethodType());
        assertEquals("1234", result.getUucCardChargeInfo().getCardLast4Digit());
        // The token must equal the one the server currently holds for this card.
        assertEquals(state.findCard(EDY_NO, IDM).authToken, result.getAuthToken());
    }
}
