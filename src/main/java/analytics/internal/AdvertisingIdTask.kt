/*
 * Runnable that looks up the Google advertising ID, stores it as the client's appSetId, and then
 * replays the events queued on the client. The finally block makes processPendingEvents run
 * whether the lookup succeeded, returned null or threw, so queued events are never left waiting on
 * it.
 */
package analytics.internal

import com.google.android.gms.ads.identifier.AdvertisingIdClient

internal class AdvertisingIdTask(val analytics: AnalyticsClient) : Runnable {
    override fun run() {
        try {
            try {
                val idInfo: AdvertisingIdClient.Info? =
                    AdvertisingIdClient.getAdvertisingIdInfo(analytics.context)

                if (idInfo != null) {
                    analytics.appSetId = idInfo.id
                }
            } catch (e: Exception) {
                analytics.logger.debugWithCause(
                    "Retrieving Google advertising ID failed", e
                )
            }
        } finally {
            processPendingEvents()
        }
    }

    private fun processPendingEvents() {
        analytics.initialized.set(false)

        val pendingEvents = analytics.pendingEvents
        analytics.logger.debug("Processing %d Pending Events 🎉!", pendingEvents.size)
        try {
            for (overdueEvent in pendingEvents) {
                analytics.track(overdueEvent)
            }
        } catch (e: Exception) {
            analytics.logger.warnWithCause(
                "💥 %d pending events were dropped from processing. This should not happen, please report it to the analytics SDK team https://wiki.example/analytics-sdk",
                e, pendingEvents.size
            )
        }
        // Emptied even after a failure part-way through the loop, so events not yet tracked are
        // dropped rather than retried.
        pendingEvents.clear()

        // Only when logged in; the cookie pairs the device ID (null when empty) with the appSetId
        // set above.
        if (analytics.loggedIn.get()) {
            analytics.getCookieManager().apply {
                setUserIdCookie(
                    DeviceIdentifier.instance?.deviceId?.takeIf { it.isNotEmpty() },
                    analytics.appSetId
                )
            }
        }
    }
}
