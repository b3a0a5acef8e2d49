package tracking

/**
 * A session tracker registered with the analytics dispatcher (see analytics.internal.RatTracker): it gives the
 * session timeout in minutes ([getValue]); a visit after a longer pause starts a new session. Written for the
 * project: the first commit only imports it (app.analytics.params.AnalyticsEvent gives 60).
 */
abstract class SessionTracker {
    /** Session timeout in minutes. */
    abstract fun getValue(): Int

    private var lastActiveMillis = -1L

    /**
     * Records activity at [nowMillis]; returns true when this starts a new session (first call, or more than
     * [getValue] minutes after the last one).
     */
    @Synchronized
    fun touch(nowMillis: Long): Boolean {
        val newSession = lastActiveMillis < 0 || nowMillis - lastActiveMillis > getValue() * 60_000L
        lastActiveMillis = nowMillis
        return newSession
    }
}
