/*
 * Checks that the analytics tracker already exists when the Application's onCreate runs, and that
 * events reach the tracker's scheduler queue. ProbeApplication captures RatTracker.getInstance()
 * in onCreate, so the first test can compare it with the later singletons, the endpoint and the
 * cookie store settings. Two tests track an event: one directly on the tracker, one through the
 * SDK's Event API once the client stops holding events back. Both poll the queue with
 * waitForQueued. The last test forces a delivery to an endpoint where nothing answers, then checks
 * that the event stays queued and that a retry is scheduled.
 */
package rat;

import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import analytics.AnalyticsBase;
import analytics.TrackerHolder;
import analytics.internal.AnalyticsClient;
import analytics.internal.EventScheduler;
import analytics.internal.PayloadDeliveryTask;
import analytics.internal.PersistentCookieStore;
import analytics.internal.RealRpCookieFetcher;
import analytics.internal.RatTracker;
import android.app.Application;
import android.os.Looper;
import androidx.test.core.app.ApplicationProvider;
import com.valvilio.tech.mobile.analytics.Event;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.annotation.Config;

/** The analytics SDK init chain: manifest provider → AnalyticsClient → analytics.properties → RatTrackerFactory. */
@RunWith(ManifestProvidersRunner.class)
@Config(application = AnalyticsInitTest.ProbeApplication.class)
public class AnalyticsInitTest {

    /** Records what EdyApplication.registerTracker() would find when Application.onCreate runs. */
    public static class ProbeApplication extends Application {
        /**
         * Set once in onCreate; null would mean no tracker existed yet when the application was
         * created.
         */
        RatTracker trackerAtOnCreate;

        @Override
        public void onCreate() {
            super.onCreate();
            // Read right after super.onCreate; Android runs content providers' onCreate before
            // Application.onCreate, so this shows what the providers built.
            trackerAtOnCreate = RatTracker.getInstance();
        }
    }

    @Test
    public void providerBuildsTheTrackerBeforeApplicationOnCreate() {
        // Robolectric creates the ProbeApplication named in @Config, so this cast holds.
        ProbeApplication app = ApplicationProvider.getApplicationContext();
        RatTracker tracker = app.trackerAtOnCreate;
        assertNotNull("RatTracker.instance must exist when Application.onCreate runs", tracker);
        // The tracker must hold the application itself as its context.
        assertSame(app, tracker.getContext());
        assertSame(tracker, RatTracker.getInstance());
        assertSame(tracker, TrackerHolder.getTracker());
        assertTrue(AnalyticsBase.getInstance() instanceof AnalyticsClient);
        // the endpoint from the manifest meta-data: this machine
        assertEquals("http://127.0.0.1:18090/", tracker.getConfig().getEndpoint());
        // The scheduler's client must use the same endpoint as the tracker's config.
        assertEquals("http://127.0.0.1:18090/", tracker.getScheduler().getClient().getEndpoint());
        assertTrue(tracker.getTrackAdvertisingId());
        assertFalse(tracker.getTrackMnoParams());
        // SetRatCookiesGlobally is absent: the provider allows the tracking cookies for all hosts
        PersistentCookieStore store =
                (PersistentCookieStore) RealRpCookieFetcher.getInstance().getCookieManager().getCookieStore();
        assertTrue(store.getAllowAllHosts());
        // The cookie store's host is the endpoint's host.
        assertEquals("127.0.0.1", store.getHost());
    }

    @Test
    public void eventPutOnTheDispatcherIsQueued() throws Exception {
        RatTracker tracker = RatTracker.getInstance();
        // The size is taken before tracking, so the final check shows growth even if earlier tests
        // left events queued.
        int before = tracker.getScheduler().getQueue().size();

        // track only reports acceptance; the record reaches the queue later on the scheduler's
        // threads, hence waitForQueued.
        assertTrue(tracker.track(new Event("_rem_visit", Collections.singletonMap("page", "top"))));

        JSONObject queued = waitForQueued(tracker, "_rem_visit");
        assertEquals(1, queued.getInt("acc"));
        assertEquals(1, queued.getInt("aid"));
        // The event's parameter map comes back under cp, so page top is read from there.
        assertEquals("top", queued.getJSONObject("cp").getString("page"));
        assertTrue(tracker.getScheduler().getQueue().size() > before);
    }

    @Test
    public void eventTrackedThroughTheSdkReachesTheQueue() throws Exception {
        AnalyticsClient client = (AnalyticsClient) AnalyticsBase.getInstance();
        RatTracker tracker = RatTracker.getInstance();
        // the App Set id lookup ends (Play services are not on this host) and the held-back events are processed
        long end = System.currentTimeMillis() + 10000;
        // The loop ends when the flag falls to false or when 10 s pass; the assertion below fails
        // in the second case.
        while (client.getInitialized().get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(client.getInitialized().get());
        // Tracked through the SDK's Event API rather than on the tracker, so this covers the SDK's
        // route to the same queue.
        new Event("_rem_visit", Collections.singletonMap("page", "charge")).track();

        JSONObject queued = waitForQueued(tracker, "_rem_visit");
        assertEquals("charge", queued.getJSONObject("cp").getString("page"));
    }

    /** Waits (up to 10 s) until the tracker's queue holds an event of [etype]; the scheduler queues on its own threads. */
    private static JSONObject waitForQueued(RatTracker tracker, String etype) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        do {
            // Each pass parses up to 100 queued payloads as JSON and returns the first whose etype
            // matches. Passes are 20 ms apart, and the method throws after 10 s.
            for (String event : tracker.getScheduler().getQueue().payload(100)) {
                JSONObject record = new JSONObject(event);
                if (etype.equals(record.optString("etype"))) return record;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError(etype + " was not queued");
    }

    @Test
    public void unsentEventsStayQueuedAndDeliveryIsRetried() throws Exception {
        EventScheduler scheduler = RatTracker.getInstance().getScheduler();
        // Queues one raw payload and blocks up to 5 seconds on the returned future, so the event
        // is queued before the task runs.
        scheduler.deliver("{\"etype\":\"_rem_launch\"}").get(5, TimeUnit.SECONDS);
        // Resets the scheduler's pending count and in-flight flag, so no earlier delivery state
        // carries into the task run below.
        scheduler.getPendingCount().set(-1);
        scheduler.getInFlight().set(false);

        // the app's delivery task posts the payload to the endpoint on this machine, where nothing answers
        new PayloadDeliveryTask(scheduler).run();

        // A failed send leaves the event queued, clears the in-flight flag and marks a retry with
        // a delay above 30 s.
        assertEquals(1, scheduler.getQueue().size());
        assertFalse(scheduler.getInFlight().get());
        assertTrue(scheduler.getRescheduled().get());
        assertTrue(scheduler.getDelay().get() > 30000L);
    }
}
