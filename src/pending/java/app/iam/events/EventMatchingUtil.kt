/*
 * Matches incoming events against the triggers of in-app message campaigns and keeps the matches
 * per campaign. Persistent events go into one shared set that counts for every campaign. Other
 * events are appended to the list of each repository campaign that has a trigger with the same
 * event name. getEventsForCampaign merges both, and one shared instance is built on the repository
 * singleton.
 */
package app.iam.events

import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.appevents.Event
import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.messages.Message
import com.valvilio.tech.mobile.inappmessaging.runtime.data.repositories.CampaignRepository
import com.valvilio.tech.mobile.inappmessaging.runtime.data.responses.ping.getMatchingEventName

abstract class EventMatchingUtil {

    class EventMatchingUtilImpl(
        private val campaignRepo: CampaignRepository
    ) : EventMatchingUtil() {
        /**
         * Set of persistent events
         */
        val persistentEvents = mutableSetOf<Event>()

        /**
         * Map Key: campaignIds, Value: matchedEvents for that campaign
         */
        val matchedEvents = mutableMapOf<String, MutableList<Event>>()

        /**
         * Buffer of custom events
         */
        val eventBuffer = mutableSetOf<Event>()

        /**
         * Stores persistent events, otherwise records the event for every campaign
         * that has a trigger matching it.
         */
        fun handleEvent(event: Event) {
            if (event.isPersistentType) {
                persistentEvents.add(event)
                return
            }
            // return@message stops checking a campaign's remaining triggers after the first hit,
            // so an event is added at most once per campaign.
            campaignRepo.messages.values.forEach message@ { message ->
                message.triggers?.forEach trigger@{ trigger ->
                    if (event.eventName == trigger.getMatchingEventName()) {
                        matchedEvents.getOrPut(message.campaignId) {
                            mutableListOf()
                        }.add(event)
                        // A new logger is created for each match, so it picks up the current
                        // loggingEnabled value.
                        EventMatchingLogger("IAM_EventMatchingUtil").debug("Campaign (${message.campaignId}) " +
                            "matched events:" +
                            "${getEventsForCampaign(message)
                                .map { event -> event.eventName }}")
                        return@message
                    }
                }
            }
        }

        fun getEventsForCampaign(campaign: Message): List<Event> {
            val matchedEventsForCampaign = matchedEvents[campaign.campaignId] ?: listOf()
            // Example: matched [A, B] and persistent {P} give [A, B, P]; a campaign with no
            // matches yields only the persistent events.
            return matchedEventsForCampaign + persistentEvents
        }
    }

    companion object {
        val instance: EventMatchingUtil.EventMatchingUtilImpl = EventMatchingUtilImpl(
            CampaignRepository.instance()
        )
    }
}
