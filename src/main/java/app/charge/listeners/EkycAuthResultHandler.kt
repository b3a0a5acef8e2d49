package app.charge.listeners

import app.auth.request.InvalidRequestException
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.errordialog.ErrorDialogFactory
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.RcashEkycGetEkycAuthRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod

/**
 * Result of the eKYC status request sent before a charge from the charge method screen. Once the
 * server has answered, the charge goes on with the sign-in cookie as SelectChargeMethodResultHandler
 * does for the selected method; a failure is shown in a dialog.
 */
class EkycAuthResultHandler(
    private val edyNo: String,
    private val idm: String,
    private val idToken: String,
    private val raCookie: String
) : (SelectChargeMethod, RcashEkycGetEkycAuthRequestBean, RawDataWithError<RcashEkycGetEkycAuthResultBean>) -> Unit {

    override fun invoke(
        screen: SelectChargeMethod,
        request: RcashEkycGetEkycAuthRequestBean,
        result: RawDataWithError<RcashEkycGetEkycAuthResultBean>
    ) {
        if (result.data != null) {
            SelectChargeMethodResultHandler(screen.viewModel, screen, edyNo)
                .invoke(RawDataWithError(raCookie, null))
            return
        }
        ProgressDialogFragment.dismissIfShowing(screen)
        val appError = result.toAppError(screen.applicationContext)
        // A refused request (InvalidRequestException) ends here without a dialog.
        if (appError.cause is InvalidRequestException) return
        StandardAlertDialogFragment.showDialog(screen, ErrorDialogFactory.create(screen.applicationContext, appError))
    }
}
