/*
 * Looks up the three card-row views by ID, stores them in a CardInfoViewHolder, and later clears
 * them all on unbind.
 */
package jp.belvevio.edyapp.android.view.gift

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.Unbinder
import butterknife.internal.Utils
import jp.belvevio.edyapp.R

class `GiftListFragment$CardInfoViewHolder_ViewBinding`(target: GiftListFragment.CardInfoViewHolder, view: View) : Unbinder {
    var target: GiftListFragment.CardInfoViewHolder? = null

    init {
        this.target = target

        target.giftCard = Utils.findRequiredViewAsType(view, R.id.iv_gift_card, "field 'giftCard'", ImageView::class.java)
        target.edyNo = Utils.findRequiredViewAsType(view, R.id.tv_gift_edy_no, "field 'edyNo'", TextView::class.java)
        target.giftCnt = Utils.findRequiredViewAsType(view, R.id.tv_gift_cnt, "field 'giftCnt'", TextView::class.java)
    }

    override fun unbind() {
        // unbind works once; a second call throws, because target is cleared first.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")

        this.target = null

        target.giftCard = null
        target.edyNo = null
        target.giftCnt = null
    }
}
