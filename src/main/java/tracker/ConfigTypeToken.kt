package tracker

import com.google.gson.reflect.TypeToken
import com.valvilio.tech.mobile.analytics.rat.RatTrackerFactory

/** The type of the RAT config file (rakuten-analytics.json) for JsonCodec (written for the project). */
internal class ConfigTypeToken : TypeToken<RatTrackerFactory.RatAnalyticsConfig>()
