package inappmessaging.display

import com.valvilio.tech.mobile.inappmessaging.runtime.data.enums.ImpressionType
import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.Impression
import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.rat.RatImpression
import com.valvilio.tech.mobile.inappmessaging.runtime.data.repositories.HostAppInfoRepository
import java.util.concurrent.ConcurrentHashMap
import iam.sdk.EventSender

/**
 * This class is responsible for sending the message view impressions
 * as the '_rem_iam_impressions' event.
 */
object ImpressionReporter {
    /**
     * Keyed by campaign id. A later paused report for the same campaign overwrites the stored
     * impression.
     */
    private val pendingImpressions: ConcurrentHashMap<String, Impression> by lazy {
        ConcurrentHashMap<String, Impression>()
    }

    /**
     * Reports message's view impressions list via [EventSender]
     *
     * @param campaignId campaign id of the message.
     * @param impressionList list of impressions of the message.
     * @param sendEvent function that sends the event.
     * @param pauseFlag whether the first impression is stored for the campaign.
     */
    fun reportImpressions(
        campaignId: String,
        impressionList: List<Impression>,
        sendEvent: (eventType: String, params: Map<String, Any>?) -> Boolean = EventSender::sendEvent,
        pauseFlag: Boolean = false,
    ) {
        // An empty list sends nothing and stores nothing.
        if (impressionList.isNotEmpty()) {
            // Store the first impression for the campaign
            if (pauseFlag) {
                // Only the first impression of the list is kept.
                pendingImpressions[campaignId] = impressionList[0]
            }

            val event = hashMapOf<String, Any>()
            event["campaign_id"] = campaignId
            event["subscription_id"] = HostAppInfoRepository.instance().inAppMessagingSubscriptionKey

            val ratImpressionList = mutableListOf<RatImpression>()
            impressionList.forEach circleImpressionsForEach@{
                // Impressions with an unknown type id are skipped. For example, three impressions
                // with one unknown type send two.
                val type = ImpressionType.getById(it.type) ?: return@circleImpressionsForEach
                ratImpressionList.add(RatImpression(type.typeId, it.timestamp))
            }
            event["impressions"] = ratImpressionList
            // The Boolean result of sendEvent is not checked.
            sendEvent("_rem_iam_impressions", event)
        }
    }
}
