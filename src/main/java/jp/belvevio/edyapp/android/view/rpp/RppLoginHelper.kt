/*
 * Drives the online-service sign-in for the transparent screen and routes the outcome.
 * beginAuthorization stores a fresh login context in the view model's operationContext and starts
 * authorization. login reads that same context back, runs CheckFlow, and then opens
 * RppUpDownInput, shows a toast, or falls into error handling. Errors reach startOnlineLogin
 * either directly or, after a logout, through ShowLoginResultCallback.
 */
package jp.belvevio.edyapp.android.view.rpp

import android.app.Application
import android.content.Intent
import android.widget.Toast
import app.autocharge3.PointSelectDialogListener
import app.charge.ErrorHandler
import app.dialog.ProgressDialogFragment
import app.error.AppError
import app.error.ContextError
import app.listener.DialogListener
import app.model.store.HistoryRecord.HistoryEntry
import app.model2.ExtendedRecord
import app.mypage.flow.CheckFlow
import app.mypage.flow.CheckFlow.CheckOption
import app.mypage.flow.CheckFlow.CheckResult
import app.mypage.flow.CheckFlow.CheckPurpose as LinkTarget
import params.ConfirmDialogParams
import app.crash.ErrorReporter
import app.rpp.FinishIfOperationListener
import app.rpp.RetryDialogListener
import app.rpp.RppViewModel
import app.rpp.UnlinkConfirmListener
import app.rpp.UnlinkRequestListener
import errordialog.showErrorWithActions
import java.io.Serializable
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError
import kotlin.jvm.internal.Ref

/**
 * Edy オンラインのログイン処理を担うヘルパー。
 */
class RppLoginHelper(private val viewModel: RppViewModel) {

    /** Edy オンラインログインのオペレーションコンテキスト */
    data class LoginForEdyOnlineOperationContext(
            val edyNo: String = "",
            val idm: String = "",
            var idToken: String = "",
            var raCookie: String = "",
            var isRspIdMatched: Boolean = false,
            var hasNowBeenMediated: Boolean = false
    ) : Serializable

    /**
     * Returns the context only when operationContext holds this login type. For null or any other
     * type it records an UnexpectedContextError and returns null instead of throwing, so callers
     * must check the result.
     */
    fun getLoginContext(): LoginForEdyOnlineOperationContext? {
        val result = viewModel.operationContext.value as? LoginForEdyOnlineOperationContext
        if (result == null) {
            // 想定外の状態として例外を記録する
            val throwable = ContextError.UnexpectedContextError(viewModel.getApplication<Application>())
            throwable.stackTraceToString()
            ErrorReporter.getInstance().recordException(throwable)
        }
        return result
    }

    /** 進捗ダイアログを表示し、ログイン用のコンテキストを保存して認可を開始する。*/
    fun beginAuthorization(rppTransparentActivity: RppTransparentActivity) {
        // The dialog shows the default message and cannot be closed by touching outside it. The
        // success and error paths of login dismiss it.
        ProgressDialogFragment.show(rppTransparentActivity, ConfirmDialogParams().apply {
            ErrorHandler.setDefaultMessage(this, rppTransparentActivity)
            isOutsideTouchable = false
        })

        // Edy 番号、IDm の値をコンテキストに保存する
        viewModel.operationContext.value = LoginForEdyOnlineOperationContext(
                rppTransparentActivity.model!!.initialFeliCaInfo.edyNo,
                rppTransparentActivity.model!!.initialFeliCaInfo.idm
        )
        // The context is stored before authorization starts because login reads it back. idToken
        // and raCookie start empty and both flags start false. The model!! accesses throw if the
        // activity has no model.
        viewModel.userAuthorizationViewModel.startAuthorization(rppTransparentActivity)
    }

    /**
     * true maps to REGISTER_MY_PAGE_IF_NEEDED and false to CHECK_ONLY. Without a context this
     * returns at once, and getLoginContext has already recorded the error.
     */
    fun login(activity: RppTransparentActivity, shouldCreateMypageIfNecessary: Boolean) {
        if (getLoginContext() == null) return
        // The lambda captures this same instance, so setting isRspIdMatched changes the object
        // held in operationContext.
        val context = getLoginContext()!!
        val edyNo = context.edyNo
        val idToken = context.idToken
        val raCookie = context.raCookie
        val option = when (shouldCreateMypageIfNecessary) {
            true -> CheckOption.REGISTER_MY_PAGE_IF_NEEDED
            false -> CheckOption.CHECK_ONLY
        }

        // Non-null data is a pair of check result and link result. Null data means failure, and
        // the error is then taken from statusWithError.
        CheckFlow.startWithRaCookie(activity, edyNo, context.idm, idToken, raCookie, LinkTarget.REO, option) { statusWithError ->
            val reoLinkePair = statusWithError.data
            if (reoLinkePair != null) {
                val checkResult = reoLinkePair.first
                val linkResult = reoLinkePair.second
                when (checkResult) {
                    CheckResult.SUCCESS -> {
                        ProgressDialogFragment.dismissIfShowing(activity)

                        val extendedRecord = activity.model!!.initialFeliCaInfo
                        val showResult = linkResult.edyOnlineShowResultBean

                        // The entry starts as a copy of the card info read at the start. Its title
                        // then becomes the auth token, and its numeric fields take the balance and
                        // the max/min up and down values.
                        val historyEntry = HistoryEntry().also { entry ->
                            ExtendedRecord.copyExtendedFrom(extendedRecord, entry)
                            entry.title = linkResult.authToken
                            entry.startTime2 = showResult.balance.toLong()
                            entry.firstValue = showResult.maxDown
                            entry.endTime2 = showResult.maxUp
                            entry.thirdValue = showResult.minDown
                            entry.secondValue = showResult.minUp
                            // count is 0, so startActivityForResult below uses request code 0.
                            entry.count = 0
                        }

                        activity.run {
                            val intent = Intent(this, RppUpDownInput::class.java)
                            intent.putExtra("TRANSITION_PARAMETER", historyEntry)
                            startActivityForResult(intent, historyEntry.count)
                            finish()
                        }
                    }
                    // These two results only show a toast. The progress dialog stays open and no
                    // navigation happens.
                    CheckResult.MYPAGE_REGISTRATION_COMPLETE -> Toast.makeText(activity, activity.getString(R.string.dialog_edyapp_register), Toast.LENGTH_LONG).show()
                    CheckResult.REO_LINK_COMPLETE -> Toast.makeText(activity, activity.getString(R.string.msg_rpp_mypage_alert_linked), Toast.LENGTH_LONG).show()
                    // This only sets the flag. If an error later reaches this callback, it skips
                    // logout and goes straight to startOnlineLogin.
                    CheckResult.RSP_ID_MATCHED -> context.isRspIdMatched = true
                    else -> {}
                }
            } else {
                ProgressDialogFragment.dismissIfShowing(activity)
                val err = statusWithError.getError(activity)
                // A DucServerError, or any error after RSP_ID_MATCHED, shows the error dialog at
                // once. Any other error first logs out, and the same error is shown afterwards.
                if (context.isRspIdMatched || err is DucServerError) {
                    startOnlineLogin(activity, err)
                } else {
                    viewModel.userAuthorizationViewModel.logout(ShowLoginResultCallback(this@RppLoginHelper, activity, err))
                }
            }
        }
    }

    /** 進捗ダイアログを閉じてエラーダイアログを表示する */
    fun startOnlineLogin(activity: RppTransparentActivity, err: AppError) {
        ProgressDialogFragment.dismissIfShowing(activity)
        err.toString()

        // One BooleanRef starting at true is passed to four listeners, so a change made by one is
        // seen by the others.
        val ref = Ref.BooleanRef().apply { element = true }
        activity.showErrorWithActions(err,
                onUnlinkConfirm = UnlinkConfirmListener(ref),
                onDialogAction = DialogListener(2),
                onPointSelect = PointSelectDialogListener(1),
                onRetry = RetryDialogListener(ref),
                onUnlinkRequest = UnlinkRequestListener(ref),
                onFinish = FinishIfOperationListener(ref))
    }
}
