/*
 * Copies each observed value into the edy-to-cash view model's idMismatch.
 */
package app.charge.callback

import androidx.lifecycle.Observer
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeViewModel

class ChargeFlagObserver(private val viewModel: EdyToCashChargeViewModel): Observer<Any> {
    override fun onChanged(value: Any) {
        // Unchecked cast: a value that is not a Boolean throws ClassCastException.
        viewModel.idMismatch.setValue(value as Boolean)
    }
}
