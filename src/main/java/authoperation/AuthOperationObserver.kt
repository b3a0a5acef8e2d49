package authoperation

import app.autocharge3.AuthOperationViewModel
import app.autocharge3.AuthOperationViewModel.OperationType
import app.dialog.ProgressDialogFragment
import jp.belvevio.edyapp.android.common.activity.InternalBrowser
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError

/**
 * Receives the RA cookie that [AuthOperationViewModel.startOperation] asked for without a new
 * login (bank auto-charge setting): stores it with the current ID token in the bank operation's
 * context and runs the operation, or shows the error. The request is then closed (operation NONE).
 */
class AuthOperationObserver(
    private val viewModel: AuthOperationViewModel,
    private val browser: InternalBrowser,
) : (RawDataWithError<String?>?) -> Unit {

    override fun invoke(result: RawDataWithError<String?>?) {
        if (result == null || viewModel.operationType.value != OperationType.BANK_AUTO_CHARGE_SETTING_LOGIN) {
            return
        }
        viewModel.operationType.value = OperationType.NONE
        val operation = AuthOperationViewModel.Operations.BankOperation(viewModel)
        val cookie = result.data
        if (cookie == null) {
            ProgressDialogFragment.dismissIfShowing(browser)
            AuthOperationViewModel.Operations.BankOperation.showResult(operation, browser, result.getError(browser))
            return
        }
        val context = operation.getOperationContext() ?: return
        context.raCookie = cookie
        context.idToken = viewModel.userAuthorizationViewModel.currentIdToken()?.raw ?: ""
        viewModel.operationContext.value = context
        operation.execute(browser, false)
    }
}
