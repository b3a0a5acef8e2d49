package app.charge.callback

import androidx.lifecycle.Observer
import jp.belvevio.edyapp.android.view.charge.PointChargeViewModel

/**
 * Hands the progress state of the charge-auth view model to the point-charge web view's own
 * progress state, which shows or hides its progress dialog.
 */
class AuthTypeObserver(private val viewModel: PointChargeViewModel) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        viewModel.progressDialogState.value = value
    }
}
