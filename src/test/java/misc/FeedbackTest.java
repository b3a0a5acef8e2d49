/*
 * Sends a feedback request straight through ApiAsyncTask to the server started by AppHost, waits
 * for a callback, and checks the status code and what the server kept. It then opens the complete
 * screen and checks that its to-top button starts TopPage and finishes the screen. The server
 * keeps each feedback as a string array, with the member token at index 0 and the message at index
 * 3.
 */
package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import androidx.test.core.app.ApplicationProvider;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.shadows.ShadowLooper;

import app.edy.api.EdyRequestHandler;
import app.edy.api.StatusResponse;
import app.edy.feedback.FeedbackRequest;
import edy.net.request.ApiAsyncTask;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.feedback.UserFeedbackComplete;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import server.duc.DucState;

/**
 * Feedback (its request and result screen; the input screen UserFeedbackInput is not in the build yet): the
 * feedback request the input screen sends reaches the server replacement, which keeps it; the complete screen
 * then leads to the top page.
 */
@RunWith(ManifestProvidersRunner.class)
public class FeedbackTest {

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void feedbackReachesServerAndCompleteLeadsToTop() throws Exception {
        DucState server = AppHost.startServer();
        Context context = ApplicationProvider.getApplicationContext();
        // Of these arguments, only the member token and the message are checked against the
        // server's copy below.
        FeedbackRequest request = new FeedbackRequest(context, "member-token", "1.0", "osaifu", "5", "charge", "使いやすいです");
        // A one-element array lets the anonymous callbacks, which can only capture effectively
        // final locals, hand the response back to the test.
        final StatusResponse[] answered = new StatusResponse[1];
        // the input screen's SubmitCallback opens the complete screen on success
        new ApiAsyncTask<FeedbackRequest, StatusResponse>(context, request, new EdyRequestHandler(), new StatusResponse(),
                new ApiAsyncTask.ApiAsyncTaskCallbacks<FeedbackRequest, StatusResponse>() {
                    @Override public void onStart(Context c, FeedbackRequest r, ApiAsyncTask<FeedbackRequest, StatusResponse> t) { }
                    @Override public void onSuccess(StatusResponse result, Context c, FeedbackRequest r) { answered[0] = result; }
                    // Failure also stores the result so that the wait loop ends either way; the
                    // status-code check then tells success from failure.
                    @Override public void onFailure(StatusResponse result, Context c, FeedbackRequest r) { answered[0] = result; }
                }).execute();
        // Waits up to 10 seconds, running main-looper tasks due within 50 ms each round so that
        // posted callbacks can run; if time runs out, answered[0] stays null and the next line
        // throws instead of failing an assertion.
        long end = System.currentTimeMillis() + 10000;
        while (answered[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }

        assertEquals(1000, answered[0].getStatusCode());
        assertEquals(1, server.feedback.size());
        assertEquals("member-token", server.feedback.get(0)[0]);
        assertEquals("使いやすいです", server.feedback.get(0)[3]);

        Activity complete = AppHost.settle(new Intent(context, UserFeedbackComplete.class));
        Thread.sleep(600); // the app-wide double-tap guard
        AppHost.tap(((Button) complete.findViewById(R.id.to_top_btn)));
        Intent next = shadowOf(complete).getNextStartedActivity();
        assertEquals(TopPage.class.getName(), next.getComponent().getClassName());
        assertTrue(complete.isFinishing());
    }
}
