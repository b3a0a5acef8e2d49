/*
 * Receives the result of a login started from the top page and resumes whichever operation the
 * view model recorded in userAuthOperation. Each branch first checks result.data. When data is
 * present, it copies the current ID token into the operation's context and, for the bank flows,
 * also stores the data as raCookie. The bank, point and Edy-to-cash flows also record an Edy
 * number as pending on TopPage, and the handler's check is then rerun with false. When data is
 * absent, the progress dialog is dismissed and the error is shown. The point charge and
 * Edy-to-cash flows reuse card info cached on the page model, or request it first from the device
 * card info requester.
 */
package app.click.topmenu

import android.app.Application
import app.auth.request.InvalidRequestException
import app.auth2.getPreferredUsername
import app.autocharge3.applyResult
import app.balance.CardInfoFlow
import app.balance.CardInfoLambdaCallback
import app.charge.ErrorNavigator
import app.dialog.ProgressDialogFragment
import app.edy.request.DeviceCardInfoRequester as EdyRequestApi
import app.error.ContextError
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.gateway.ActivityResultCallback
import jp.belvevio.edyapp.android.view.top.TopPage

/**
 * Implemented as a plain function from RawDataWithError to Unit, so it can be passed wherever a
 * login result callback is expected. It holds the view model and page that it resumes.
 */
class TopPageLoginCallback : (RawDataWithError<*>) -> Unit {

    constructor(viewModel: TopPageViewModel, topPage: TopPage) {
        this.viewModel = viewModel
        this.topPage = topPage
    }

    private val topPage: TopPage
    private val viewModel: TopPageViewModel

    override fun invoke(result: RawDataWithError<*>) {
        // The pending operation is read when the result arrives, so it must be set before the
        // login starts. A null value, or an operation not listed here, reaches the else branch and
        // is only reset.
        when(viewModel.userAuthOperation.value as TopPageViewModel.UserAuthOperation?) {
            TopPageViewModel.UserAuthOperation.MYPAGE_LOGIN -> myPageLogin(result)
            TopPageViewModel.UserAuthOperation.BANK_CHARGE_LOGIN -> bankChargeLogin(result)
            TopPageViewModel.UserAuthOperation.BANK_CHARGE_SETTING_LOGIN -> bankChargeSettingLogin(result)
            TopPageViewModel.UserAuthOperation.BANK_AUTO_CHARGE_SETTING_LOGIN -> bankAutoChargeSettingLogin(result)
            TopPageViewModel.UserAuthOperation.POINT_CHARGE_LOGIN -> pointChargeLogin(result)
            TopPageViewModel.UserAuthOperation.EDY_TO_CASH -> edyToCash(result)
            // these operations keep their pending state
            TopPageViewModel.UserAuthOperation.RAKUTEN_ID_CHARGE_LOGIN -> return
            TopPageViewModel.UserAuthOperation.CHARGE_SETTING_LOGIN -> return
            TopPageViewModel.UserAuthOperation.RAKUTEN_CREDIT_CARD_AUTO_CHARGE_SETTING_LOGIN -> return
            else -> {}
        }
        viewModel.userAuthOperation.value.toString()
        // The six handled operations, plus any null or unlisted value, end here. This leaves no
        // pending operation once a result has been processed.
        viewModel.userAuthOperation.value = TopPageViewModel.UserAuthOperation.NONE
    }

    /**
     * Shared failure path. It dismisses the progress dialog before any error is shown. An error
     * whose cause is InvalidRequestException gets no error screen, only the dismissal.
     */
    private fun showErrorFor(result: RawDataWithError<*>) {
        ProgressDialogFragment.dismissIfShowing(topPage)
        val error = result.toError(topPage)
        if (error.cause !is InvalidRequestException) {
            ErrorNavigator.showError(topPage, error, null, true)
        }
    }


    /**
     * My page login needs only the ID token. If the handler has no current context, the token copy
     * is skipped but checkMyPageLogin still runs.
     */
    private fun myPageLogin(result: RawDataWithError<*>) {
        val handler = viewModel.MyPageLoginHandler()

        if (result.data != null) {
            val idToken = viewModel.userAuthorizationViewModel.currentIdToken().toString()
            val context = handler.currentContext()
            if (context != null) {
                context.idToken = idToken
            }
            handler.checkMyPageLogin(topPage, false)
        } else {
            showErrorFor(result)
        }
    }



    private fun bankChargeLogin(result: RawDataWithError<*>) {
        val handler = viewModel.BankChargeHandler()
        // The login data is expected to be a String cookie. A non-String value makes this cast
        // throw ClassCastException.
        val raCookie = result.data as String?
        if (raCookie != null) {
            val context = handler.currentContext()
            if (context != null) {
                val issuedParam = context.issuedParam
                if (issuedParam != null) {
                    val label = issuedParam.label
                    if (label != null) {
                        // The issued parameter's label becomes the pending Edy number only when
                        // the context, the parameter and the label are all non-null. Otherwise the
                        // pending Edy number is not changed here.
                        TopPage.setPendingEdyNo(label)
                    }
                }
            }


            // The context is looked up again for each write. The cookie and the token are both
            // stored before checkBankCharge runs.
            val cookieContext = handler.currentContext()
            if (cookieContext != null) cookieContext.raCookie = raCookie


            val tokenContext = handler.currentContext()
            if (tokenContext != null) {
                val idToken = viewModel.userAuthorizationViewModel.currentIdToken().toString()
                tokenContext.idToken = idToken
            }
            handler.checkBankCharge(topPage, false)
        } else {
            showErrorFor(result)
        }
    }

    /**
     * Follows the same steps as the bank charge flow, except that the token is fetched before the
     * context lookup and written before the cookie. The check run at the end is
     * checkBankChargeSetting.
     */
    private fun bankChargeSettingLogin(result: RawDataWithError<*>){
        val handler = viewModel.BankChargeSettingHandler()
        val raCookie = result.data as String?
        if (raCookie != null) {
            val context = handler.currentContext()
            if (context != null){
                val issuedParam = context.issuedParam
                if (issuedParam != null){
                    val label = issuedParam.label
                    if (label != null){
                        TopPage.setPendingEdyNo(label)
                    }
                }
            }

            val idToken = viewModel.userAuthorizationViewModel.currentIdToken().toString()
            val tokenContext = handler.currentContext()
            if (tokenContext != null) tokenContext.idToken = idToken

            val cookieContext = handler.currentContext()
            if (cookieContext != null) cookieContext.raCookie = raCookie
            handler.checkBankChargeSetting(topPage, false)
        }
        else {
            showErrorFor(result)
        }
    }

    /**
     * Follows the bank charge pattern for the auto charge setting. Its failure branch repeats the
     * steps of showErrorFor inline.
     */
    private fun bankAutoChargeSettingLogin(result: RawDataWithError<*>) {
        val handler = viewModel.BankAutoChargeSettingHandler()
        val raCookie = result.data as String?
        if (raCookie != null) {
            val context = handler.currentContext()
            if (context != null) {
                val issuedParam = context.issuedParam
                if (issuedParam != null) {
                    // Reads the label through its getter here, where the other bank flows read
                    // the field.
                    val label = issuedParam.getLabel()
                    if (label != null) {
                        TopPage.setPendingEdyNo(label)
                    }
                }
            }

            val cookieContext = handler.currentContext()
            if (cookieContext != null) {
                cookieContext.raCookie = raCookie
            }


            val tokenContext = handler.currentContext()
            if (tokenContext != null) {
                val idToken = viewModel.userAuthorizationViewModel.currentIdToken().toString()
                tokenContext.idToken = idToken
            }
            handler.checkBankAutoChargeSetting(topPage, false)
        }
        else {
            ProgressDialogFragment.dismissIfShowing(topPage)
            val error = result.toError(topPage)
            if (error.cause !is InvalidRequestException) {
                ErrorNavigator.showError(topPage, error, null, true)
            }
        }
    }


    /**
     * Point charge takes its Edy number from the view model's operationContext rather than a
     * handler context. It uses the login data only as the display name in the navigation
     * parameters.
     */
    private fun pointChargeLogin(result: RawDataWithError<*>) {
        val raCookie = result.data as String?

        if (raCookie != null) {
            val session = viewModel.operationContext.value
            val pointContext = session as? TopPageViewModel.PointChargeOperationContext
            // A missing context, or one of another type, is reported through applyResult as an
            // UnexpectedContextError. This ends the flow before any Edy number is recorded.
            if (pointContext == null) {
                val error = ContextError.UnexpectedContextError(viewModel.getApplication<Application>())
                val throwable = error
                applyResult(error, "throwable", error, throwable)
                return
            }
            if (pointContext != null) {
                val edyNo = pointContext.edyNo

                TopPage.setPendingEdyNo(edyNo)

                // idToken の取得
                val idToken = viewModel.userAuthorizationViewModel.currentIdToken().toString()
                val navParams = TopPageViewModel.ChargeNavigation.ChargeNavigationParams()
                navParams.displayName = raCookie

                val cardInfo = topPage.pageModel.cardInfo
                // Without cached card info, the card info is requested first using the stored
                // request pair and the ID token, and CardInfoCallback continues with the Edy
                // number and navigation parameters. With cached info, the login session goes
                // straight to the point charge.
                if (cardInfo == null) {
                    val requestParams = CardInfoFlow.loadPair(topPage)
                    val second = requestParams.second
                    val first = requestParams.first


                    val flow = viewModel.loginSession

                    val callback = CardInfoCallback(viewModel, edyNo, navParams)
                    val callbackImpl = CardInfoLambdaCallback(flow, callback)

                    EdyRequestApi.execute(topPage, callbackImpl, second, first, idToken)
                } else {
                    val flow = viewModel.loginSession
                    flow.proceedPointCharge(edyNo, cardInfo, navParams)
                }
            } else {
                val error = ContextError.UnexpectedContextError(viewModel.getApplication<Application>())
                val throwable = error
                applyResult(error, "throwable", error, throwable)
            }

        } else {
            showErrorFor(result)
        }
    }



    /**
     * Edy-to-cash checks the login data only for null and then relies on the operation context. It
     * needs card info that includes rakutenPointInfo.
     */
    private fun edyToCash(result: RawDataWithError<*>) {
        val state = viewModel.EdyToCashHandler()
        if (result.data != null) {
            val session = viewModel.operationContext.value
            val cashContext = session as? TopPageViewModel.EdyToCashOperationContext
            // As in the point charge flow, a missing or mistyped context goes to applyResult and
            // stops before the pending Edy number is set.
            if (cashContext == null) {
                val error = ContextError.UnexpectedContextError(viewModel.getApplication<Application>())
                val throwable = error
                applyResult(error, "throwable", error, throwable)
                return
            }

            val checkedContext = cashContext!!
            val edyNo = checkedContext.edyNo

            TopPage.setPendingEdyNo(edyNo)

            val idToken = viewModel.userAuthorizationViewModel.currentIdToken().toString()
            val cardInfo = topPage.pageModel.cardInfo
            val requestParams = CardInfoFlow.loadPair(topPage)

            // For example, cached card info whose rakutenPointInfo is null still triggers a fresh
            // request. Its result goes to CardInfoResultHandler along with the handler and the ID
            // token.
            if (cardInfo == null || cardInfo.rakutenPointInfo == null) {
                val second = requestParams.second
                val first = requestParams.first
                val resultHandler = CardInfoResultHandler(topPage, viewModel, state, idToken)
                EdyRequestApi.execute(
                    topPage, ActivityResultCallback(topPage, resultHandler, null), second, first, idToken
                )
            } else {

                // キャッシュされた cardInfo を渡す
                ProgressDialogFragment.dismissIfShowing(topPage)

                // userName is null when there is no current token. The cached card info is passed
                // straight to startEdyToCashCharge without a new request.
                val token = viewModel.userAuthorizationViewModel.currentIdToken()
                val userName = token?.let { getPreferredUsername(it) }
                val currentToken = viewModel.userAuthorizationViewModel.currentIdToken()
                topPage.startEdyToCashCharge(userName, idToken, currentToken?.c(), cardInfo)
            }
        } else {
            showErrorFor(result)
        }
    }
}
