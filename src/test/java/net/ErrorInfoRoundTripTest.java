/*
 * Drives a GetErrorInfoRequestBean through ApiAsyncTask and ErrorInfoApi against the local server
 * that AppHost starts, and checks what the Recorder callbacks receive. Before each test, setUp
 * seeds the server's DucState with an entry for -105, so every reply comes from errorInfos;
 * tearDown stops the server again. RequestErrorPathTest and GatewayRoundTripTest reuse the DIRECT
 * executor and the Recorder to run their own tasks the same way. The last test shows that
 * RequestLoader.loadInBackground fills the same result bean with no callbacks involved.
 */
package net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

import java.util.concurrent.Executor;

import duc.ErrorInfoApi;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequestExecutor;
import edy.net.request.RequestLoader;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.GetErrorInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GetErrorInfoResultBean;
import jp.belvevio.edyapp.testing.AppHost;
import server.duc.DucState;

/**
 * A real request bean (エラー情報取得, the auto-charge runner's lookup of an error number) sent by the
 * app's own ApiAsyncTask / ApiRequestExecutor / HttpConnection to the server replacement, and its
 * reply read back into the result bean the callbacks receive.
 */
@RunWith(ManifestProvidersRunner.class)
public class ErrorInfoRoundTripTest {

    /** Runs doInBackground on the calling thread; onPostExecute still goes through the main looper. */
    static final Executor DIRECT = Runnable::run;

    private Context context;
    /**
     * Server-side tables returned by AppHost.startServer; a test edits errorInfos here to change
     * what the next request gets back.
     */
    private DucState state;

    /** What the task handed to the caller. */
    static final class Recorder implements ApiAsyncTask.ApiAsyncTaskCallbacks<GetErrorInfoRequestBean, GetErrorInfoResultBean> {
        /**
         * Each field stays null or false until its callback runs, so a test can tell which path
         * the task took; failed is kept apart from failure so that a failure is still seen if the
         * bean handed over is null.
         */
        GetErrorInfoRequestBean started;
        GetErrorInfoResultBean success;
        GetErrorInfoResultBean failure;
        boolean failed;

        @Override
        public void onStart(Context context, GetErrorInfoRequestBean request, ApiAsyncTask<GetErrorInfoRequestBean, GetErrorInfoResultBean> task) {
            started = request;
        }

        @Override
        public void onSuccess(GetErrorInfoResultBean result, Context context, GetErrorInfoRequestBean request) {
            success = result;
        }

        @Override
        public void onFailure(GetErrorInfoResultBean result, Context context, GetErrorInfoRequestBean request) {
            failed = true;
            failure = result;
        }
    }

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        state = AppHost.startServer();
        // Handling type and message for error number -105; both tests that send -105 read these
        // two strings back unchanged.
        state.errorInfos.put(-105, new String[]{"2", "オートチャージを一時停止しました"});
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    static Recorder run(Context context, GetErrorInfoRequestBean bean) {
        Recorder recorder = new Recorder();
        // Typed as the app's request families hold it (a raw task would hand doInBackground an Object[]).
        ApiAsyncTask<GetErrorInfoRequestBean, GetErrorInfoResultBean> task = new ApiAsyncTask<>(context, bean,
                new ErrorInfoApi<GetErrorInfoRequestBean, GetErrorInfoResultBean>(), new GetErrorInfoResultBean(), recorder);
        // With DIRECT, doInBackground runs inside this call, so the HTTP exchange is already
        // finished when executeOnExecutor returns.
        task.executeOnExecutor(DIRECT);
        // Drains the main looper so the posted result reaches onSuccess or onFailure before the
        // recorder is returned; without it, every field would still be empty.
        AppHost.idle();
        return recorder;
    }

    @Test
    public void errorNumberKnownToTheServiceComesBackAsResultBean() {
        GetErrorInfoRequestBean bean = new GetErrorInfoRequestBean(context, -105);
        // The bean's URL already points at the local server on port 18080, so the exchange stays
        // on this machine.
        assertTrue(bean.getUrl().startsWith("http://127.0.0.1:18080/"));

        Recorder recorder = run(context, bean);

        // onStart gets the very bean that was passed in, not a copy.
        assertSame(bean, recorder.started);
        assertFalse(recorder.failed);
        GetErrorInfoResultBean result = recorder.success;
        assertNotNull(result);
        assertEquals("success", result.getResult());
        assertEquals(200, result.getHttpResponseCode());
        assertEquals("2", result.getHandlingType());
        assertEquals("オートチャージを一時停止しました", result.getErrMsg());
    }

    @Test
    public void serverStateDecidesTheReply() {
        state.errorInfos.put(-120, new String[]{"4", "明日もう一度チャージします"});

        assertEquals("4", run(context, new GetErrorInfoRequestBean(context, -120)).success.getHandlingType());
        // Removing the entry changes the next reply without restarting the server, which shows the
        // reply is built per request from the current state.
        state.errorInfos.remove(-120);
        Recorder gone = run(context, new GetErrorInfoRequestBean(context, -120));

        // "nodata" is not "success": the spec marks the body as the error, the callbacks get onFailure.
        assertNull(gone.success);
        assertTrue(gone.failed);
        assertEquals("nodata", gone.failure.getResult());
        // ERROR_RES_BODY means the exchange itself went through but the body's result was not
        // success.
        assertEquals(ApiRequestExecutor.ErrorKind.ERROR_RES_BODY, gone.failure.getCommunicateErrorKind());
    }

    @Test
    public void requestLoaderRunsTheSameExchange() {
        // RequestLoader takes an activity; setup() takes this one through its lifecycle to a
        // resumed state first.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RequestLoader<GetErrorInfoRequestBean, GetErrorInfoResultBean> loader = new RequestLoader<>(activity,
                new GetErrorInfoRequestBean(activity, -105),
                new ErrorInfoApi<GetErrorInfoRequestBean, GetErrorInfoResultBean>(), new GetErrorInfoResultBean());

        // Called directly on the test thread, so it returns the filled result bean at once.
        GetErrorInfoResultBean result = loader.loadInBackground();

        assertTrue(result.isSuccess());
        assertEquals("オートチャージを一時停止しました", result.getErrMsg());
    }
}
