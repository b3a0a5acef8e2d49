/*
 * Drives the receipt amount confirmation screen: submit shows a progress dialog and starts login,
 * while the nested callback classes react to the later network and upload stages.
 * OnlineMoveCallback handles the move request used when the summary is not visible, and on success
 * starts an uploader whose progress goes to FssCallback. OnlineShowCallback is wrapped in
 * EdyOnlineFlow.MoveCallback for the visible-summary path. Every callback holds the activity
 * weakly and returns early once it is gone. The idMismatch flag lives in saved state and is shared
 * with ReceiptAuthResultHandler.
 */
package app.melmebex

import android.app.Application
import android.content.Context
import android.content.Intent
import android.widget.Button
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.auth3.UserAuthorizationViewModel
import app.charge.ErrorHandler
import app.charge.NfcUtils
import app.dialog.ProgressDialogFragment
import params.ConfirmDialogParams
import app.initerror.ErrorType
import app.flow2.FlowCallback
import app.flow2.ReceiptAuthCallback as FssFlow
import app.flow3.ChargeSettingsSync
import app.flow3.EdyOnlineFlow
import app.charge.state.ResultStore as ReceiptCompleteState
import app.model2.NamedRecord as TransitionParameter
import app.util.ClientFactory
import edy.net.request.ApiAsyncTask
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineMoveRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineMoveResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean
import jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountConfirm
import jp.belvevio.edyapp.android.view.melmebex.ReceiptComplete
import java.lang.ref.WeakReference

class ReceiptAmountViewModel(application: Application, savedStateHandle: SavedStateHandle) : AndroidViewModel(application) {
    /**
     * Backed by the "ID_MISMATCH" saved-state key with default false, so the value survives
     * process recreation. ReceiptAuthResultHandler sets it on a validation error and reads it on
     * an invalid request.
     */
    val idMismatch: MutableLiveData<Boolean> = savedStateHandle.getLiveData("ID_MISMATCH", false)
    /**
     * Must be assigned before submit or any result handler touches it; otherwise access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel

    /**
     * Returns right after starting login; nothing here dismisses the retry-style progress dialog.
     */
    fun submit(confirmActivity: ReceiptAmountConfirm) {
        val params = ConfirmDialogParams()
        ErrorHandler.setRetryProgress(params, confirmActivity)
        ProgressDialogFragment.show(confirmActivity, params)
        this.userAuthorizationViewModel.login()
    }

    /**
     * Holding the activity through a WeakReference keeps a pending request from retaining a
     * finished screen.
     */
    class OnlineMoveCallback(val weakActivity: WeakReference<ReceiptAmountConfirm>) : ApiAsyncTask.ApiAsyncTaskCallbacks<EdyOnlineMoveRequestBean, EdyOnlineMoveResultBean> {
        override fun onFailure(result: EdyOnlineMoveResultBean, context: Context, requestBean: EdyOnlineMoveRequestBean?) {
            // Each callback re-reads the reference, because the activity may be gone or collected
            // by the time the response arrives.
            if (!NfcUtils.isActivityGone(this.weakActivity.get())) {
                val receiptAmountConfirm = this.weakActivity.get()
                if (receiptAmountConfirm != null) {
                    receiptAmountConfirm.viewModel.enableConfirmButton(receiptAmountConfirm)
                    // A visible summary routes the failure through handleDucError with
                    // ERROR_TYPE_D; otherwise a generic error dialog is shown.
                    if (receiptAmountConfirm.state.summary.visible) {
                        EdyOnlineFlow.handleDucError(result, receiptAmountConfirm, ErrorType.ERROR_TYPE_D)
                    } else {
                        ErrorHandler.showErrorWithDialog(receiptAmountConfirm, result, null, null)
                    }
                }
            }
        }

        override fun onStart(context: Context, request: EdyOnlineMoveRequestBean?, task: ApiAsyncTask<EdyOnlineMoveRequestBean, EdyOnlineMoveResultBean>) {
            if (!NfcUtils.isActivityGone(this.weakActivity.get())) {
                val receiptAmountConfirm = this.weakActivity.get()
                if (receiptAmountConfirm != null) {
                    val params = ConfirmDialogParams()
                    ErrorHandler.setRetryProgress(params, receiptAmountConfirm)
                    ProgressDialogFragment.show(receiptAmountConfirm, params)
                    // The confirm button stays disabled while the request runs; a failure, a
                    // refused uploader start or FssCallback turns it back on.
                    receiptAmountConfirm.findViewById<Button>(R.id.button_confirm).isEnabled = false
                }
            }
        }

        override fun onSuccess(edyOnlineMoveResultBean: EdyOnlineMoveResultBean?, context: Context, edyOnlineMoveRequestBean: EdyOnlineMoveRequestBean?) {
            if (!NfcUtils.isActivityGone(this.weakActivity.get())) {
                val confirmActivity = this.weakActivity.get()
                if (confirmActivity != null) {
                    // A success must carry a result bean; a null bean throws NullPointerException
                    // here.
                    val resultBean = edyOnlineMoveResultBean!!
                    val startUrl = resultBean.fssStartUrl
                    val sessionId = resultBean.fssSessionId
                    val summary = confirmActivity.state.summary
                    val serialNumber = summary.cardId
                    val cardNumber = summary.cardNumber
                    val callback = FssCallback(WeakReference(confirmActivity))
                    // If start returns false, the upload did not begin, so the dialog is closed
                    // and the button re-enabled for another try.
                    if (!ClientFactory.createUploader(confirmActivity, startUrl, FssFlow(confirmActivity, callback), serialNumber, cardNumber, sessionId).start()) {
                        ProgressDialogFragment.dismissIfShowing(confirmActivity)
                        confirmActivity.viewModel.enableConfirmButton(confirmActivity)
                    }
                }
            }
        }
    }

    /**
     * Both onRequestStarted and onFinished close the dialog and re-enable the button, so either
     * order leaves the screen usable.
     */
    class FssCallback(val activityRef: WeakReference<ReceiptAmountConfirm>) : FlowCallback {

        override fun onStep(step: Int) {
            val activity = this.activityRef.get()
            if (NfcUtils.isActivityGone(activity)) {
                return
            }
            ProgressDialogFragment.postProgress(false, activity, step)
        }

        override fun onRequestStarted() {
            if (!NfcUtils.isActivityGone(this.activityRef.get())) {
                val fragment = this.activityRef.get() ?: return
                ProgressDialogFragment.dismissIfShowing(fragment)
                val viewModel = fragment.viewModel
                viewModel.enableConfirmButton(fragment)
            }
        }

        override fun onFinished() {
            if (!NfcUtils.isActivityGone(this.activityRef.get())) {
                val fragment = this.activityRef.get() ?: return
                ProgressDialogFragment.dismissIfShowing(fragment)
                val viewModel = fragment.viewModel
                viewModel.enableConfirmButton(fragment)
            }
        }

        override fun onSuccess() {
            if (!NfcUtils.isActivityGone(this.activityRef.get())) {
                val fragment = this.activityRef.get() ?: return
                val state = fragment.state
                val summary = state.summary
                // With no visible summary, the flow ends on ReceiptComplete, started for the
                // request code of a fresh ResultEntry that is also sent as TRANSITION_PARAMETER.
                if (!summary.visible) {
                    val transitionParameter: TransitionParameter = ReceiptCompleteState.ResultEntry()
                    val intent = Intent(fragment, ReceiptComplete::class.java)
                    intent.putExtra("TRANSITION_PARAMETER", transitionParameter)
                    fragment.startActivityForResult(intent, transitionParameter.requestCode)
                    return
                }
                val flags = state.flags
                val originalResult = state.secondaryLabel
                // The labels passed here hold what ReceiptAuthResultHandler stored: the ID token
                // string, the token's a value and the cookie. This path passes false where
                // OnlineShowCallback passes true.
                ChargeSettingsSync.startInitialSettingFlow(fragment, summary.cardNumber, summary.cardId, originalResult, state.errorMessage, summary.caption, flags.active, false, state.footer)
            }
        }
    }

    /**
     * ReceiptAuthResultHandler uses this when the summary is visible and the amount is positive.
     */
    class OnlineShowCallback(val activityRef: WeakReference<ReceiptAmountConfirm>) : EdyOnlineFlow.LinkCallback {

        override fun onProgress(progress: Int) {
            val fragment = this.activityRef.get()
            if (NfcUtils.isActivityGone(fragment)) {
                return
            }
            ProgressDialogFragment.postProgress(false, fragment, progress)
        }

        override fun onShowResult(result: EdyOnlineShowResultBean) {
            if (!NfcUtils.isActivityGone(this.activityRef.get())) {
                val fragment = this.activityRef.get() ?: return
                // The branches are the reverse of FssCallback.onSuccess: a visible summary goes to
                // the initial setting flow, otherwise to ReceiptComplete.
                if (fragment.state.summary.visible) {
                    val state = fragment.state
                    val summary = state.summary
                    val originalResult = state.secondaryLabel
                    val flags = state.flags
                    ChargeSettingsSync.startInitialSettingFlow(fragment, summary.cardNumber, summary.cardId, originalResult, state.errorMessage, summary.caption, flags.active, true, state.footer)
                    return
                }
                val transitionParameter: TransitionParameter = ReceiptCompleteState.ResultEntry()
                val intent = Intent(fragment, ReceiptComplete::class.java)
                intent.putExtra("TRANSITION_PARAMETER", transitionParameter)
                fragment.startActivityForResult(intent, transitionParameter.requestCode)
            }
        }

        /**
         * Only dismisses the dialog; the confirm button is left as it is.
         */
        override fun onComplete() {
            val activity = this.activityRef.get()
            if (NfcUtils.isActivityGone(activity)) {
                return
            }
            ProgressDialogFragment.dismissIfShowing(activity)
        }
    }

    /**
     * Looks the button up by id on each call, so it acts on whichever activity instance is passed.
     */
    fun enableConfirmButton(fragment: ReceiptAmountConfirm) {
        fragment.findViewById<Button>(R.id.button_confirm).isEnabled = true
    }
}
