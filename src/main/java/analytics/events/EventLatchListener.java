/*
 * Makes logging an event block until that same event comes back through the receiver side, or
 * until a timeout. logAnalyticsEvent installs a one-shot latch under the lock, forwards the event,
 * then waits. onEvent counts the latch down when an "_ae" event arrives while a latch is set.
 */
package analytics.events;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventReceiver;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class EventLatchListener implements AnalyticsEventReceiver, EventListener {
    public final Object lock = new Object();
    public final AnalyticsEventForwarder forwarder;
    public final TimeUnit timeUnit;
    public CountDownLatch latch;

    public EventLatchListener(AnalyticsEventForwarder forwarder, TimeUnit timeUnit) {
        this.forwarder = forwarder;
        this.timeUnit = timeUnit;
    }

    @Override
    public final void onEvent(String name, Bundle bundle) {
        // Read without the lock: logAnalyticsEvent holds it while waiting.
        CountDownLatch latch = this.latch;
        if (latch == null) {
            return;
        }
        if ("_ae".equals(name)) {
            latch.countDown();
        }
    }

    @Override
    public final void logAnalyticsEvent(Bundle event) {
        // The lock serializes callers, so only one latch is outstanding at a time and each caller
        // waits for its own event.
        synchronized (lock) {
            latch = new CountDownLatch(1);
            forwarder.logAnalyticsEvent(event);
            try {
                // Waits at most 500 of the constructor's time unit, so TimeUnit.MILLISECONDS gives
                // half a second; if the echo never comes, the call simply returns after the wait.
                latch.await(500, timeUnit);
            } catch (InterruptedException interruptedException) {
                // Keep the interrupt status for the caller.
                Thread.currentThread().interrupt();
            }
            // With the latch cleared, onEvent ignores incoming events until the next
            // logAnalyticsEvent call installs a new one.
            latch = null;
        }
    }
}
