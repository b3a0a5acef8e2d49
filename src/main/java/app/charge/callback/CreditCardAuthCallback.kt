/*
 * Continues the card charge flow once user authorization returns. With a token, it marks the top
 * page for restart, copies the current id token into the stored context and starts
 * ChargeCompleteHandler's check. Without a token, it dismisses progress and shows the error.
 */
package app.charge.callback

import app.auth.request.InvalidRequestException
import app.charge.ErrorNavigator
import app.dialog.ProgressDialogFragment
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.charge.CreditCardChargeComplete
import jp.belvevio.edyapp.android.view.top.TopPage
import r10.one.auth.Token

/**
 * ユーザー認証後のトークンを受け取り、
 * トークンが取得できた場合はチャージ設定処理を行い、
 * 取得できなかった場合はエラーダイアログを表示する
 * @property creditCardChargeComplete CreditCardChargeComplete
 * @property viewModel SelectChargeSettingViewModel
 */
class CreditCardAuthCallback constructor(
    private val viewModel: SelectChargeSettingViewModel,
    private val creditCardChargeComplete: CreditCardChargeComplete
) : (DataWithError<Token?>) -> Unit {

    /**
     * ユーザー認証後のトークンを受け取る
     * トークンが取得できた場合はチャージ設定処理を行い、
     * 取得できなかった場合はエラーダイアログを表示する
     * @param tokenWithError DataWithError<Token> トークン
     */
    override fun invoke(tokenWithError: DataWithError<Token?>) {
        // id_tokenを取得する
        val idToken = viewModel.userAuthorizationViewModel.currentIdToken()?.a ?: ""
        // チャージ設定処理のユーティリティクラス
        val chargeCompleteHandler = ChargeCompleteHandler(viewModel)
        // The idToken read above is "" when currentIdToken() or its field a is null.
        val token = tokenWithError.data
        if (token != null) {
            TopPage.markRestartNeeded()
            // 操作コンテキストにid_tokenを保持する
            val operationContext = chargeCompleteHandler.getOperationContext()
            // If the context is missing, the token is not stored, and startChargeSetting returns
            // at its own check after reporting the missing context again.
            if (operationContext != null) {
                operationContext.idToken = idToken
            }
            // false selects CheckFlow's check-only option, so no user-page registration is
            // attempted from here.
            chargeCompleteHandler.startChargeSetting(creditCardChargeComplete, false)
        } else {

            ProgressDialogFragment.dismissIfShowing(creditCardChargeComplete)
            val error = tokenWithError.errorFor(creditCardChargeComplete)

            // エラーの原因がInvalidRequestExceptionでない場合のみエラーダイアログ表示
            if (error.cause !is InvalidRequestException) {
                // Reached only when the error's cause is not an InvalidRequestException; those
                // errors get no dialog.
                ErrorNavigator.showError(creditCardChargeComplete, error, null, isUserCancelable = true)
            }
        }
    }
}
