/*
 * Handles the result of the token request that comes before a member-ID card charge. On success it
 * starts the card charge flow with the ID token, the token value and the cookie string. If the
 * biometric setup flag is on, it instead clears the flag and reports success to the input
 * fragment. On failure it picks its handling by the error's cause, and it then clears the
 * biometric setup flag.
 */
package app.charge.callback

import app.model4.ChargeRequest
import app.charge2.CardChargeFlow
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.dialog2.DialogButtonClickAdapter
import params.DialogParams
import app.auth2.AppAuthErrorInfo
import app.autocharge2.TopPageNavigator
import app.biometric.ContextException
import app.cancel.ErrorChecker
import app.errordialog.ErrorDialogFactory
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.view.charge.RakutenIdCharge
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment
import r10.one.auth.Token
import livedata.AsyncResult
import app.auth.request.InvalidRequestException

class ChargeExecutionResultHandler(
    private val viewModel: ChargeAuthViewModel,
    private val charge: RakutenIdCharge
    ) : (AsyncResult<Pair<Token, String>>) -> Unit {

    override fun invoke(res: AsyncResult<Pair<Token, String>>) {
        // AsyncResultの結果を受け取る
        res.data?.let {
            // The ID token is read from the sign-in view model as a string, not taken from the
            // result pair.
            val idToken = viewModel.userAuthorizationViewModel.currentIdToken().toString()
            // A null flag counts as false, so the charge runs unless biometric setup is explicitly
            // in progress.
            if (viewModel.biometricsAuthFlag.value == null || viewModel.biometricsAuthFlag.value == false) {
                // The request holds the ID token, the a value of the pair's Token, and the pair's
                // second string as raCookie.
                val chargeRequest = ChargeRequest().apply {
                    this.idToken = idToken
                    this.token = it.first.a
                    this.raCookie = it.second
                }
                // The !! throws if chargeModel is null. The request is stored on the model before
                // the flow starts, and the same values are also passed to startChargeFlow
                // directly.
                charge.chargeModel!!.request = chargeRequest
                CardChargeFlow.startChargeFlow(
                    charge,
                    charge.chargeModel!!.record.header,
                    idToken,
                    it.first.a,
                    it.second,
                    CardChargeFlow.ChargeFlowMode.CHARGE_EXECUTION,
                    RakutenIdCharge.CardChargeFlowCallback()
                )
            } else {
                // 生体認証設定後の処理
                viewModel.biometricsAuthFlag.setValue(false)
                // No charge is started on this path. The progress dialog is hidden and the input
                // fragment is told the charge succeeded.
                ProgressDialogFragment.hideChargeProgressDialog(charge)
                ChargeInputFragment.find(charge.supportFragmentManager)!!.onChargeSuccess()
            }
        } ?: run {
            // res.error takes the charge screen and returns the error whose cause picks the branch
            // below.
            val err = res.error(charge)

            when(val cause = err.cause) {
                is InvalidRequestException -> {
                    ProgressDialogFragment.hideChargeProgressDialog(charge)
                    ChargeInputFragment.find(charge.supportFragmentManager)!!.onChargeCancel()
                    // The biometric info dialog appears only if an earlier ValidationException set
                    // the mismatch flag. Its close listener is TopPageNavigator(1).
                    if (viewModel.idMismatchFlag.value == true) {
                        val dialogParam = DialogParams().apply {
                            title = charge.getString(R.string.text_biometrics_info)
                            positiveLabel = charge.getString(R.string.button_details)
                            closeListener = TopPageNavigator(1)
                        }
                        StandardAlertDialogFragment.showDialog(charge, dialogParam)
                    }
                }
                is AppAuthErrorInfo.ValidationException -> {
                    // IDの不一致
                    viewModel.idMismatchFlag.setValue(true)
                    // This branch neither hides progress nor cancels the input here. It passes
                    // logout a RakutenIdAuthResultAction, which hides the progress dialog and
                    // shows the error dialog for err when it is invoked.
                    viewModel.userAuthorizationViewModel.logout(
                        RakutenIdAuthResultAction(
                            charge,
                            err
                        )
                    )
                }
                is ContextException.AuthError -> {
                    ProgressDialogFragment.hideChargeProgressDialog(charge)
                    ChargeInputFragment.find(charge.supportFragmentManager)!!.onChargeCancel()

                    // The positive button goes to ChargeErSettingDialogListener and the negative
                    // button to ChargeErNotSettingDialogListener, each wrapped in
                    // DialogButtonClickAdapter.
                    val dialogParams = DialogParams().apply {
                        title = charge.getString(R.string.mobile_edy_p_existingdo_cash_charge_kyotenaerror)
                        positiveLabel = charge.getString(R.string.ep_button_appset)
                        positiveListener = DialogButtonClickAdapter(ChargeErSettingDialogListener())
                        negativeLabel = charge.getString(R.string.ep_button_appnotset)
                        negativeListener = DialogButtonClickAdapter(ChargeErNotSettingDialogListener())
                    }
                    StandardAlertDialogFragment.showDialog(charge, dialogParams)
                }
                is ContextException.ServerError -> {
                    ProgressDialogFragment.hideChargeProgressDialog(charge)
                    ChargeInputFragment.find(charge.supportFragmentManager)!!.onChargeCancel()
                    // Only a close button is offered, and IdChargeDialogAction handles it.
                    val dialogParams = DialogParams().apply {
                        title = charge.getString(R.string.biometric_read_error)
                        negativeLabel = charge.getString(R.string.ep_button_close)
                        negativeListener = IdChargeDialogAction()
                    }
                    StandardAlertDialogFragment.showDialog(charge, dialogParams)

                }
                else -> {
                    ProgressDialogFragment.hideChargeProgressDialog(charge)
                    // 通常のエラー
                    ChargeInputFragment.find(charge.supportFragmentManager)!!.onChargeCancel()
                    val errDf = ErrorDialogFactory.createErrorDialog(charge, err).apply {
                        // RakutenIdChargeDialogListener is set only when
                        // ErrorChecker.shouldClearSession is true. Otherwise no close listener is
                        // set here.
                        if (ErrorChecker.shouldClearSession(err)) {
                            closeListener = RakutenIdChargeDialogListener(charge)
                        }
                    }
                    StandardAlertDialogFragment.showDialog(charge, errDf)
                }
            }
            // Runs after every error branch, including the ValidationException one, so the flag
            // reads false after a failure. It is not reached if a !! above throws because the
            // input fragment is missing.
            viewModel.biometricsAuthFlag.setValue(false)
        }
    }
}
