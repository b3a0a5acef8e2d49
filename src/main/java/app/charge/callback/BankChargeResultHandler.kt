/*
 * Handles the result of an ID read before a bank charge. When an ID arrives and the biometric flag
 * is not set, it builds a charge session and a start-bank request from the current transfer record
 * and the entered amount. It runs that request on a background pool, with ChargeStartCallback
 * receiving the reply. When the read fails, the cause type picks one dialog. ChargeViewModel's
 * idMismatch and biometricsAuthSetting flags carry state between calls, and every failure clears
 * the biometric flag afterwards.
 */
package app.charge.callback

import android.os.AsyncTask
import app.biometric.ContextException.AuthError
import app.biometric.ContextException.ServerError
import app.charge2.BankChargeHelper
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.dialog2.DialogButtonClickAdapter
import params.DialogParams
import app.cancel.ErrorChecker
import app.errordialog.ErrorDialogFactory
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeStartBankRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeStartBankResultBean
import jp.belvevio.edyapp.android.view.charge.BankCharge
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment
import app.auth2.AppAuthErrorInfo.ValidationException
import payment.model.ChargeLimit
import edy.net.request.ApiAsyncTask
import app.auth.request.InvalidRequestException
import java.lang.ref.WeakReference

class BankChargeResultHandler(private val charge: BankCharge, private val viewModel: ChargeViewModel) :
    (RawDataWithError<String?>) -> Unit {
    /**
     * A non-null rawData.data is the read ID and means success. Null means the read failed and the
     * error path below runs.
     */
    override fun invoke(rawData: RawDataWithError<String?>) {
        (rawData.data as String?)?.let { idm ->
            if (viewModel.biometricsAuthSetting.value != true) {
                // This is reached when biometricsAuthSetting is false or unset. True takes the
                // else branch, which ends the flow as a success without sending any request.
                val loginToken = viewModel.userAuthViewModel.currentIdToken().toString()
                // ChargeInputFragment must be attached, or the non-null assertion throws. The
                // amount is read once here and reused for both the session and the request.
                val amount = ChargeInputFragment.find(charge.supportFragmentManager)!!.getChargeAmount()
                val callback = BankCharge.EmptyAuthCallback()
                val record = charge.transferHistory.record
                val chargeMethodDetail = record.detail
                val chargeMethodInfo = record.header
                val chargeLimit = ChargeLimit().apply {
                    chargeMaximum = chargeMethodInfo.chargeMaximum
                    maximum = chargeMethodInfo.maximum
                }
                val chargeSession = BankChargeHelper.ChargeSession().apply {
                    // The session holds the activity through a WeakReference, so a pending charge
                    // does not keep a finished activity in memory.
                    charge = WeakReference(this@BankChargeResultHandler.charge)
                    this.callback = callback
                    // The fss block bundles the amount, sign-in token and read ID that travel with
                    // the session into ChargeStartCallback.
                    fss.apply {
                        this.amount = amount
                        this.idToken = loginToken
                        this.idm = idm
                    }
                }
                val chargeStart = BankChargeHelper.ChargeStartCallback(chargeSession)
                val label = chargeMethodInfo.label
                val bankAccountId = chargeMethodInfo.bankAccountId
                val priority = chargeMethodInfo.priority
                val paymentWayId = chargeMethodDetail.paymentWayId
                val retryCount = chargeMethodInfo.retryCount
                val responseBean = ChargeStartBankResultBean()
                val requestBean = ChargeStartBankRequestBean(
                    charge, bankAccountId, label, amount, priority, paymentWayId, false,
                    chargeLimit, retryCount.toString(), idm
                )
                val asyncTask = ApiAsyncTask<ChargeStartBankRequestBean, ChargeStartBankResultBean>(
                    charge, requestBean, ApiTransformer<ChargeStartBankRequestBean, ChargeStartBankResultBean>() as edy.net.request.ApiRequestExecutor.RequestSpec<ChargeStartBankRequestBean, ChargeStartBankResultBean>,
                    responseBean, chargeStart as ApiAsyncTask.ApiAsyncTaskCallbacks<ChargeStartBankRequestBean, ChargeStartBankResultBean>
                )
                // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of
                // queuing behind them on the default serial executor.
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } else {
                // The flag is reset before reporting success, so the next ID read starts a real
                // charge.
                viewModel.biometricsAuthSetting.value = false
                ProgressDialogFragment.dismissIfShowing(charge)
                ChargeInputFragment.find(charge.supportFragmentManager)!!.onChargeSuccess()
            }
        } ?: run {
            // Converts the failed read into an AppError whose cause type selects the branch below.
            val error = rawData.toAppError(charge)
            when (val cause = error.cause) {
                is InvalidRequestException -> {
                    // Every branch except ValidationException first closes the progress dialog and
                    // cancels the input fragment's charge.
                    ProgressDialogFragment.dismissIfShowing(charge)
                    ChargeInputFragment.find(charge.supportFragmentManager)!!.onChargeCancel()
                    // idMismatch is set by the ValidationException branch and kept in saved state.
                    // This dialog therefore appears only after such a mismatch was recorded;
                    // otherwise the charge is cancelled with no dialog.
                    if (viewModel.idMismatch.value == true) {
                        val params = DialogParams().apply {
                            title = charge.getString(R.string.Authentication_Error_Title)
                            message = charge.getString(R.string.Authentication_Error_Message)
                            dismissListener = BankChargeReturnDialogAction()
                        }
                        StandardAlertDialogFragment.showDialog(charge, params)
                    }
                }

                is ValidationException -> {
                    // The mismatch is recorded before logout, which receives a
                    // BankChargeResultAction built from this activity and the error.
                    viewModel.idMismatch.value = true
                    viewModel.userAuthViewModel.logout(BankChargeResultAction(charge, error))
                }

                is AuthError -> {
                    ProgressDialogFragment.dismissIfShowing(charge)
                    ChargeInputFragment.find(charge.supportFragmentManager)!!.onChargeCancel()
                    val title = charge.getString(R.string.BiometricAuthentication_AuthenticationError_Title)
                    val message = charge.getString(R.string.BiometricAuthentication_AuthenticationError_Message)
                    val positiveText = charge.getString(R.string.BiometricAuthentication_AuthenticationError_PositiveText)
                    val params = DialogParams().apply {
                        // The dialog is not cancelable, so the user must pick a button: positive
                        // goes to ChargeDialogListener case 0 and negative to
                        // BankChargeNotSettingListener.
                        cancelable = false
                        this.title = title
                        this.message = message
                        positiveListener = DialogButtonClickAdapter(ChargeDialogListener(0))
                        this.positiveText = positiveText
                        negativeListener = DialogButtonClickAdapter(BankChargeNotSettingListener())
                    }
                    StandardAlertDialogFragment.showDialog(charge, params)
                }

                is ServerError -> {
                    ProgressDialogFragment.dismissIfShowing(charge)
                    ChargeInputFragment.find(charge.supportFragmentManager)!!.onChargeCancel()
                    val title = charge.getString(R.string.ChargePreparationEnabled_Title)
                    val positiveText = charge.getString(R.string.ChargePreparationEnabled_PositiveText)
                    val params = DialogParams().apply {
                        this.title = title
                        this.positiveText = positiveText
                        negativeListener = BankChargeCompleteAction()
                    }
                    StandardAlertDialogFragment.showDialog(charge, params)
                }

                else -> {
                    ProgressDialogFragment.dismissIfShowing(charge)
                    ChargeInputFragment.find(charge.supportFragmentManager)!!.onChargeCancel()
                    // Any other cause gets a generic dialog from ErrorDialogFactory. Only errors
                    // that ErrorChecker deems dismissable return to the top page when the dialog
                    // closes.
                    val errorParam = ErrorDialogFactory.create(charge, error)
                    if (ErrorChecker.isDismissable(error)) {
                        errorParam.dismissListener = BankChargeTopPageListener(charge)
                    }
                    StandardAlertDialogFragment.showDialog(charge, errorParam)
                }
            }
            // This runs after every error branch, so a failed read never leaves the biometric flag
            // set.
            viewModel.biometricsAuthSetting.value = false
        }
    }
}
