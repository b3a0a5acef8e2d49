/*
 * Binds the login message TextView into a MessageViewHolder and clears it again when unbound.
 */
package jp.belvevio.edyapp.android.view.gift

import android.view.View
import android.widget.TextView

import butterknife.Unbinder
import butterknife.internal.Utils
import jp.belvevio.edyapp.R

class `GiftListFragment$MessageViewHolder_ViewBinding`(target: GiftListFragment.MessageViewHolder, view: View) : Unbinder {
    var target: GiftListFragment.MessageViewHolder? = null

    init {
        this.target = target

        target.message = Utils.findRequiredViewAsType(view, R.id.tv_login_message, "field 'message'", TextView::class.java)
    }

    override fun unbind() {
        // After the first unbind, target is null, so any later call throws.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")

        this.target = null

        target.message = null
    }
}
