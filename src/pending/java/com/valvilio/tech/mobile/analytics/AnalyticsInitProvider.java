/*
 * Content provider whose onCreate sets up the analytics runtime when Android creates the provider
 * as the app process starts; it serves no data. It builds the shared AnalyticsManager and reads
 * the app's manifest meta-data. It then picks a DeviceInfo subclass by platform version and copies
 * the location, page-view, cookie and debug-log settings from that meta-data into shared static
 * state. AnalyticsManager.instance must be assigned first, because the later steps read it back.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import sdk.mobile.analytics.core.internal.AnalyticsCookieStore;
import sdk.mobile.analytics.core.internal.AnalyticsManager;
import sdk.mobile.analytics.core.internal.DeviceInfo;
import sdk.mobile.analytics.core.internal.LocationTracker;
import sdk.mobile.analytics.core.internal.Logger;

public final class AnalyticsInitProvider extends ContentProvider {
    public final Logger logger = new Logger();

    @Override
    public boolean onCreate() {
        Context appContext = getContext();
        // Without a context nothing can be configured, so it logs a warning and stops before any
        // shared instance is touched.
        if (appContext == null) {
            logger.log(Log.WARN, null, "Could not initialize: no app context found!");
            return false;
        }

        // Create the default Analytics instance
        AnalyticsManager.instance = new AnalyticsManager(appContext);
        logger.log(Log.DEBUG, null, "Initialized");

        // Starts empty so that each getBoolean below falls back to its default when the package
        // has no meta-data or cannot be found.
        Bundle bundle = new Bundle();
        try {
            PackageManager pm = appContext.getPackageManager();
            String appPackageName = appContext.getPackageName();
            ApplicationInfo info = pm.getApplicationInfo(appPackageName, PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                bundle = info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // fall back to the empty bundle
        }

        // Pick the implementation matching the platform version
        DeviceInfo previous = DeviceInfo.instance;
        int sdkVersion = Build.VERSION.SDK_INT;
        // Checks run from newest to oldest so each device gets the most specific implementation.
        // API 28 fails the Q test and gets Api26, and API 22 falls through to the base DeviceInfo.
        if (sdkVersion >= Build.VERSION_CODES.Q) {
            DeviceInfo.instance = new DeviceInfo.Api29(appContext);
        } else if (sdkVersion >= Build.VERSION_CODES.O) {
            DeviceInfo.instance = new DeviceInfo.Api26(appContext);
        } else if (sdkVersion >= Build.VERSION_CODES.M) {
            DeviceInfo.instance = new DeviceInfo.Api23(appContext);
        } else {
            DeviceInfo.instance = new DeviceInfo(appContext);
        }

        final AnalyticsManager client = AnalyticsManager.instance;

        // Start or stop listening for location changes
        client.locationEnabled = bundle.getBoolean("com.valvilio.tech.mobile.analytics.EnableLocation", true);
        if (client.locationEnabled) {
            LocationTracker tracker = client.locationTracker;
            if (tracker.state.location == null) {
                tracker.startUpdates();
            }
        } else {
            LocationTracker tracker = client.locationTracker;
            // A RuntimeException from removeUpdates is logged as a warning on the tracker's logger
            // and does not stop the remaining setup.
            try {
                LocationManager locationManager = tracker.locationManager;
                if (locationManager != null) {
                    locationManager.removeUpdates(tracker.locationListener);
                }
            } catch (RuntimeException e) {
                tracker.logger.log(Log.WARN, e, "Application does not support Location Service permission");
            }
        }

        // Get the global setting for automatic page view tracking
        AnalyticsManager.instance.pageViewTracking.enabled =
                bundle.getBoolean("com.valvilio.tech.mobile.analytics.EnablePageViewTracking", true);
        // Set the global setting for using RAT cookies
        ((AnalyticsCookieStore) AnalyticsManager.instance.httpClient.cookieManager.getCookieStore()).globalCookies =
                bundle.getBoolean("com.valvilio.tech.mobile.analytics.SetRatCookiesGlobally", true);
        // Set debug logging
        Logger.debugEnabled = bundle.getBoolean("com.valvilio.tech.mobile.analytics.EnableDebugLog", false);
        return false;
    }

    /**
     * Return null type - query operation is not supported
     */
    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        return null;
    }

    /**
     * Return null type - getType operation is not supported
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Return null type - insert operation is not supported
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    /**
     * Return 0 - deletion operation is not supported
     */
    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    /**
     * Return 0 - update operation is not supported
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
