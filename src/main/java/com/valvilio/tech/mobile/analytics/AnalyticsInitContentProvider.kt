/*
 * Sets up the analytics library when the provider is created at process start. It reads the app's
 * manifest meta-data, switches debug logging, creates the shared DeviceIdentifier, and may replace
 * the ignored-events set from a string-array resource. It then installs an AnalyticsClient as
 * AnalyticsBase.instance and applies four boolean meta-data flags to it. The data-access overrides
 * do nothing and return null or 0.
 */
package com.valvilio.tech.mobile.analytics

import analytics.AnalyticsBase
import analytics.internal.AnalyticsClient
import analytics.internal.DebugLogger
import analytics.internal.DeviceIdentifier
import analytics.PackageFlags
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle

/**
 * A [ContentProvider] implementation in charge of initializing the analytics library.
 * [AnalyticsClient] is the only implementation instantiated here.
 */
class AnalyticsInitContentProvider : ContentProvider() {
    /**
     * Per-instance logger; it stays silent until its loggable flag is set from meta-data in
     * onCreate.
     */
    private val logger = DebugLogger()

    /**
     * Initialization process of the enclosing library.
     */
    override fun onCreate(): Boolean {
        // Without a context nothing is initialized and only a warning is logged.
        val context = context
        if (context == null) logger.warn("Could not initialize: no app context found!") else {
            // On API 33 and above, the flags overload is used with PackageFlags; older versions
            // use the deprecated int overload with GET_META_DATA.
            val provider: ApplicationInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageFlags.metaDataFlags(),
                )
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getApplicationInfo(
                        context.packageName,
                        PackageManager.GET_META_DATA,
                )
            }

            // A missing meta-data bundle becomes empty, so every flag below falls back to its
            // default.
            val metaData = provider.metaData ?: Bundle()
            // The same key drives both the global DebugLogger switch and this provider's own
            // logger.
            DebugLogger.enabled = metaData.getBoolean("com.valvilio.tech.mobile.analytics.EnableDebugLog", false)
            logger.loggable = metaData.getBoolean("com.valvilio.tech.mobile.analytics.EnableDebugLog", false)

            // Assigned before the AnalyticsClient is constructed below.
            DeviceIdentifier.instance = DeviceIdentifier(context)

            // Events listed in the "RATDisabledEventsList" string-array resource
            // replace the ignored events.
            val ratDisabledEventsListRes = context.resources.getIdentifier("RATDisabledEventsList", "array", context.packageName)
            // getIdentifier returns 0 when the resource is absent, and then the current
            // ignored-events set is left untouched. When the resource exists, even an empty array
            // clears the set.
            if (ratDisabledEventsListRes != 0) {
                val ratDisabledEventsList = context.resources.getStringArray(ratDisabledEventsListRes)
                AnalyticsClient.ignoredEvents.clear()
                AnalyticsClient.ignoredEvents.addAll(ratDisabledEventsList.asList())
            }

            // The second argument is true only when the package name equals the RAT test package
            // name.
            AnalyticsBase.instance = AnalyticsClient(context, context.packageName == "com.valvilio.tech.mobile.analytics.rat.test")
            logger.debug("Initialized")

            // Each setter goes through a safe call. By key: EnableLocation (default true) feeds
            // setEnabled, EnablePageViewTracking (true) feeds setLifecycleTracking,
            // SetRatCookiesGlobally (true) feeds setCookieDebug and EnableWebTracking (false)
            // feeds setLoggedIn.
            AnalyticsBase.instance?.setEnabled(
                metaData
                    .getBoolean("com.valvilio.tech.mobile.analytics.EnableLocation", true),
            )
            AnalyticsBase.instance?.setLifecycleTracking(
                metaData
                    .getBoolean("com.valvilio.tech.mobile.analytics.EnablePageViewTracking", true),
            )
            AnalyticsBase.instance?.setCookieDebug(
                metaData
                    .getBoolean("com.valvilio.tech.mobile.analytics.SetRatCookiesGlobally", true),
            )
            AnalyticsBase.instance?.setLoggedIn(
                metaData
                    .getBoolean("com.valvilio.tech.mobile.analytics.EnableWebTracking", false),
            )
        }
        // Returns false whether or not initialization ran.
        return false
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? {
        // null because nothing to query
        return null
    }

    override fun getType(uri: Uri): String? {
        // null because it is not a data provider for specific types
        return null
    }

    override fun insert(
        uri: Uri,
        values: ContentValues?,
    ): Uri? {
        // null because nothing to insert
        return null
    }

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int {
        // 0 rows deleted
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int {
        // 0 rows updated
        return 0
    }
}
