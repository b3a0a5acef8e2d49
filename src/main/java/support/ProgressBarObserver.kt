package support

import android.view.View
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.view.gift.GiftListFragment

/**
 * Shows or hides the gift list's progress bar (R.id.progressBar of fragment_gift_list) as the
 * view model's progressBarVisibility changes.
 */
class ProgressBarObserver(private val fragment: GiftListFragment) : (Boolean) -> Unit {

    override fun invoke(visible: Boolean) {
        fragment.view?.findViewById<View>(R.id.progressBar)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }
}
