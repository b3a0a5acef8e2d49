/*
 * Resumes a charge flow after a login attempt, choosing the flow from the view model's
 * userAuthOperation, the state shared with whatever started the login. On success the login data
 * is copied into the matching handler's current context, and that handler's check is rerun with
 * false. On failure the spinner is closed and the error is shown. In both cases userAuthOperation
 * is reset to NONE.
 */
package app.click.topmenu

import app.auth.request.InvalidRequestException
import app.charge.ErrorNavigator
import app.click.topmenu.TopPageViewModel.UserAuthOperation
import app.dialog.ProgressDialogFragment
import jp.belvevio.edyapp.android.view.top.TopPage
import livedata.AsyncResult
import r10.one.auth.Token

class LoginStateResultHandler(
    private val viewModel: TopPageViewModel,
    private val topPage: TopPage
) : Function1<AsyncResult<*>, Unit> {
    override fun invoke(result: AsyncResult<*>) {
        topPage.run {
            // The operation is read when the result arrives, so it must already hold the operation
            // that started this login; for example, a result arriving while the value is
            // CHARGE_SETTING_LOGIN reruns checkSelectChargeSetting.
            when (viewModel.userAuthOperation.value) {
                UserAuthOperation.RAKUTEN_ID_CHARGE_LOGIN -> {
                    val param = viewModel.RakutenIdChargeHandler()
                    // result.data is null on failure. On success it is cast to a Pair whose first
                    // element must be a Token and whose second must be a String, or the casts
                    // below throw.
                    val data = result.data as Pair<*, *>?
                    if (data != null) {
                        // ログイン成功
                        param.currentContext()?.issuedParam?.label?.apply {
                            TopPage.setPendingEdyNo(this)
                        }
                        param.currentContext()?.exchangeToken = (data.first as Token).a
                        param.currentContext()?.raCookie = (data.second as String)
                        param.currentContext()?.idToken = viewModel.userAuthorizationViewModel.currentIdToken().toString()
                        // 実行を再開する
                        param.checkRakutenIdCharge(topPage, false)
                        viewModel.userAuthOperation.value?.toString()
                        // Clearing to NONE sends a second delivery of a login result to the no-op
                        // branch, so this flow is not resumed twice.
                        viewModel.userAuthOperation.value = UserAuthOperation.NONE
                    } else {
                        // ログイン失敗
                        ProgressDialogFragment.dismissIfShowing(topPage)
                        val error = result.toAppError(topPage)
                        // Errors caused by InvalidRequestException are not shown, but the spinner
                        // is still closed and the operation is still reset.
                        if (error.cause !is InvalidRequestException) {
                            ErrorNavigator.showError(topPage, error, null, true)
                        }
                        viewModel.userAuthOperation.value?.toString()
                        viewModel.userAuthOperation.value = UserAuthOperation.NONE
                    }
                }
                UserAuthOperation.CHARGE_SETTING_LOGIN -> {
                    // Unlike the branch above, this one uses only the Token from data.first;
                    // data.second is not read.
                    val param = viewModel.SelectChargeSettingHandler()
                    val data = result.data as Pair<*, *>?
                    if (data != null) {
                        // ログイン成功
                        param.currentContext()?.issuedParam?.edyNo?.apply {
                            TopPage.setPendingEdyNo(this)
                        }
                        param.currentContext()?.idToken = viewModel.userAuthorizationViewModel.currentIdToken().toString()
                        param.currentContext()?.exchangeToken = (data.first as Token).a
                        // 実行を再開する
                        param.checkSelectChargeSetting(topPage, false)
                        viewModel.userAuthOperation.value?.toString()
                        viewModel.userAuthOperation.value = UserAuthOperation.NONE
                    } else {
                        // ログイン失敗
                        ProgressDialogFragment.dismissIfShowing(topPage)
                        val error = result.toAppError(topPage)
                        if (error.cause !is InvalidRequestException) {
                            ErrorNavigator.showError(topPage, error, null, true)
                        }
                        viewModel.userAuthOperation.value?.toString()
                        viewModel.userAuthOperation.value = UserAuthOperation.NONE
                    }
                }
                UserAuthOperation.RAKUTEN_CREDIT_CARD_AUTO_CHARGE_SETTING_LOGIN -> {
                    // This branch reads only data.second and stores it as raCookie; the Token in
                    // data.first is not used.
                    val param = viewModel.RakutenCreditCardAutoChargeHandler()
                    val data = result.data as Pair<*, *>?
                    if (data != null) {
                        // ログイン成功
                        param.currentContext()?.issuedParam?.edyNo?.apply {
                            TopPage.setPendingEdyNo(this)
                        }
                        param.currentContext()?.idToken = viewModel.userAuthorizationViewModel.currentIdToken().toString()
                        param.currentContext()?.raCookie = (data.second as String)
                        // 実行を再開する
                        param.checkRakutenCreditCardAutoCharge(topPage, false)
                        viewModel.userAuthOperation.value?.toString()
                        viewModel.userAuthOperation.value = UserAuthOperation.NONE
                    } else {
                        // ログイン失敗
                        ProgressDialogFragment.dismissIfShowing(topPage)
                        val error = result.toAppError(topPage)
                        if (error.cause !is InvalidRequestException) {
                            ErrorNavigator.showError(topPage, error, null, true)
                        }
                        viewModel.userAuthOperation.value?.toString()
                        viewModel.userAuthOperation.value = UserAuthOperation.NONE
                    }
                }
                // These operations are neither resumed nor reset here, so userAuthOperation keeps
                // its value after this call.
                UserAuthOperation.MYPAGE_LOGIN,
                UserAuthOperation.BANK_CHARGE_LOGIN,
                UserAuthOperation.BANK_CHARGE_SETTING_LOGIN,
                UserAuthOperation.BANK_AUTO_CHARGE_SETTING_LOGIN,
                UserAuthOperation.POINT_CHARGE_LOGIN,
                UserAuthOperation.EDY_TO_CASH,
                UserAuthOperation.NONE -> {
                    /** 何もしない */
                }
                // null means no login operation was recorded, so nothing is done.
                null ->  {
                    /** ここへのフローは何もしない */
                }
                else -> {
                    // Any remaining operation value is only reset to NONE, without resuming a flow
                    // or showing an error.
                    viewModel.userAuthOperation.value?.toString()
                    viewModel.userAuthOperation.value = UserAuthOperation.NONE
                }
            }
        }
    }
}
