/*
 * Tracker factory that builds the event tracker from endpoint, account and application settings in
 * the app's manifest meta-data. It stores the tracker in the shared static
 * EndpointTracker.instance, initializes it and returns it. Any throwable raised along the way is
 * rethrown unchanged without being wrapped.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import sdk.mobile.analytics.core.internal.EndpointTracker;
import sdk.mobile.analytics.core.internal.EventSender;
import sdk.mobile.analytics.core.internal.Tracker;

public final class RatTrackerFactory implements Tracker.Factory {
    @Override
    public Tracker create(Context context) {
        try {
            Bundle bundle = new Bundle();
            ApplicationInfo info;
            try {
                PackageManager pm = context.getPackageManager();
                String appPackageName = context.getPackageName();
                info = pm.getApplicationInfo(appPackageName, PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    bundle = info.metaData;
                }
            } catch (PackageManager.NameNotFoundException ignore) {
            }

            // These defaults apply when a key is absent. The bundle starts empty and stays empty
            // if the package lookup fails.
            String endpoint = bundle.getString("com.valvilio.tech.mobile.analytics.RATEndpoint", "");
            int accountId = bundle.getInt("com.valvilio.tech.mobile.analytics.RATAccountId", 0);
            int applicationId = bundle.getInt("com.valvilio.tech.mobile.analytics.RATApplicationId", 0);

            final EndpointTracker.Builder builder = new EndpointTracker.Builder(endpoint, accountId, applicationId);
            final EndpointTracker ratTracker = new EndpointTracker(context, new EventSender(builder.endpoint, false, -1), builder);
            // The static instance is published before initialize() runs, and trackAdvertisingId is
            // set only after initialization, defaulting to true.
            EndpointTracker.instance = ratTracker;
            ratTracker.initialize();
            EndpointTracker.instance.trackAdvertisingId =
                    bundle.getBoolean("com.valvilio.tech.mobile.analytics.TrackAdvertisingId", true);
            return EndpointTracker.instance;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
