/*
 * Runs ErrorInfoApi requests through ApiAsyncTask in ways that must fail, then checks what the
 * caller's result bean holds, reusing ErrorInfoRoundTripTest's Recorder and DIRECT executor.
 * runExpectingFailure asserts that each run reached onFailure and never onSuccess before the test
 * looks at the bean. A test that needs a malformed body starts its own HttpServer in the broken
 * field, which tearDown stops along with the AppHost server. The last test makes no request and
 * feeds DucServerError.ResultFactory a bean holding only a status code, then a null bean.
 */
package net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.error.AppError;
import app.error.ContextError;
import app.payload.ServiceException;
import duc.ErrorInfoApi;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequestExecutor;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.GetErrorInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetCardInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GetErrorInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError;
import jp.belvevio.edyapp.testing.AppHost;

/**
 * How a failed exchange reaches the caller: no server, a status other than 200, a body that is not
 * JSON, and what DucServerError makes of a status other than 200 or of no reply (the service's own
 * refusal is in GatewayRoundTripTest).
 */
@RunWith(ManifestProvidersRunner.class)
public class RequestErrorPathTest {

    private Context context;
    /**
     * Set only by a test that starts its own server; otherwise it stays null, hence the check in
     * tearDown.
     */
    private HttpServer broken;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        // Started for every test, even the one that stops it again to get no listener.
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        if (broken != null) {
            broken.stop(0);
        }
    }

    /**
     * The caller passes in the result bean so it can check that the task wrote into that bean
     * rather than into a new one.
     */
    private ErrorInfoRoundTripTest.Recorder runExpectingFailure(GetErrorInfoRequestBean bean, GetErrorInfoResultBean passed) {
        ErrorInfoRoundTripTest.Recorder recorder = new ErrorInfoRoundTripTest.Recorder();
        ApiAsyncTask<GetErrorInfoRequestBean, GetErrorInfoResultBean> task = new ApiAsyncTask<>(context, bean,
                new ErrorInfoApi<GetErrorInfoRequestBean, GetErrorInfoResultBean>(), passed, recorder);
        task.executeOnExecutor(ErrorInfoRoundTripTest.DIRECT);
        AppHost.idle();
        assertNull(recorder.success);
        assertTrue(recorder.failed);
        return recorder;
    }

    @Test
    public void noServerIsANetworkErrorOnTheCallersOwnBean() {
        // Nothing listens on the bean's port now, so the connection fails before any status is
        // read.
        AppHost.stopServer();
        GetErrorInfoResultBean passed = new GetErrorInfoResultBean();

        ErrorInfoRoundTripTest.Recorder recorder = runExpectingFailure(new GetErrorInfoRequestBean(context, -105), passed);

        assertSame(passed, recorder.failure);
        assertFalse(passed.isSuccess());
        assertEquals(ApiRequestExecutor.ErrorKind.NETWORK_ERROR, passed.getCommunicateErrorKind());
    }

    @Test
    public void statusOtherThan200IsNotParsed() {
        GetErrorInfoRequestBean bean = new GetErrorInfoRequestBean(context, -105);
        // Same server, another endpoint: only the status code of the reply changes.
        bean.setUrl("http://127.0.0.1:" + 18080 + "/duc/card/get_cardinfo");
        GetErrorInfoResultBean passed = new GetErrorInfoResultBean();

        runExpectingFailure(bean, passed);

        // The replacement refuses a form body on a JSON endpoint with HTTP 400.
        assertEquals(400, passed.getHttpResponseCode());
        assertEquals(ApiRequestExecutor.ErrorKind.NOT_OK_RES_CODE, passed.getCommunicateErrorKind());
        // The body was never parsed, so result stays null.
        assertNull(passed.getResult());
    }

    @Test
    public void brokenJsonIsABodyError() throws Exception {
        broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            // Cut off right after errMsg's colon, so parsing fails even though the status is 200.
            byte[] body = "{\"result\": \"success\", \"errMsg\": ".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            // Closing the body stream through try-with-resources also ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        broken.start();
        GetErrorInfoRequestBean bean = new GetErrorInfoRequestBean(context, -105);
        bean.setUrl("http://127.0.0.1:" + broken.getAddress().getPort() + "/duc/get_error_info");
        GetErrorInfoResultBean passed = new GetErrorInfoResultBean();

        ErrorInfoRoundTripTest.Recorder recorder = runExpectingFailure(bean, passed);

        assertSame(passed, recorder.failure);
        assertEquals(200, passed.getHttpResponseCode());
        assertEquals(ApiRequestExecutor.ErrorKind.ERROR_RES_BODY, passed.getCommunicateErrorKind());
    }

    @Test
    public void httpStatusAndMissingReplyBecomeOtherErrors() {
        CardGetCardInfoResultBean bean = new CardGetCardInfoResultBean();
        // Only the status is set; the bean has no reply fields at all.
        bean.setHttpResponseCode(503);

        AppError error = DucServerError.ResultFactory.INSTANCE.createResult(context, bean);

        assertTrue(error instanceof ServiceException);
        // The HTTP status becomes the error code, and the message is the generic internal-error
        // string.
        assertEquals(Integer.valueOf(503), error.getCode());
        assertEquals(context.getString(jp.belvevio.edyapp.R.string.message_internal_error_code), error.getLocalizedMessage());
        // A null bean yields an UnexpectedContextError rather than an exception.
        assertTrue(DucServerError.ResultFactory.INSTANCE.createResult(context, null) instanceof ContextError.UnexpectedContextError);
    }
}
