package support

import app.charge.ErrorHandler
import jp.belvevio.edyapp.android.view.gift.GiftListFragment
import jp.belvevio.edyapp.android.view.gift.GiftListFragmentViewModel

/**
 * Shows the service's error for a card list request that failed (the list keeps what it showed),
 * then clears the result so it is shown once.
 */
class ErrorResultObserver(private val fragment: GiftListFragment) :
    (GiftListFragmentViewModel.DeviceCardInfoResult) -> Unit {

    override fun invoke(result: GiftListFragmentViewModel.DeviceCardInfoResult) {
        val activity = fragment.activity ?: return
        fragment.viewModel.deviceCardInfoResultError.value = null
        ErrorHandler.showErrorWithDialog(activity, result.result, null, null)
    }
}
