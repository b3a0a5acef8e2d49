package messaging

import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.appevents.CustomEvent

/**
 * Listener added to [AnalyticsSdk] (the In-App Messaging client). Written for the project: the first commit only
 * imports it. Every method has a default, so a listener overrides only what it needs.
 */
interface InAppMessagingListener {
    /** An app event was logged while an activity was registered. */
    fun onEventLogged(event: CustomEvent) {}

    /** An activity was registered as the host of messages. */
    fun onActivityRegistered(activityName: String) {}
}
