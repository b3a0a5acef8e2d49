/*
 * Shared helpers for the tutorial callbacks and dialog listeners, all built on one
 * TutorialViewModel. The operation context lives in the view model's saved-state LiveData, so
 * every TutorialActions instance reads the same value. resetOperation is the common restart point:
 * handleAuthResult reaches it after logout or session clearing, and it starts the cookie check
 * that CookieCheckCallback handles.
 */
package app.tutorial

import jp.belvevio.edyapp.R
import android.app.Application
import android.content.Context
import app.autocharge3.applyResult
import app.charge.CardUtils
import app.charge.callback.DialogDismissActionListener
import app.dialog.StandardAlertDialogFragment
import params.DialogParams
import app.error.ContextError
import toppage.TopPageParams
import java.io.Serializable
import jp.belvevio.edyapp.android.view.top.TopPage
import jp.belvevio.edyapp.android.view.tutorial.Tutorial

/**
 * 他のハンドラクラスから利用する共通処理をまとめたクラス。
 */
class TutorialActions(
    private val viewModel: TutorialViewModel
) {

    /**
     * Returns null when the stored value is missing or is not an OperationContext. That case is
     * passed to applyResult as a ContextError, but callers must still handle the null.
     */
    internal fun getOperationContext(): OperationContext? {
        val context = viewModel.operationContext.value as? OperationContext
        if (context == null) {
            val throwable = ContextError.UnexpectedContextError(viewModel.getApplication<Application>())
            applyResult(throwable, "throwable", throwable, throwable)
        }
        return context
    }

    internal fun resetOperation(tutorial: Tutorial) {
        // The new context is set before mediation starts, because CookieCheckCallback later writes
        // the token into it.
        viewModel.operationContext.value = OperationContext()
        viewModel.userAuthorizationViewModel.startRaCookieMediation(tutorial)
    }

    internal fun handleCardZero(tutorial: Tutorial, context: Context) {
        // With no stored cards, a non-cancelable alert is shown; otherwise the tutorial hands over
        // to the top page and closes.
        if (CardUtils.hasNoStoredCards(context)) {
            CardUtils.restoreCardTokens(context)

            val params = DialogParams().apply {
                cancelable = false
                message = tutorial.getString(R.string.D0022)
                positiveText = tutorial.getString(R.string.B0008)
                dismissListener = DialogDismissActionListener(1)
            }
            StandardAlertDialogFragment.showDialog(tutorial, params)
        } else {
            CardUtils.restoreCardTokens(tutorial)
            TopPage.startTopPage(tutorial, TopPageParams.TopPageTransition(), false)
            tutorial.finish()
        }
    }

    /**
     * isLogout picks logout over clearSession. The reset runs only inside the lambda passed to
     * either call.
     */
    fun handleAuthResult(tutorial: Tutorial, isLogout: Boolean) {
        viewModel.userAuthorizationViewModel.apply {
            if (isLogout) {
                logout { this@TutorialActions.resetOperation(tutorial) }
            } else {
                clearSession { this@TutorialActions.resetOperation(tutorial) }
            }
        }
    }

    /**
     * 操作内で必要となる情報をまとめるクラス。
     *
     * @property token IDトークン。
     */
    internal data class OperationContext(var token: String = "") : Serializable
}
