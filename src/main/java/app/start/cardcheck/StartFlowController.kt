/*
 * Drives the Start screen's authorization and device-card steps but keeps no state of its own. The
 * OperationContext lives in StartViewModel's saved-state LiveData, so listeners and handlers build
 * a new controller whenever they need one. In this class only startUserAuthorization installs a
 * context, and handlers fill its token before calling loadDeviceCardInfo. loadDeviceCardInfo then
 * syncs the server's card list and chooses the top page, the register-card dialog, the add-card
 * flow or a notice dialog.
 */
package app.start.cardcheck

import android.app.Application
import app.autocharge3.applyResult
import cardsetup.CardSetup as EdyCardSetup
import app.charge.CardUtils
import braroza.DialogButtonAction as DialogClickListener
import app.dialog.StandardAlertDialogFragment
import braroza.DialogButtonAction
import params.DialogParams
import app.edy.request.DeviceCardRequests
import app.error.ContextError
import toppage.TopPageParams
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.gateway.ActivityResultCallback
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean
import jp.belvevio.edyapp.android.view.start.Start
import jp.belvevio.edyapp.android.view.top.TopPage
import java.io.Serializable

/**
 * Start画面のフローを制御するクラス。
 */
class StartFlowController(val viewModel: StartViewModel) {

    fun startUserAuthorization(start: Start) {
        // A new context resets the token to empty, so a token from an earlier run is not carried
        // over.
        val operationContext = OperationContext()
        viewModel.operationContext.value = operationContext
        viewModel.userAuthorizationViewModel.startRaCookieMediation(start)
    }

    fun checkUserAuthorization(start: Start, doLogout: Boolean) {
        // This local name shadows the controller's viewModel and refers to the user authorization
        // view model.
        val viewModel = viewModel.userAuthorizationViewModel
        // AuthRetryListener passes true and NoAuthRetryListener passes false. Either way,
        // authorization restarts once the logout or session clear calls back.
        if (doLogout) {
            viewModel.logout { startUserAuthorization(start) }
        } else {
            viewModel.clearSession { startUserAuthorization(start) }
        }
    }

    fun showRegisterCardDialog(start: Start) {
        DialogParams().let {
            it.cancelable = false
            it.message = start.getString(R.string.get_device_card_info_no_card_message)
            it.positiveButtonText = start.getString(R.string.dialog_button_ok)
            it.closeListener = DialogButtonAction(this, 1)
            StandardAlertDialogFragment.showDialog(start, it)
        }
    }

    fun showLoginDialog(start: Start) {
        DialogParams().let {
            it.cancelable = false
            it.message = start.getString(R.string.login_message)
            it.positiveButtonText = start.getString(R.string.dialog_button_ok)
            // DialogClickListener is an import alias of DialogButtonAction, so this dialog closes
            // with the same action and argument as the register-card dialog.
            it.closeListener = DialogClickListener(this, 1)
            StandardAlertDialogFragment.showDialog(start, it)
        }
    }

    fun loadDeviceCardInfo(start: Start, showRegisterDialog: Boolean) {
        // The token is read with !!, so a call made before an operation context exists throws
        // here.
        val token = operationContext!!.token
        DeviceCardRequests.getDeviceCardInfo(
            start.applicationContext,
            ActivityResultCallback<jp.belvevio.edyapp.android.common.network.servers.duc.requests.CardGetDeviceCardInfoRequestBean, CardGetDeviceCardInfoResultBean, Start>(start, { activity, _, e ->
                val response = e.data as CardGetDeviceCardInfoResultBean?
                if (response != null) {
                    CardUtils.syncDeviceCards(activity, response, false)
                    CardUtils.restoreCardTokens(activity)
                    // For example, a response with two NFC cards goes to the top page. With none,
                    // CookieCheckHandler (true) gets the register-card dialog and
                    // LoginResultHandler (false) gets the add-card flow.
                    if (response.nfcCardInfoMap.isNotEmpty()) {
                        CardUtils.restoreCardTokens(activity)
                        TopPage.startTopPage(activity, TopPageParams.TopPageTransition().also {
                            val startParams = activity.model
                            it.tab = startParams.tab
                            it.cardId = startParams.cardId
                        it.type = startParams.transitionType
                        }, false)
                        activity.finish()
                    } else if (showRegisterDialog) {
                        this.showRegisterCardDialog(activity)
                    } else {
                        EdyCardSetup.launchAddCardFlow(activity)
                    }
                } else {
                    // A null response means the request failed, and the error carried in the
                    // callback picks the fallback.
                    val error = e.toAppError(activity)
                    val applicationContext = activity.applicationContext
                    // An incompatible device gets only a notice dialog; Start stays open.
                    if (error is DucServerError &&
                        error.codeStr == DucServerError.ErrorCode.INCOMPATIBLE_DEVICE_ERROR_CODE.codeStr
                    ) {
                        activity.showNoticeDialog(error.localizedMessage)
                    } else if (CardUtils.hasNoStoredCards(applicationContext)) {
                        CardUtils.restoreCardTokens(applicationContext)
                        this.showRegisterCardDialog(activity)
                    } else {
                        CardUtils.restoreCardTokens(activity)
                        TopPage.startTopPage(activity, TopPageParams.TopPageTransition().also {
                            val startParams = activity.model
                            it.tab = startParams.tab
                            it.cardId = startParams.cardId
                        it.type = startParams.transitionType
                        }, false)
                        activity.finish()
                    }
                }
            }, null),
            token
        )
    }

    data class OperationContext(
        var token: String = "",
    ) : Serializable

    val operationContext: OperationContext?
        get() = viewModel.operationContext.value as? OperationContext ?: run {
            val error = ContextError.UnexpectedContextError(viewModel.getApplication<Application>())
            applyResult(error, "throwable", error, error)
            null
        }
}
