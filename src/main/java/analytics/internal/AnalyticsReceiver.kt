/*
 * Maps local broadcasts with com.valvilio.esd.sdk.events actions onto tracked Event calls and
 * keeps login state in the LocalCache preferences. The login, logout and easyid actions write the
 * keys that UserDataCollector.collect later reads for loginMethod, logoutMethod, userId and
 * easyId. Discover actions copy optional prApp and prStoreUrl extras into the event data, while
 * the two push actions need a tracking ID from getTrackingId and track nothing when none can be
 * built.
 */
package analytics.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.edit
import app.label.Logs
import com.valvilio.tech.mobile.analytics.Event

@Deprecated(
    "Support for LocalBroadcastManager will be removed. Apps"
            + " should use {@link Event} instead"
)
internal class AnalyticsReceiver(private val cache: LocalCache) : BroadcastReceiver() {
    companion object {
        /**
         * Picks the first source present in the order rid, notification_id, message, title, and
         * prefixes it with rid:, nid: or msg:. For example, an intent with rid "r1" and message
         * "hi" yields "rid:r1". Message and title text pass through Logs.sanitize first, and a
         * null result makes the push cases skip tracking.
         */
        fun getTrackingId(intent: Intent): String? = when {
            intent.hasExtra("rid") -> "rid:" + intent.getStringExtra("rid")
            intent.hasExtra("notification_id") ->
                "nid:" + intent.getStringExtra("notification_id")

            // Once a message extra exists, a null message string yields null here, and the title
            // is not tried as a fallback.
            intent.hasExtra("message") -> intent.getStringExtra("message")
                ?.let { Logs.sanitize(it) }
                ?.let {
                    "msg:$it"
                }

            else -> intent.getStringExtra("title")?.let { Logs.sanitize(it) }.let {
                it?.let {
                    "msg:$it"
                }
            }
        }
    }


    override fun onReceive(context: Context?, intent: Intent) {
        if (intent.action == null) return
        when (intent.action) {
            "com.valvilio.esd.sdk.events.user.login" -> {
                // edit applies the change, which updates the in-memory preferences at once, so a
                // later collect sees the new login state. loginMethod must be a constant name of
                // EventMetaData.LoginMethod, because collect parses it with valueOf.
                cache.prefs.edit {
                    putBoolean("isLoggedIn", true)
                    putString("loginMethod", intent.getStringExtra("loginMethod"))
                }
                Event("_rem_login", null).track()
            }

            "com.valvilio.esd.sdk.events.user.logout" -> {
                // Clears the login method and both user IDs so collect reports no user after
                // logout; logoutMethod must likewise name an EventMetaData.LogoutMethod constant.
                cache.prefs.edit {
                    putBoolean("isLoggedIn", false)
                    putString("loginMethod", null)
                    putString("logoutMethod", intent.getStringExtra("logoutMethod"))
                    putString("broadcastedUserId", null)
                    putString("easyId", null)
                }
                Event("_rem_logout", null).track()
            }

            "com.valvilio.esd.sdk.events.user.easyid" -> {
                // collect uses this broadcast ID only when no stored userId exists; easyId is
                // reset to null in the same edit.
                cache.prefs.edit {
                    putString("broadcastedUserId", intent.getStringExtra("easyid"))
                    putString("easyId", null)
                }
            }

            // discover onboarding
            "com.valvilio.esd.sdk.events.discover.visitpage" -> Event(
                "_rem_discover_discoverpage_visit",
                null
            ).track()

            "com.valvilio.esd.sdk.events.discover.tappage" -> Event(
                "_rem_discover_discoverpage_tap",
                buildMap {
                    // A key is added only when its extra is present, and a present extra that is
                    // not a string is sent as an empty string; every prApp and prStoreUrl below
                    // follows the same rule.
                    if (intent.hasExtra("prApp")) {
                        put(
                            "prApp",
                            intent.getStringExtra("prApp") ?: ""
                        )
                    }
                }
            ).track()

            "com.valvilio.esd.sdk.events.discover.redirectpage" -> Event(
                "_rem_discover_discoverpage_redirect",
                buildMap {
                    if (intent.hasExtra("prApp")) {
                        put(
                            "prApp",
                            intent.getStringExtra("prApp") ?: ""
                        )
                    }
                    if (intent.hasExtra("prStoreUrl")) {
                        put(
                            "prStoreUrl",
                            intent.getStringExtra("prStoreUrl") ?: ""
                        )
                    }
                }
            ).track()

            // discover preview items
            "com.valvilio.esd.sdk.events.discover.visitpreview" -> Event(
                "_rem_discover_discoverpreview_visit",
                null
            ).track()

            "com.valvilio.esd.sdk.events.discover.tappreview" -> Event(
                "_rem_discover_discoverpreview_tap",
                buildMap {
                    if (intent.hasExtra("prApp")) {
                        put(
                            "prApp",
                            intent.getStringExtra("prApp") ?: ""
                        )
                    }
                }
            ).track()

            "com.valvilio.esd.sdk.events.discover.redirectpreview" -> Event(
                "_rem_discover_discoverpreview_redirect",
                buildMap {
                    if (intent.hasExtra("prApp")) {
                        put(
                            "prApp",
                            intent.getStringExtra("prApp") ?: ""
                        )
                    }
                    if (intent.hasExtra("prStoreUrl")) {
                        put(
                            "prStoreUrl",
                            intent.getStringExtra("prStoreUrl") ?: ""
                        )
                    }
                }
            ).track()

            // discover show more
            "com.valvilio.esd.sdk.events.discover.showmorepreview" -> Event(
                "_rem_discover_discoverpreview_showmore",
                null
            ).track()

            // push notifications
            "com.valvilio.esd.sdk.events.push.notify" -> Event(
                "_rem_push_notify",
                mapOf("tracking_id" to (getTrackingId(intent)
                    ?: return))
            ).track()

            "com.valvilio.esd.sdk.events.push.received" -> {
                // When no tracking ID can be built, return leaves onReceive entirely, so no
                // received event is tracked; the notify case above behaves the same way.
                var eventData = HashMap<String, String>().apply {
                    put("tracking_id", getTrackingId(intent) ?: return)
                }

                // push_request_id is added only when it is a non-empty string; otherwise the event
                // carries tracking_id alone.
                if (intent.hasExtra("push_request_id") && intent.getStringExtra(
                        "push_request_id"
                    )?.isNotEmpty() == true
                ) {
                    eventData["push_request_id"] =
                        intent.getStringExtra("push_request_id").toString()
                }

                Event(
                    "_rem_push_received", eventData
                ).track()
            }
        }
    }
}
