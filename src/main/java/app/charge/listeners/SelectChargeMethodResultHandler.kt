/*
 * Handles the cookie result on the charge method selection screen and starts the flow for the
 * chosen setting. With a cookie, the current ID token and the cookie go to CardTokenLauncher in
 * CHARGE_CONFIG mode for the credit card setting, or to BankChargeRequester.getChargeMethod for
 * the bank setting. Without a cookie, it dismisses the progress dialog and shows an error dialog
 * unless the cause is an InvalidRequestException.
 */
package app.charge.listeners

import app.auth.request.InvalidRequestException
import app.cancel.ErrorChecker
import app.charge2.CardChargeFlow
import app.charge2.CardTokenLauncher
import app.charge2.ChargeConfigNavigator
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.edy.request.BankChargeRequester
import app.errordialog.ErrorDialogFactory
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod
import payment.model.ChargeSetting

class SelectChargeMethodResultHandler(
    private val viewModel: SelectChargeMethodViewModel,
    private val selectChargeMethod: SelectChargeMethod,
    private val edyNo: String
) : (RawDataWithError<String>) -> Unit {
    override fun invoke(cookieWithError: RawDataWithError<String>) {
        val cookie = cookieWithError.data
        if (cookie != null) {
            val idToken = viewModel.userAuthorizationViewModel.currentIdToken().toString()
            // The setting is read from the screen's model, not from the view model. Any other
            // ChargeSetting falls into the empty branch, which starts nothing and leaves any
            // progress dialog as it is.
            when (selectChargeMethod.model.cardInfo) {
                ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE -> {
                    selectChargeMethod.let {
                        // The callback and the launcher receive the same detail and cookie; edyNo
                        // from the constructor is used only in this branch.
                        ChargeConfigNavigator.CardSelectionCallback(
                            selectChargeMethod.model.detail,
                            cookie
                        ).let { callback ->
                            CardTokenLauncher.start(
                                it,
                                selectChargeMethod.model.detail,
                                idToken, edyNo, cookie, CardChargeFlow.ChargeFlowMode.CHARGE_CONFIG, callback
                            )
                        }
                    }
                }
                ChargeSetting.BANK_CHARGE -> {
                    selectChargeMethod.let {
                        // The bank request passes the detail's label and then its name, followed
                        // by the ID token, the cookie and the callback built here.
                        SelectChargeMethod.ChargeGetChargeMethodCallback(it, idToken, cookie)
                            .let { callback ->
                                BankChargeRequester.getChargeMethod(
                                    it,
                                    selectChargeMethod.model.detail.label,
                                    selectChargeMethod.model.detail.name,
                                    idToken, cookie, callback
                                )
                            }
                    }
                }
                else -> {}
            }

        } else {
            selectChargeMethod.apply {
                ProgressDialogFragment.dismissIfShowing(this)
                val appError = cookieWithError.toAppError(applicationContext)
                // Inside the inline apply, this return exits invoke, so an InvalidRequestException
                // ends with no dialog.
                if (appError.cause is InvalidRequestException) return
                val dialogListener =
                    ErrorDialogFactory.create(applicationContext, appError).apply {
                        // Only a cancel error replaces the factory's dismiss listener with
                        // SelectChargeMethodDialogListener; any other error keeps what
                        // ErrorDialogFactory produced.
                        if (ErrorChecker.isCancelError(appError))
                            dismissListener = SelectChargeMethodDialogListener(selectChargeMethod)
                    }
                StandardAlertDialogFragment.showDialog(this, dialogListener)
            }
        }

    }
}
