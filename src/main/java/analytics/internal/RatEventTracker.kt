/*
 * Sets up an event pipeline at construction: a persistent queue, a pool of 10 threads and an
 * `EventScheduler` that delivers serialized payloads through the given client. It then asks the
 * scheduler for an initial delivery. Device details and app information are gathered once into
 * `SdkStaticInfo`. `processEvent` accepts only `_rem_install` and turns it into one JSON payload
 * built from that static data and the event's metadata.
 */
package analytics.internal

import analytics.HttpClient as CredentialEncryptor
import analytics.PersistentEventQueue
import android.content.Context
import android.os.Build
import app.json2.JsonCodec
import app.json2.JsonCodecBuilder
import app.label.SdkInfoProvider
import com.valvilio.tech.mobile.analytics.Event
import com.valvilio.tech.mobile.analytics.JsonObjectSerializer
import java.util.HashMap
import java.util.concurrent.Executors

/**
 * Event tracker that reports the install event.
 */
internal class RatEventTracker(
    context: Context,
    client: CredentialEncryptor,
    url: String,
) : EventTracker() {

    val eventSink: EventSink
    val serializer: JsonCodec
    val staticInfo: SdkStaticInfo

    init {
        val database = PersistentEventQueue(context, "database_analytics_sdk")

        /**
         * This number determines how many tasks (aka network requests) are allowed to be run concurrently.
         */
        val executors = Executors.newFixedThreadPool(10)

        // Also cast to `EventScheduler` at the end of `init` to trigger the initial delivery, so
        // the two types must stay the same.
        eventSink = EventScheduler(database, executors, client, context)

        // Keys whose reader returns null are left out, so the map holds only values that were
        // found.
        val deviceInfo = HashMap<String, Any>()
        for (key in DeviceInfoReader.Keys.ALL) {
            DeviceInfoReader.read(context, key)?.let {
                deviceInfo[key] = it
            }
        }
        staticInfo = SdkStaticInfo(SdkInfoProvider.getAppInfo(), context.packageName, deviceInfo)

        val jb = JsonCodecBuilder()
        jb.registerSerializer(JsonObjectSerializer())
        // HTML escaping is turned off, so characters such as `<` and `&` are written as they are
        // in the JSON.
        jb.escapeHtml = false
        serializer = jb.build()

        (eventSink as EventScheduler).schedule(DeliveryTrigger.INITIAL)
    }

    /**
     * Returns true only when the event was handled and passed to the sink, and false for every
     * other event name.
     */
    override fun processEvent(event: Event, metaData: EventMetaData): Boolean {
        val eventData = HashMap<String, Any?>()

        if ("_rem_install" != event.name) {
            return false
        }

        eventData["etype"] = "_rem_internal_install"

        val customPayload = HashMap<String, String>()
        customPayload["app_info"] = staticInfo.appInfo
        eventData["cp"] = customPayload

        eventData["rsdks"] = staticInfo.sdkInfo
        eventData["app_ver"] = metaData.appVersion
        eventData["mos"] = "Android " + Build.VERSION.RELEASE
        // Event time is in milliseconds and the payload uses whole seconds. Example: 12345678 ms
        // becomes 12345.
        eventData["ts1"] = event.time / 1000
        eventData["app_name"] = staticInfo.packageName
        eventData["ver"] = "9.2.0"
        eventData["acc"] = 477L
        eventData["aid"] = 1L

        // Serialized with the codec configured above, then handed to the sink as a string.
        val s = serializer.toJson(eventData)
        eventSink.deliver(s)

        return true
    }
}
