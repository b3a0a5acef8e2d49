/*
 * Runs the issue's server and chip steps directly against the stub server, without any screen.
 * startIssue sends the issue start request and returns the reply from either callback. prepare and
 * issue start the downloader and uploader sessions with the URLs and session id from that reply,
 * then poll until a callback reports success or failure. The steps must run in that order, because
 * the start reply supplies the session id and both FSS URLs. setUp starts a fresh server for each
 * test, each test sets up its chip with AppHost.chip, and lockChip changes the chip's state
 * mid-test.
 */
package issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.felicanetworks.mfc.ChipStore;
import com.felicanetworks.mfc.FSC;
import com.felicanetworks.mfc.Felica;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.auth.AuthListener;
import app.fss.FnAuthListener;
import app.util.ClientFactory;
import app.util.TransactionState;
import edy.net.request.ApiAsyncTask;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.IssueStartEdyIssueRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.IssueStartEdyIssueResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.testing.AppHost;
import server.duc.DucState;

/**
 * The issue on the chip side, as IssueFlow runs it once the wait screen has read the chip: the issue
 * start request (IssueStartEdyIssueRequestBean, the chip's IDm as container_issue_info), the
 * preparation session (ClientFactory.createDownloader) and the issue session
 * (ClientFactory.createUploader) whose FSS result carries the new card number. The unissued chip
 * ends issued with that number; a chip that already holds a card is refused; a locked chip fails
 * the write and leaves the session to a retry.
 */
@RunWith(ManifestProvidersRunner.class)
public class IssueServiceTest {

    /**
     * IDm of a chip the server does not know yet, so its issue start succeeds.
     */
    static final String NEW_IDM = "0123456789ABCD01";
    /**
     * IDm the stub server already holds a card for; aChipThatAlreadyHoldsACardIsRefused relies on
     * that.
     */
    static final String KNOWN_IDM = "0123456789ABCDEF";
    /**
     * Runs each task on the calling thread, so executeOnExecutor does the request's work before
     * returning.
     */
    static final Executor DIRECT = Runnable::run;

    private Context context;
    private DucState state;

    /**
     * A new server state for each test, so cards issued in one test are not seen by another.
     */
    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        state = AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    private IssueStartEdyIssueResultBean startIssue(String idm) {
        // Set by whichever callback runs; the caller tells success from failure by isSuccess().
        AtomicReference<IssueStartEdyIssueResultBean> reply = new AtomicReference<>();
        // The chip's IDm is passed as the last argument; the other arguments are left null, false
        // or zero.
        IssueStartEdyIssueRequestBean request = new IssueStartEdyIssueRequestBean(context, null, null, false, 0, "01", idm);
        new ApiAsyncTask<IssueStartEdyIssueRequestBean, IssueStartEdyIssueResultBean>(context, request,
                new ApiTransformer<>(), new IssueStartEdyIssueResultBean(),
                new ApiAsyncTask.ApiAsyncTaskCallbacks<IssueStartEdyIssueRequestBean, IssueStartEdyIssueResultBean>() {
                    @Override
                    public void onStart(Context c, IssueStartEdyIssueRequestBean r,
                                        ApiAsyncTask<IssueStartEdyIssueRequestBean, IssueStartEdyIssueResultBean> t) {
                    }

                    @Override
                    public void onSuccess(IssueStartEdyIssueResultBean r, Context c, IssueStartEdyIssueRequestBean p) {
                        reply.set(r);
                    }

                    @Override
                    public void onFailure(IssueStartEdyIssueResultBean r, Context c, IssueStartEdyIssueRequestBean p) {
                        reply.set(r);
                    }
                }).executeOnExecutor(DIRECT);
        // Runs the callbacks posted to the main looper, which is where reply gets set.
        AppHost.idle();
        assertNotNull("no reply", reply.get());
        return reply.get();
    }

    private static void await(AtomicReference<?> done, AtomicReference<String> failure) throws InterruptedException {
        // At most 400 turns of 25 ms sleep, about 10 seconds in all. The loop stops early once
        // either reference is set, and each turn runs main-looper work due within 10 ms and idles,
        // so session callbacks can arrive.
        for (int i = 0; i < 400 && done.get() == null && failure.get() == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            AppHost.idle();
        }
    }

    /** The preparation session, as IssueStartCallback starts it. */
    private void prepare(String url, String sessionId) throws InterruptedException {
        // done is set only by onFscSucceeded; each failure callback writes a label naming itself,
        // so a failed assert shows which one fired.
        AtomicReference<Boolean> done = new AtomicReference<>();
        AtomicReference<String> failure = new AtomicReference<>();
        FnAuthListener listener = new FnAuthListener() {
            @Override public void onCanceled() { failure.set("cancelled"); }
            @Override public void onFelicaFailed(TransactionState s) { failure.set("felica " + s); }
            @Override public void onFscStartFailed(TransactionState s) { failure.set("start " + s); }
            @Override public void onFscFailed(int status) { failure.set("fsc " + status); }
            @Override public void onFscSucceeded() { done.set(true); }
            @Override public void onFscStarted() { }
            @Override public void onFssResultReceived(FssGetFssResultResultBean r) { }
        };
        // start() returning false would mean the session never began, and the poll could then only
        // time out.
        assertTrue(ClientFactory.createDownloader(context, url, listener, null, null, sessionId,
                ClientFactory.ServerType.EDYSERVER).start());
        await(done, failure);
        // Checked before done, so that a failure label shows in the report instead of a bare null.
        assertNull(failure.get());
        assertEquals(Boolean.TRUE, done.get());
    }

    /** The issue session, as IssueFlow.startFnAuth starts it; returns the FSS result or the failure. */
    private String issue(String url, String sessionId, AtomicReference<FssGetFssResultResultBean> result)
            throws InterruptedException {
        // Stays null unless a failure callback runs; the method returns it, so null means the
        // issue went through.
        AtomicReference<String> failure = new AtomicReference<>();
        AuthListener listener = new AuthListener() {
            @Override public boolean canStart() { return true; }
            @Override public void onCanceled() { failure.set("cancelled"); }
            @Override public void onActivateFailed(TransactionState s) { failure.set("activate " + s); }
            @Override public void onStartFailed(TransactionState s) { failure.set("start " + s); }
            @Override public void onFscFinished() { }
            @Override public void onFscStarted() { }
            @Override public void onFssResultSuccess(FssGetFssResultResultBean r) { result.set(r); }
            // A result delivered here counts as a failure whatever the finished flag says; only
            // onFssResultSuccess fills result.
            @Override public void onFssResult(FssGetFssResultResultBean r, boolean finished) {
                failure.set("fss result " + finished);
            }
        };
        assertTrue(ClientFactory.createUploader(context, url, listener, null, null, sessionId).start());
        // Waits on result rather than on onFscFinished, because the card number arrives with the
        // result.
        await(result, failure);
        return failure.get();
    }

    @Test
    public void theUnissuedChipEndsIssuedWithTheNewCardNumber() throws Exception {
        // An unissued chip with the new IDm and a balance of 0.
        AppHost.chip("unissued", null, NEW_IDM, 0);
        assertFalse(ChipStore.get().isIssued());

        IssueStartEdyIssueResultBean started = startIssue(NEW_IDM);
        assertTrue(started.isSuccess());
        assertNotNull(started.getSessionId());
        // no gift server step on a plain issue: IssueFlow goes straight to the issue session
        assertNull(started.getFnUrl().getStartUrl());

        // The preparation uses its own URL but the same session id as the issue session.
        prepare(started.getFssUrlPrepareIssue(), started.getSessionId());
        assertFalse("the preparation writes nothing", ChipStore.get().isIssued());

        AtomicReference<FssGetFssResultResultBean> result = new AtomicReference<>();
        assertNull(issue(started.getFssUrlIssue(), started.getSessionId(), result));

        // The number written to the chip comes from the FSS result; it must be 16 characters long
        // and match the chip.
        String edyNo = result.get().getEdyNo();
        assertEquals(16, edyNo.length());
        assertTrue(ChipStore.get().isIssued());
        assertEquals(edyNo, ChipStore.get().getEdyNo());
        // A newly issued card starts with a balance of 0.
        assertEquals(0L, ChipStore.get().getBalance());
        // the service knows the new card by its number and the chip's IDm
        assertNotNull(state.findCard(edyNo, NEW_IDM));
    }

    @Test
    public void theIssueSessionWritesOnce() throws Exception {
        AppHost.chip("unissued", null, NEW_IDM, 0);
        IssueStartEdyIssueResultBean started = startIssue(NEW_IDM);
        AtomicReference<FssGetFssResultResultBean> first = new AtomicReference<>();
        // The first run of the session writes the card.
        assertNull(issue(started.getFssUrlIssue(), started.getSessionId(), first));
        String edyNo = ChipStore.get().getEdyNo();

        // run again (a retry of the wait screen): the chip keeps its number, the result is the same card
        AtomicReference<FssGetFssResultResultBean> again = new AtomicReference<>();
        // Same URL and session id again; the helper still returns null, so the rerun reports
        // success.
        assertNull(issue(started.getFssUrlIssue(), started.getSessionId(), again));

        assertEquals(edyNo, ChipStore.get().getEdyNo());
        assertEquals(edyNo, again.get().getEdyNo());
        // and a new issue on the chip that now holds a card is refused
        assertFalse(startIssue(NEW_IDM).isSuccess());
    }

    @Test
    public void aChipThatAlreadyHoldsACardIsRefused() {
        // No chip is set up here; the refusal comes from the server knowing this IDm alone.
        IssueStartEdyIssueResultBean started = startIssue(KNOWN_IDM);

        assertFalse(started.isSuccess());
        // The error type is BUSINESS and no session id is given, so no session could follow.
        assertEquals("BUSINESS", started.getErrorInfo().getDucErrorType().name());
        assertNull(started.getSessionId());
    }

    /** The phone's lock is put on: the chip as it is, its services bound anew (as AppHost binds them). */
    private static void lockChip() {
        // The property is set before ChipStore.reload so that the reload reads the locked state.
        // The two bindings then hand later binds of Felica and FSC newly set-up services.
        System.setProperty("felica.chip.state", "locked");
        ChipStore.reload();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setClass(app, Felica.class),
                new ComponentName(app, Felica.class), Robolectric.setupService(Felica.class).onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setClass(app, FSC.class),
                new ComponentName(app, FSC.class), Robolectric.setupService(FSC.class).onBind(null));
    }

    @Test
    public void aLockedChipFailsTheIssueAndTheSameSessionIssuesOnceUnlocked() throws Exception {
        AppHost.chip("unissued", null, NEW_IDM, 0);
        // The session starts while the chip is unlocked, so only the chip write meets the lock.
        IssueStartEdyIssueResultBean started = startIssue(NEW_IDM);
        lockChip();

        AtomicReference<FssGetFssResultResultBean> locked = new AtomicReference<>();
        // A non-null label means a failure callback ran; the chip stays unissued.
        assertNotNull("the locked chip fails the session", issue(started.getFssUrlIssue(), started.getSessionId(), locked));
        assertFalse(ChipStore.get().isIssued());

        // The chip is set up again with AppHost.chip before retrying with the same session id and
        // URL.
        AppHost.chip("unissued", null, NEW_IDM, 0);
        AtomicReference<FssGetFssResultResultBean> retried = new AtomicReference<>();
        assertNull(issue(started.getFssUrlIssue(), started.getSessionId(), retried));
        assertTrue(ChipStore.get().isIssued());
        // The retried session's card number is the one now on the chip.
        assertEquals(retried.get().getEdyNo(), ChipStore.get().getEdyNo());
    }
}
