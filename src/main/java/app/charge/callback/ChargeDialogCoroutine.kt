/*
 * Holds a point-charge view model and a host activity so that execute can later show the view
 * model's error dialog on that host.
 */
package app.charge.callback

import androidx.fragment.app.FragmentActivity
import jp.belvevio.edyapp.android.view.charge.PointChargeViewModel

class ChargeDialogCoroutine(
    private val viewModel: PointChargeViewModel,
    private val host: FragmentActivity
) {

    fun execute() {
        PointChargeViewModel.showErrorDialog(viewModel, host)
    }
}
