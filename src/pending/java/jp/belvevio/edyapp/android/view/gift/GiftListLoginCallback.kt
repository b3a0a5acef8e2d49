package jp.belvevio.edyapp.android.view.gift

import androidx.fragment.app.Fragment
import app.auth.request.InvalidRequestException
import app.edy.account.CardIdentity
import app.dialog.StandardAlertDialogFragment
import app.errordialog.ErrorDialogFactory
import gift.GiftListErrorListener
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError

/**
 * Runs after the web login artifact is fetched. On success it requests card info with the current
 * token to refresh the list.
 */
class GiftListLoginCallback(
    private val model: GiftListFragmentViewModel,
    private val fragment: Fragment,
    private val cardInfo: CardIdentity
) : (RawDataWithError<String?>) -> Unit {

    override fun invoke(wrapper: RawDataWithError<String?>) = model.run {
        if (wrapper.isSuccess()) {
            val idToken: String? = userAuthorizationViewModel.currentIdToken().toString()
            val edyNo = cardInfo.edyNo
            val idm = cardInfo.idm
            val purpose = GiftListFragmentViewModel.GetDeviceCardInfoPurpose.REFRESH_DATA
            GiftListFragmentViewModel.requestDeviceCardInfo(
                this,
                fragment,
                idToken,
                edyNo,
                idm,
                purpose
            )
        } else {
            fragment.activity?.also { context ->
                val webviewError = wrapper.createError(context)
                ErrorDialogFactory.create(context, webviewError).also {
                    // InvalidRequestException shows no dialog. Other errors show one whose
                    // listener gets this model.
                    if (webviewError.cause !is InvalidRequestException) {
                        it.listener = GiftListErrorListener(this)
                        StandardAlertDialogFragment.showDialog(context, it)
                    }
                }
            }
            // Hidden on every failure, even when there is no activity to show a dialog on.
            progressBarVisibility.value = false
        }
    }

}
