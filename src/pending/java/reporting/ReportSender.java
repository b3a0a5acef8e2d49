/*
 * Sends a list of Event2 reports on a SendTask and retries the failed events after pauses from
 * BACKOFF_SECONDS. This continues until every event is accepted or the callback check at the top
 * of a round returns true. Each event is wrapped with the app id and build version, then either
 * dispatched or, depending on collectionMode and the event type, accepted directly. Accepted
 * events are removed, and the task clears sendThread when it ends.
 */
package reporting;

import com.google.firebase.crashlytics.internal.common.S_2;
import com.google.firebase.crashlytics.internal.common.v_2;

import app.report.Event2;
import app.report.TextLayoutBinding;
import dispatch.Dispatcher;
import dispatch.TypeDispatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class ReportSender {
    /**
     * These are pauses in seconds before each retry, with the index capped at the last entry.
     * Round 0 waits 10 s, round 1 waits 20 s, and round 7 waits 300 s.
     */
    public static final short[] BACKOFF_SECONDS = {10, 20, 30, 60, 120, 300};
    public final Marker callback;
    public final S_2 collectionMode;
    public final Dispatcher eventHandler;
    public Thread sendThread;
    public final SettingsWrapper settingsWrapper;
    public final String appId;
    public final String buildVersion;

    public final class SendTask extends com.google.firebase.crashlytics.internal.common.d_2 {
        public final List<Event2> events;
        public final boolean forceSend;
        public final float delaySeconds;

        public SendTask(List<Event2> events, boolean forceSend, float delaySeconds) {
            this.events = events;
            this.forceSend = forceSend;
            this.delaySeconds = delaySeconds;
        }

        @Override
        public final void a() {
            try {
                sendWithBackoff(this.events, this.forceSend);
            } catch (Exception e) {
                // Send failures are ignored; the thread slot is released below.
            }

            // This line is reached after a normal return or a caught Exception, so the slot is
            // freed in both cases.
            ReportSender.this.sendThread = null;
        }

        public final void sendWithBackoff(List<Event2> eventList, boolean forceSend) {
            // An optional start delay: 1.5 seconds becomes a 1,500 ms sleep, and zero or less
            // skips the sleep.
            float f = this.delaySeconds;
            if (f > 0) {
                try {
                    Thread.sleep((long) (f * 1000.0f));
                } catch (InterruptedException e) {
                    // This restores the interrupt flag and abandons the whole send, leaving the
                    // events unsent.
                    Thread.currentThread().interrupt();
                    return;
                }
            }

            Marker callback = ReportSender.this.callback;

            if (((v_2.k_2) callback).this$0.h()) {
                return;
            }

            int retryAttempt = 0;
            List<Event2> remainingEvents;
            // An empty list skips the loop. Otherwise each round resends only the events that
            // failed in the previous round.
            while (eventList.size() > 0) {
                if (((v_2.k_2) callback).this$0.h()) {
                    return;
                }

                eventList.size();
                remainingEvents = new ArrayList<>();
                Iterator<Event2> iterator = eventList.iterator();

                while (iterator.hasNext()) {
                    Event2 eventi = iterator.next();
                    if (!ReportSender.this.sendEvent(eventi, forceSend)) {
                        remainingEvents.add(eventi);
                    }
                }

                eventList = remainingEvents;
                if (remainingEvents.size() > 0) {
                    short[] backoff = ReportSender.BACKOFF_SECONDS;
                    int nextAttempt = retryAttempt + 1;
                    // For example, retryAttempt 2 reads BACKOFF_SECONDS[2] = 30, which gives
                    // 30,000 ms.
                    long sleepMillis = (long) backoff[Math.min(retryAttempt, backoff.length - 1)] * 1000L;

                    try {
                        Thread.sleep(sleepMillis);
                        // The attempt count rises only after a full pause; an interrupt ends the
                        // task instead.
                        retryAttempt = nextAttempt;
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }

        }
    }

    public interface Listener {

    }

    public interface Provider {

    }

    public interface Marker {

    }

    public ReportSender(String appId, String buildVersion, S_2 collectionMode, SettingsWrapper settingsWrapper, TypeDispatcher eventHandler, v_2.k_2 sessionController) {
        this.eventHandler = eventHandler;
        this.appId = appId;
        this.buildVersion = buildVersion;
        this.collectionMode = collectionMode;
        this.settingsWrapper = settingsWrapper;
        this.callback = sessionController;
    }

    public final boolean sendEvent(Event2 event, boolean forceSend) {
        boolean result = false;
        try {
            String appId = this.appId;
            String buildVersion = this.buildVersion;
            Event2 event2 = event;

            TextLayoutBinding session = new TextLayoutBinding(appId, buildVersion, event2);
            S_2 mode = this.collectionMode;
            // Dispatch is skipped when the mode is ALL, or when it is JAVA_ONLY with a JAVA event.
            // Every other combination must be accepted by the dispatcher before the event is
            // removed.
            if (mode != S_2.ALL && (mode != S_2.JAVA_ONLY || event2.getType() != Event2.EventType.JAVA)) {
                boolean handled = this.eventHandler.dispatch(session, forceSend);
                event2.getId();
                if (!handled) {
                    // A false result keeps the event in the list for the next retry round.
                    return false;
                }
            }

            this.settingsWrapper.getClass();
            event2.remove();
            result = true;
        } catch (Exception e) {
            Objects.toString(event);
        }

        return result;
    }
}
