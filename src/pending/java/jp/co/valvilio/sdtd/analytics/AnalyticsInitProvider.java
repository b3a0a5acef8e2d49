/*
 * Sets up the shared AnalyticsCore instance when the provider is created, which the platform does
 * at application start. It creates or reuses the AnalyticsStorage singleton and builds the sender,
 * collectors and location tracker. It starts a new session with a random id and the current time,
 * submits an InitTask, and loads a RatConfig from the context. Manifest meta-data then overrides
 * the account and application ids, staging, location tracking and advertising-id tracking. The
 * query, insert, update, delete and getType methods do nothing and return null or 0.
 */
package jp.co.valvilio.sdtd.analytics;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;

import java.util.Date;
import java.util.UUID;

import jp.co.valvilio.sdtd.analytics.internal.LocationTracker;
import jp.co.valvilio.sdtd.analytics.internal.Logger;
import jp.co.valvilio.sdtd.deviceinformation.DeviceInformation;

/**
 * Provider for automatically initializing analytics.
 */
public final class AnalyticsInitProvider extends ContentProvider {
    private static final String logTag = AnalyticsCore.class.getSimpleName();

    @Override
    public final boolean onCreate() {
        Context context = getContext();
        // With no context, nothing is initialised and AnalyticsCore keeps whatever fields it
        // already had.
        if (context != null) {
            AnalyticsCore instance = AnalyticsCore.instance;
            instance.context = context.getApplicationContext();
            // Storage is created once per process; a later provider creation reuses the existing
            // instance.
            if (AnalyticsStorage.instance == null) {
                AnalyticsStorage.instance = new AnalyticsStorage(context);
            }
            instance.storage = AnalyticsStorage.instance;
            instance.eventSender = new EventSender(instance.context, instance.storage);
            instance.appInfo = new AppInfoCollector(instance.context);
            new AppStateObserver(instance.context);
            instance.deviceInformation = new DeviceInformation();
            instance.locationTracker = new LocationTracker(instance.context);
            // Each onCreate starts a fresh session: a random UUID string plus the creation time.
            instance.sessionId = UUID.randomUUID().toString();
            instance.sessionStart = new Date();
            instance.executor.submit(new AnalyticsCore.InitTask(instance));
            instance.setRatConfig(RatConfig.fromContext(instance.context));

            Bundle metaData = new Bundle();
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                metaData = app.metaData;
            } catch (PackageManager.NameNotFoundException ignore) {}
            // The application may declare no meta-data at all
            if (metaData == null) {
                metaData = new Bundle();
            }

            // Get the RAT config if available
            int ratAccountId = metaData.getInt("jp.co.valvilio.sdtd.analytics.RATAccountId", 0);
            // A zero or absent id leaves RatConfig.instance.accountId unchanged; any nonzero
            // value, such as 477, overwrites it.
            if (ratAccountId != 0) {
                RatConfig.instance.accountId = ratAccountId;
            }

            int ratApplicationId = metaData.getInt("jp.co.valvilio.sdtd.analytics.RATApplicationId", 0);
            if (ratApplicationId != 0) {
                RatConfig.instance.applicationId = ratApplicationId;
            }

            // Staging defaults to false, while location tracking and advertising-id tracking
            // default to true when their keys are absent.
            boolean RATStaging = metaData.getBoolean("jp.co.valvilio.sdtd.analytics.Staging", false);
            AnalyticsCore.instance.staging = RATStaging;

            boolean enableLocation = metaData.getBoolean("jp.co.valvilio.sdtd.analytics.EnableLocation", true);
            instance.enableLocation = enableLocation;
            // Location tracking stays on only when it is enabled and the tracker has a state;
            // otherwise any registered location updates are removed.
            if (instance.enableLocation && instance.locationTracker.getState() != null) {
                instance.locationTracker.getState().enabled = true;
            } else {
                // Stop location updates when location tracking is disabled
                LocationTracker tracker = instance.locationTracker;
                try {
                    if (tracker.locationManager != null) {
                        tracker.locationManager.removeUpdates(tracker.locationListener);
                    }
                } catch (RuntimeException e) {
                    Logger.debug(tracker.getClass());
                }
            }

            boolean trackAdTargetingId = metaData.getBoolean("jp.co.valvilio.sdtd.analytics.TrackAdvertisingId", true);
            AnalyticsCore.instance.trackAdvertisingId = trackAdTargetingId;
        }
        return false;
    }

    @Override
    public final Cursor query(@NonNull Uri uri, String[] strings, String s, String[] strings1, String s1) { return null; }

    @Override
    public final Uri insert(@NonNull Uri uri, ContentValues contentValues) { return null; }

    @Override
    public final int update(@NonNull Uri uri, ContentValues contentValues, String s, String[] strings) { return 0; }

    @Override
    public final int delete(@NonNull Uri uri, String s, String[] strings) { return 0; }

    @Override
    public final String getType(@NonNull Uri uri) { return null; }
}
