package com.valvilio.tech.mobile.analytics

import analytics.AnalyticsBase
import analytics.internal.AnalyticsClient
import java.io.Serializable
import java.util.HashMap

/**
 * An entity that encapsulates the concept of an Analytics-worthy interaction worth tracking.
 * It uses [AnalyticsBase] internally to track an [Event].
 */
class Event(@get:JvmSynthetic val name: String, params: Map<String, Any>?) : Serializable {
    /**
     * A null map becomes an empty one, so parameters is never null.
     */
    val parameters: Map<String, Any> = params ?: HashMap()

    /**
     * Timestamp when the event was created.
     */
    val time: Long = System.currentTimeMillis()

    fun track() {
        if (AnalyticsBase.instance == null) {
            AnalyticsClient.ignoredEvents
        }
        // Tracking does nothing while no instance has been set.
        AnalyticsBase.instance?.track(this)
    }

    companion object {
        /**
         * Fixed so serialized events stay readable after changes to this class.
         */
        @Suppress("unused")
        private const val serialVersionUID = -7806440382743754631L
    }
}
