package authoperation

import app.autocharge3.AuthOperationViewModel
import app.autocharge3.AuthOperationViewModel.OperationType
import app.dialog.ProgressDialogFragment
import jp.belvevio.edyapp.android.common.activity.InternalBrowser
import livedata.AsyncResult

/**
 * Receives the exchange token and RA cookie that a new login (credit-card auto-charge setting)
 * delivers together: stores the ID token and cookie in the credit-card operation's context and
 * runs the check, or shows the error. The request is then closed (operation NONE).
 */
class AuthTokenObserver(
    private val viewModel: AuthOperationViewModel,
    private val browser: InternalBrowser,
) : (AsyncResult<out Pair<Any?, Any?>>?) -> Unit {

    override fun invoke(result: AsyncResult<out Pair<Any?, Any?>>?) {
        if (result == null ||
            viewModel.operationType.value != OperationType.RAKUTEN_CREDIT_CARD_AUTO_CHARGE_SETTING_LOGIN
        ) {
            return
        }
        viewModel.operationType.value = OperationType.NONE
        val operation = AuthOperationViewModel.Operations.CreditCardOperation(viewModel)
        val tokens = result.data
        if (tokens == null) {
            ProgressDialogFragment.dismissIfShowing(browser)
            AuthOperationViewModel.Operations.CreditCardOperation.showResult(operation, browser, result.getError(browser))
            return
        }
        val context = operation.operationContext ?: return
        context.idToken = viewModel.userAuthorizationViewModel.currentIdToken()?.raw ?: ""
        context.raCookie = tokens.second as? String
        viewModel.operationContext.value = context
        operation.execute(browser, false)
    }
}
