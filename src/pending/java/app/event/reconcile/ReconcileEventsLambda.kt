/*
 * Tries to consume a campaign's required events from the matched events held by the worker's h
 * object. Events that are persistent and present in its set c are skipped. Every other event must
 * be found in a copy of the campaign's list and is removed once. On success, the shortened list is
 * stored back, or, if the campaign had none, its id is added to set e; the id is then passed to
 * worker.j.a.
 */
package app.event.reconcile

import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.appevents.Event
import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.messages.Message
import com.valvilio.tech.mobile.inappmessaging.runtime.workmanager.workers.MessageEventReconciliationWorker
import app.iam.events.b_2
import app.iam.events.c_2

class ReconcileEventsLambda(private val worker: MessageEventReconciliationWorker) : (Message, Set<Event>) -> Unit {
    override fun invoke(campaign: Message, events: Set<Event>) {
        val eventMatchingUtil = worker.h as b_2.a_2
        val matchedEvents = eventMatchingUtil.d
        // The copy leaves the stored list untouched when an event is missing and the loop returns
        // early.
        val existingEvents = ArrayList(matchedEvents[campaign.campaignId].orEmpty())
        val persistentEvents = eventMatchingUtil.c
        // Example: 1 matched plus 2 persistent events gives 3, which is enough for up to 3
        // required events.
        val existingEventsSize = existingEvents.size + persistentEvents.size
        if (existingEventsSize > 0 && existingEventsSize >= events.size) {
            // Emptiness is taken before the matched events are removed below
            val wasEmpty = existingEvents.isEmpty()
            val eventBuffer = eventMatchingUtil.e
            // A campaign with no matched events passes only once, because its id then goes into
            // eventBuffer and later calls take the else branch.
            if (!wasEmpty || !eventBuffer.contains(campaign.campaignId)) {
                for (event in events) {
                    if (event.isPersistentType && persistentEvents.contains(event)) {
                        continue
                    }
                    val eventIndex = existingEvents.indexOf(event)
                    if (eventIndex == -1) {
                        c_2("IAM_EventMatchingUtil").b("Couldn't find requested set of events")
                        return
                    }
                    existingEvents.removeAt(eventIndex)
                }
                if (wasEmpty) {
                    eventBuffer.add(campaign.campaignId)
                }
                else {
                    matchedEvents[campaign.campaignId] = existingEvents
                }
                worker.j.a(campaign.campaignId)
                c_2("IAM_MsgEventReconWorker").b("Ready message: " + campaign.messagePayload.header)
            }
            else {
                c_2("IAM_EventMatchingUtil").b("Provided set of events already used")
            }
        }
        else {
            c_2("IAM_EventMatchingUtil").b("Couldn't find set of events")
        }
    }
}
