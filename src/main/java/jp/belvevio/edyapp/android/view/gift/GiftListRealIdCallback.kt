/*
 * Does the same as GiftListLoginCallback, except that a successful login leads to a
 * SEND_REAL_ID_TO_SERVER request for a CardDetails card. Because of that purpose, GiftListUpdater
 * sends the result to the detail screen instead of rebuilding the list, and a failed API response
 * is still posted as a normal result.
 */
package jp.belvevio.edyapp.android.view.gift

import androidx.fragment.app.Fragment
import app.auth.request.InvalidRequestException
import felica.model.CardDetails
import app.dialog.StandardAlertDialogFragment
import app.errordialog.ErrorDialogFactory
import gift.GiftListErrorListener
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError

/**
 * 実IDをサーバーに送信するためのカード情報取得に使用する Function1
 */
class GiftListRealIdCallback(
    private val model: GiftListFragmentViewModel,
    private val fragment: Fragment,
    private val cardInfo: CardDetails
) : (RawDataWithError<String?>) -> Unit {

    override fun invoke(wrapper: RawDataWithError<String?>) = model.run {
        if (wrapper.isSuccess()) {
            // toString() never yields null, so the resulting request is always flagged as logged
            // in.
            val idToken: String? = userAuthorizationViewModel.currentIdToken().toString()
            val edyNo = cardInfo.edyNo
            // The idm comes from cardIdm here, unlike the CardIdentity.idm used by the refresh
            // path.
            val idm = cardInfo.cardIdm
            val purpose = GiftListFragmentViewModel.GetDeviceCardInfoPurpose.SEND_REAL_ID_TO_SERVER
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
                    // InvalidRequestException failures stay silent: no dialog is shown, but the
                    // progress bar is still hidden.
                    if (webviewError.cause !is InvalidRequestException) {
                        it.listener = GiftListErrorListener(this)
                        StandardAlertDialogFragment.showDialog(context, it)
                    }
                }
            }
            // Hidden here only on failure; on success the API callback hides it once the response
            // arrives.
            progressBarVisibility.value = false
        }
    }

}
