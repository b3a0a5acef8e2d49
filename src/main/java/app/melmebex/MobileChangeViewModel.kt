/*
 * Holds the state and steps of the mobile-change check. showExplainAndAuthorize shows a blocking
 * progress dialog, stores a fresh OperationContext with the record's edyNo and idm, then starts
 * authorization. Once TokenResultAction has put idToken and raCookie into that same context,
 * startOperation runs CheckFlow with it. By the result, it opens ReceiptAmountConfirm, shows a
 * notice or toast, or goes to continueOperation, whose error dialog can call
 * showExplainAndAuthorize again. All shared state lives in operationContext and
 * userAuthorizationViewModel.
 */
package app.melmebex

import android.app.Application
import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import app.auth3.UserAuthorizationViewModel
import app.analytics.params.Analytics
import app.charge.ErrorHandler
import app.charge.callback.ActionCallback
import app.charge.callback.DialogActionListener
import app.charge.state.SessionState
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.error.AppError
import app.model2.ExtendedRecord
import app.mypage.flow.CheckFlow
import errordialog.ErrorDialogs
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError
import jp.belvevio.edyapp.android.view.melmebex.ExplainMobileChange
import jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountConfirm
import params.ConfirmDialogParams
import params.DialogParams
import java.io.Serializable

class MobileChangeViewModel(
    application: Application,
    state: SavedStateHandle
) : AndroidViewModel(application) {

    /**
     * Must be assigned before showExplainAndAuthorize or the logout path of startOperation runs,
     * or access throws UninitializedPropertyAccessException.
     */
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel
    /**
     * Kept in the SavedStateHandle under OPERATION_CONTEXT so it is restored with saved state; it
     * is null until a value is set, as showExplainAndAuthorize does.
     */
    val operationContext = state.getLiveData<OperationContext>("OPERATION_CONTEXT")

    /**
     * edyNo and idm are fixed at creation, while idToken, raCookie and isRspIdMatched are changed
     * in place on the stored instance later.
     */
    data class OperationContext(
        val edyNo: String = "",
        val idm: String = "",
        var idToken: String = "",
        var raCookie: String = "",
        var isRspIdMatched: Boolean = false
    ) : Serializable


    /**
     * Has no fields of its own and reads everything from the outer view model, so each freshly
     * created instance behaves the same.
     */
    inner class MobileChangeActions {

        /**
         * 進捗ダイアログを表示して認証を開始
         */
        fun showExplainAndAuthorize(explainMobileChange: ExplainMobileChange) {
            val progressDialogParams = ConfirmDialogParams()
            ErrorHandler.setBlockingProgress(progressDialogParams, explainMobileChange)
            // Set after setBlockingProgress, so this value wins over whatever that call put in the
            // params.
            progressDialogParams.isCancelAvailable = false
            ProgressDialogFragment.show(explainMobileChange, progressDialogParams)
            // A new context replaces any earlier one, resetting idToken, raCookie and
            // isRspIdMatched to their defaults before authorization starts again.
            operationContext.setValue(
                OperationContext(
                    explainMobileChange.model!!.record.edyNo,
                    explainMobileChange.model!!.record.idm
                )
            )
            userAuthorizationViewModel.authorize(explainMobileChange)

        }

        /**
         * 確認フローを実行し、結果に応じて画面遷移または表示を行う
         */
        fun startOperation(activity: ExplainMobileChange, createMyPage: Boolean) {
            // Throws NullPointerException unless a context was stored first by
            // showExplainAndAuthorize.
            val context = operationContext.value!!
            // createMyPage picks the check option; TokenResultAction passes false, which gives
            // CHECK_ONLY on that path.
            CheckFlow.startWithRaCookie(
                activity,
                context.edyNo,
                context.idm,
                context.idToken,
                context.raCookie,
                CheckFlow.CheckPurpose.REO,
                if (createMyPage) CheckFlow.CheckOption.REGISTER_MY_PAGE_IF_NEEDED else CheckFlow.CheckOption.CHECK_ONLY
            ) { statusWithError ->
                val statusAndReoBean = statusWithError.data
                // Non-null data means a status came back; null data is the error case handled
                // below.
                if (statusAndReoBean != null) {
                    val status = statusAndReoBean.first
                    val reoBean = statusAndReoBean.second
                    when (status) {
                        CheckFlow.CheckResult.SUCCESS -> {
                            // Among the statuses with data, only SUCCESS dismisses the progress
                            // dialog; the others leave it showing.
                            ProgressDialogFragment.dismissIfShowing(activity)
                            val showResultBean = reoBean.edyOnlineShowResultBean
                            // Only an exact zero takes this branch; any other balance, e.g. 1L or
                            // a negative value, goes on to the receipt screen.
                            if (showResultBean.balance == 0L) {
                                // 残高0
                                val dialogParams = DialogParams()
                                dialogParams.isCancelAvailable = false
                                dialogParams.title = activity.getString(R.string.title_dialog_notice)
                                dialogParams.message = activity.getString(R.string.txt_mb_diff_no_money)
                                Analytics.sendEvent(null, "[Android_app]copysetting:status:novalue", null)
                                StandardAlertDialogFragment.showReplacing(activity, dialogParams)
                            } else {
                                // 残高あり
                                val sessionDetail = SessionState.SessionDetail()
                                // The session detail gets the screen record's fields plus the auth
                                // token, and the balance figures travel in the session times
                                // object.
                                ExtendedRecord.copyExtendedFrom(activity.model!!.record, sessionDetail)
                                sessionDetail.caption = reoBean.authToken
                                val sessionTimes = SessionState.SessionTimes()
                                sessionTimes.endTime = showResultBean.maxDown
                                sessionTimes.createdAt = showResultBean.minDown
                                sessionTimes.startTime = showResultBean.balance
                                val intent = Intent(
                                    activity,
                                    ReceiptAmountConfirm::class.java
                                ).also {
                                    it.putExtra("TRANSITION_PARAMETER", sessionDetail)
                                    it.putExtra(
                                        "TRANSITION_PARAMETER_RPP",
                                        sessionTimes
                                    )
                                }
                                // The request code comes from the session detail, so the result
                                // arrives in this activity's onActivityResult.
                                activity.startActivityForResult(intent, sessionDetail.requestCode)
                            }
                        }
                        // Changed directly on the stored context without setValue, so observers
                        // are not notified; the error branch below reads this flag.
                        CheckFlow.CheckResult.RSP_ID_MATCHED -> context.isRspIdMatched =
                            true
                        CheckFlow.CheckResult.MYPAGE_REGISTRATION_COMPLETE ->                             // マイページ登録完了Toast
                            Toast.makeText(
                                activity,
                                activity.getString(R.string.txt_mb_diff_check_result_no_setting),
                                Toast.LENGTH_LONG
                            ).show()
                        CheckFlow.CheckResult.REO_LINK_COMPLETE ->

                            // REO紐付け完了Toast
                            Toast.makeText(
                                activity,
                                activity.getString(2131756313),
                                Toast.LENGTH_LONG
                            ).show()
                        else -> {}
                    }
                } else {
                    // Removed before either error path so it does not sit over the error dialog.
                    ProgressDialogFragment.dismissIfShowing(activity)

                    // エラー表示
                    val appError = statusWithError.toAppError(activity)
                    // Logs out first unless the RSP id matched earlier or the error is a
                    // DucServerError; e.g. an unmatched generic error logs out, then
                    // continueOperation runs from the logout callback.
                    if (!context.isRspIdMatched && appError !is DucServerError) {
                        // ログアウトしてからエラー表示
                        userAuthorizationViewModel.logout { continueOperation(activity, appError) }
                    } else {
                        continueOperation(activity, appError)
                    }
                }
            }
        }


        /**
         * Shows the error dialog whose actions include ExplainDialogClickListener, which restarts
         * from showExplainAndAuthorize.
         */
        fun continueOperation(activity: ExplainMobileChange, appError: AppError) {

            ProgressDialogFragment.dismissIfShowing(activity)
            appError.toString()

            // エラーダイアログ
            ErrorDialogs.showErrorWithActions(
                activity,
                appError,
                DialogCallbackSwitch(0),
                ExplainMobileChangeDismiss(),
                ActionCallback(1),
                ExplainDialogClickListener(),
                DialogActionListener(1),
                null
            )
        }

    }

}
