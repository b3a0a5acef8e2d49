package app.balance

import android.app.Activity
import app.charge.AppUtils
import app.edy.errors.ApplicationShareInfo
import java.lang.ref.WeakReference
import jp.belvevio.edyapp.android.view.top.TopPage

/**
 * The top page's hold on the card it shows (TopPage.logic): a weak reference back to the page and
 * the card id (Edy number) handed over when the page starts; loadPair reads the current card's
 * IDm and Edy number.
 */
class CardInfoFlow(page: TopPage) {

    /** The page this belongs to; null once the page is gone. */
    @JvmField val activityRef: WeakReference<TopPage> = WeakReference(page)

    /** Edy number of the card the page was started for (ApplicationShareInfo.currentCardId). */
    @JvmField var cardId: String? = null

    companion object {
        /**
         * IDm (hex, first) and Edy number (second) of the current card: the card the top page
         * shows when activity is a TopPage with a card set, else the first active card read from
         * the chip. Both are null when no card has been read; the IDm is null when the card's
         * record has none.
         */
        @JvmStatic
        fun loadPair(activity: Activity?): Pair<String?, String?> {
            val shareInfo = ApplicationShareInfo.getInstance()
            val shown = (activity as? TopPage)?.pageModel?.edyNo
            val entry = shown?.let { shareInfo.entries[it] } ?: shareInfo.listActive().firstOrNull()
            val details = entry?.details ?: return Pair(null, shown)
            return Pair(details.idm?.let { AppUtils.toHex(it) }, details.edyNo)
        }
    }
}
