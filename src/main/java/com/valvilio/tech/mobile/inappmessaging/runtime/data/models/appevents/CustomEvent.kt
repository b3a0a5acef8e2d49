package com.valvilio.tech.mobile.inappmessaging.runtime.data.models.appevents

/**
 * An app event for In-App Messaging (e.g. "pageview" with the attribute "screenname"). Written for the project: the
 * first commit only imports it. Attribute names are kept in lower case, as the messaging service matches them.
 */
class CustomEvent(eventName: String) {
    /** The event name, trimmed and lower case. */
    val eventName: String = eventName.trim().lowercase()

    private val attributes = LinkedHashMap<String, String>()

    /** Adds (or replaces) one attribute; returns this event for chaining. */
    fun addAttribute(key: String, value: String?): CustomEvent {
        val k = key.trim().lowercase()
        if (k.isNotEmpty() && value != null) {
            attributes[k] = value
        }
        return this
    }

    /** The attributes added so far. */
    fun getAttributes(): Map<String, String> = LinkedHashMap(attributes)

    override fun toString(): String = "CustomEvent($eventName, $attributes)"
}
