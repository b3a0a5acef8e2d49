/*
 * Pairs the shared campaign repository with the shared EventMatchingUtil instance in one
 * companion-held provider; the implementation declares no members beyond its two constructor
 * properties.
 */
package app.iam.events

import com.valvilio.tech.mobile.inappmessaging.runtime.data.repositories.CampaignRepository

abstract class EventMatchingUtilProvider {

    class EventMatchingUtilProviderImpl(
        private val campaignRepo: CampaignRepository,
        private val eventMatchingUtil: EventMatchingUtil.EventMatchingUtilImpl
    ) : EventMatchingUtilProvider()

    companion object {
        val instance: EventMatchingUtilProvider.EventMatchingUtilProviderImpl = EventMatchingUtilProviderImpl(
            CampaignRepository.instance(),
            EventMatchingUtil.instance
        )
    }
}
