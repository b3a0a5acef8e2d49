/*
 * Builds the RAT tracker from manifest meta-data and an optional JSON asset. It sets debug
 * logging, picks the endpoint, validates the primary account and reads extra duplicate accounts
 * from the asset. It then wires a persistent queue, a thread pool and an HTTP client into an
 * EventScheduler for a RatTracker. The tracker is stored in TrackerHolder before its two meta-data
 * flags are set. Invalid account IDs always produce a warning and throw only in debuggable apps.
 */
package com.valvilio.tech.mobile.analytics.rat

import analytics.internal.AnalyticsClient
import analytics.internal.EventScheduler
import analytics.HttpClient
import analytics.PackageFlags
import analytics.PersistentEventQueue
import analytics.internal.Tracker
import analytics.internal.TrackerFactory
import analytics.TrackerHolder
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import annotations.JsonName
import app.json2.JsonCodec
import json.JsonFormatException
import app.label.PrefsStore
import tracker.ConfigTypeToken
import tracker.RatLogger
import analytics.internal.RatTracker
import java.io.BufferedReader
import java.util.concurrent.Executors

/**
 * A [TrackerFactory] implementation for the RAT module.
 * It runs its initialisation logic and returns a [Tracker].
 */
class RatTrackerFactory : TrackerFactory {
    private val logger = RatLogger()

    override fun create(context: Context): Tracker {
        // A null meta-data bundle becomes empty, so every key below takes its default.
        val metaData = ManifestMetadata(context).metadata ?: Bundle()
        RatLogger.enabled = metaData.getBoolean("com.valvilio.tech.mobile.analytics.EnableDebugLog", false)

        logger.loggable = metaData.getBoolean("com.valvilio.tech.mobile.analytics.EnableDebugLog", false)
        logger.stackOffset = 6

        // A missing or empty RATEndpoint value is replaced by the built-in default endpoint.
        val endpoint =
            metaData.getString(
                "com.valvilio.tech.mobile.analytics.RATEndpoint",
                "",
            ).ifEmpty { "https://tracking.example/" }

        PrefsStore.store(context, context.packageName + ".rat.endpoint", "default_endpoint", endpoint)

        // A missing ID reads as 0, which fails validation: it always logs a warning and throws
        // IllegalStateException in debuggable apps.
        val primaryAccountId = metaData.getInt("com.valvilio.tech.mobile.analytics.RATAccountId", 0)
        val primaryApplicationId = metaData.getInt("com.valvilio.tech.mobile.analytics.RATApplicationId", 0)
        validateAccountIds(context, primaryAccountId, primaryApplicationId, "Requirements")
        // The IDs are read again here. Equality uses only these two IDs, so this matches any asset
        // entry with the same pair.
        val primaryAccount =
            RatAccount(
                metaData.getInt("com.valvilio.tech.mobile.analytics.RATAccountId", 0),
                metaData.getInt("com.valvilio.tech.mobile.analytics.RATApplicationId", 0),
            )
        // toSet keeps the first of any entries with equal ID pairs, and each remaining entry is
        // validated before entries equal to the primary are removed. For example,
        // (1,2),(1,2),(5,6) with primary (5,6) yields just (1,2).
        val duplicateAccounts: MutableList<RatAccount> =
            try {
                // A null parse result becomes an empty config. A missing asset makes open throw,
                // which is handled below as an empty list.
                context.assets
                    .open("rakuten-analytics.json")
                    .bufferedReader()
                    .use(BufferedReader::readText)
                    .let { JsonCodec().fromJson<RatAnalyticsConfig>(it, ConfigTypeToken().type) ?: RatAnalyticsConfig() }
                    .ratDuplicateAccounts
                    .toSet()
                    .filter { account ->
                        validateAccountIds(context, account.accountId, account.applicationId, "Duplicate events across multiple RAT Accounts")
                        // The primary account is not kept among the duplicates.
                        account != primaryAccount
                    }
                    .toMutableList()
            } catch (e: Exception) {
                // Malformed JSON becomes an IllegalArgumentException and validation failures are
                // rethrown unchanged; any other exception leaves no duplicate accounts.
                when (e) {
                    is JsonFormatException ->
                        throw IllegalArgumentException(
                            "Malformed JSON element." +
                                "\nSee the required JSON format in `Duplicate events across multiple RAT Accounts` section in https://docs.example/android-analytics/",
                            e,
                        )
                    is IllegalStateException -> throw e
                    else -> {
                        AnalyticsClient.ignoredEvents
                        mutableListOf()
                    }
                }
            }

        val config = RatTracker.Config(endpoint, primaryAccount, duplicateAccounts)
        // Events are stored in the "database_analytics" queue and sent by a fixed pool of 10
        // threads through an HttpClient for the same endpoint.
        val scheduler =
            EventScheduler(
                PersistentEventQueue(context, "database_analytics"),
                Executors.newFixedThreadPool(10),
                HttpClient(endpoint, -1, false),
                context,
            )
        val eventTracker = RatTracker(context, config, scheduler)
        TrackerHolder.tracker = eventTracker
        // Advertising-ID tracking defaults to on and MNO parameters default to off.
        eventTracker.trackAdvertisingId = metaData.getBoolean("com.valvilio.tech.mobile.analytics.TrackAdvertisingId", true)
        eventTracker.trackMnoParams = metaData.getBoolean("com.valvilio.tech.mobile.analytics.TrackMnoParams", false)
        return eventTracker
    }

    /**
     * Checks the account ID and then the application ID. Each value of zero or less is logged as a
     * warning, and in a debuggable app it throws. A bad account ID therefore throws before the
     * application ID is checked. The section argument only names the documentation section in the
     * message.
     */
    fun validateAccountIds(
        context: Context,
        accountId: Int,
        applicationId: Int,
        section: String,
    ) {
        // The FLAG_DEBUGGABLE bit of the running app decides whether invalid IDs throw or only
        // warn.
        val isDebuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        val invalidAccountIdentifier =
            "Invalid, non-positive RAT account ID value $accountId \uD83D\uDE22\n" +
                "See $section section in https://docs.example/android-analytics/"
        if (accountId <= 0) {
            logger.warn(invalidAccountIdentifier)
        }
        if (isDebuggable && accountId <= 0) {
            throw IllegalStateException(invalidAccountIdentifier)
        }

        val invalidApplicationIdentifier =
            "Invalid, non-positive RAT application ID value $applicationId \uD83D\uDE22\n" +
                "See $section section in  https://docs.example/android-analytics/"
        if (applicationId <= 0) {
            logger.warn(invalidApplicationIdentifier)
        }
        if (isDebuggable && applicationId <= 0) {
            throw IllegalStateException(invalidApplicationIdentifier)
        }
    }

    /**
     * Reads the application's manifest meta-data once, at construction, with the same API-level
     * switch as the content provider; the result may be null.
     */
    internal class ManifestMetadata(
        context: Context,
    ) {
        @JvmSynthetic
        val metadata =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageFlags.metaDataFlags(),
                ).metaData
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA,
                ).metaData
            }
    }

    /**
     * Top-level shape of the asset JSON; it is also built directly with an empty list when parsing
     * yields null.
     */
    internal data class RatAnalyticsConfig(
        @field:JsonName("ratDuplicateAccounts") @get:JvmSynthetic
        val ratDuplicateAccounts: List<RatAccount> = listOf(),
    )

    /**
     * Maps the asset keys ratAccountIdentifier, ratAppIdentifier and ratNonDuplicatedEventsList to
     * its three fields.
     */
    internal data class RatAccount(
        @field:JsonName("ratAccountIdentifier") @get:JvmSynthetic
        val accountId: Int,
        @field:JsonName("ratAppIdentifier") @get:JvmSynthetic
        val applicationId: Int,
        @field:JsonName("ratNonDuplicatedEventsList") @get:JvmSynthetic
        val nonDuplicatedEvents: MutableSet<String> = mutableSetOf(),
    ) {
        /**
         * Equality ignores nonDuplicatedEvents. Entries with the same IDs but different event
         * lists therefore count as one account in toSet and in the primary-account filter.
         */
        override fun equals(other: Any?): Boolean =
            other != null && other is RatAccount && accountId == other.accountId && applicationId == other.applicationId

        /**
         * Hashes only the two IDs so it stays consistent with equals; (3,7) gives 31*3+7 = 100.
         */
        override fun hashCode(): Int {
            var result = accountId
            result = 31 * result + applicationId
            return result
        }
    }
}
