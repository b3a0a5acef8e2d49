/*
 * Holds a charge view model and an activity so the charge confirmation dialog can be shown later
 * by calling show.
 */
package app.charge.callback

import androidx.fragment.app.FragmentActivity
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeViewModel

// Coroutine
class ChargeShowCoroutine(private val charge: EdyToCashChargeViewModel, private val activity: FragmentActivity) {
    fun show() {
        EdyToCashChargeViewModel.showConfirmDialog(charge, activity)
    }
}
