package jp.belvevio.edyapp.android.aspect.tracking;

import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.appevents.CustomEvent;

import app.crash.ErrorReporter;
import messaging.AnalyticsSdk;

/**
 * Screen event tracking aspect: screens hand the join points of their onCreate / onBackPressed here (logged to the
 * error reporter's breadcrumbs), and app events for In-App Messaging ({@link #logEvent}). Written for the project
 * (the first commit only imports it, under several package spellings that point here).
 */
public final class EventTracker {

    /** The aspect instance. */
    public static final EventTracker instance = new EventTracker();

    private EventTracker() {
    }

    /** @return the aspect instance */
    public static EventTracker getInstance() {
        return instance;
    }

    /** @return the aspect instance */
    public static EventTracker aspectOf() {
        return instance;
    }

    /** A screen's onCreate ran. */
    public void trackOnCreate(Object joinPoint) {
        ErrorReporter.getInstance().logJoinPoint("onCreate", joinPoint);
    }

    /** Same as {@link #trackOnCreate}. */
    public void beforeOnCreate(Object joinPoint) {
        trackOnCreate(joinPoint);
    }

    /** Same as {@link #trackOnCreate}. */
    public void logExecution(Object joinPoint) {
        trackOnCreate(joinPoint);
    }

    /** Same as {@link #trackOnCreate}. */
    public void track(Object joinPoint) {
        trackOnCreate(joinPoint);
    }

    /** Same as {@link #trackOnCreate}. */
    public void trackEvent(Object joinPoint) {
        trackOnCreate(joinPoint);
    }

    /** The back key was pressed on a screen. */
    public void trackOnBackPressed(Object joinPoint) {
        ErrorReporter.getInstance().logJoinPoint("onBackPressed", joinPoint);
    }

    /** Logs an app event for In-App Messaging. */
    public void logEvent(CustomEvent event) {
        AnalyticsSdk.instance.logEvent(event);
    }
}
