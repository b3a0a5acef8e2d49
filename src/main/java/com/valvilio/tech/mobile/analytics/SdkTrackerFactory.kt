/*
 * Creates a tracker for the endpoint URL from EndpointResolver. That URL is first saved in
 * PrefsStore under the package-scoped ".sdk.endpoint" name, then given to both the HttpClient and
 * the RatEventTracker.
 */
package com.valvilio.tech.mobile.analytics

import analytics.internal.EndpointResolver
import analytics.HttpClient
import analytics.internal.RatEventTracker
import analytics.internal.Tracker
import analytics.internal.TrackerFactory
import android.content.Context
import app.label.PrefsStore

class SdkTrackerFactory : TrackerFactory {
    override fun create(context: Context): Tracker {
        val endpoint = EndpointResolver.getEndpointUrl(context)
        PrefsStore.store(context, context.packageName + ".sdk.endpoint", "default_endpoint", endpoint)
        return RatEventTracker(context, HttpClient(endpoint, -1, false), endpoint)
    }
}
