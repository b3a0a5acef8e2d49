package inappmessaging.display

import app.iam.events.EventMatchingUtil
import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.appevents.BaseEvent
import com.valvilio.tech.mobile.inappmessaging.runtime.data.repositories.ConfigResponseRepository
import iam.scheduler.EventScheduler

/**
 * This class is responsible for dispatching the app events to the EventMatchingUtil class
 * while the config is enabled.
 */
class EventTrigger {

    companion object {
        val instance = EventTrigger()
    }

    /**
     * Dispatch app's events to the EventMatchingUtil and schedules the event scheduler.
     * Nothing is done while the config is disabled.
     * @param event the app event.
     * @param eventMatchingUtil receives the event.
     * @param eventScheduler scheduled after the event was passed on.
     */
    fun dispatchEvent(
        event: BaseEvent,
        eventMatchingUtil: EventMatchingUtil = EventMatchingUtil.instance,
        eventScheduler: EventScheduler = EventScheduler.sdkEventScheduler,
    ) {
        // The config is checked on every call. Events that arrive while it is disabled are
        // dropped, not queued.
        if (ConfigResponseRepository.instance().isConfigEnabled()) {
            eventMatchingUtil.handleEvent(event)
            // Runs after handleEvent, so the scheduled work starts only after the event has been
            // passed on.
            eventScheduler.schedule()
        }
    }
}
