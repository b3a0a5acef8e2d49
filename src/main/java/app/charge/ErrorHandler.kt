/*
 * Turns a failed API or FeliCa result into something the user sees. resolveErrorAction sorts an
 * ApiResponse into an ErrorAction, and dispatchError acts on it: it shows an alert dialog, opens
 * the common error, maintenance or issue-delete screen, or posts a finish task for a cancelled
 * flow. The public show* entry points return early when the activity is gone. They dismiss any
 * progress dialog before acting. The set* helpers only fill DialogParams or ConfirmDialogParams,
 * and PvErrorHandler reuses them. showFssError is a separate FeliCa path that builds its message
 * from a TransactionState or hands an FSS result to DucErrorHandler.
 */
package app.charge

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler

import androidx.fragment.app.FragmentActivity

import app.auth.IssueErrorCode
import app.crash.ErrorReporter
import app.delete.EdyDeleteParams
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.dialog2.SerializableDialogButtonClickListener
import app.dialog2.SerializableDialogDismissListener
import params.ConfirmDialogParams
import params.DialogParams
import app.error.DucErrorHandler
import nonissue.NonIssueParams
import app.model3.UsageDetailRequest
import app.steps.ProgressOnlyUpdater
import app.steps.ProgressStepUpdater
import app.steps.ProgressValueUpdater
import app.util.ClientFactory
import app.util.TransactionState

import edy.net.request.ApiRequestExecutor

import java.net.HttpURLConnection

import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.error.CommonDucApiError
import jp.belvevio.edyapp.android.common.error.SystemErrorMaintenanceActivity
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse
import jp.belvevio.edyapp.android.common.network.servers.gateway.ServerErrorType
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException
import jp.belvevio.edyapp.android.view.delete.EdyDelete
import jp.belvevio.edyapp.android.view.initsetting.NonIssueTop
import jp.belvevio.edyapp.android.view.point.AUPointInput

object ErrorHandler {

    /**
     * resolveErrorAction produces each value and dispatchError handles each one. DO_NOTHING is
     * returned for successful responses and has no branch of its own in dispatchError, so it lands
     * in the else branch that reports an UnexpectedCaseException.
     */
    enum class ErrorAction {
        ERROR_DIALOG,
        MOVE_TO_COMMON_ERROR_SCREEN,
        MOVE_TO_ISSUE_DELETE_SCREEN,
        /**
         * メンテ画面遷移
         */
        MOVE_TO_MAINTENANCE_SCREEN,
        /**
         * 外国IP時のメンテ画面遷移
         */
        MOVE_TO_MAINTENANCE_SCREEN_FOREIGN_IP,
        /**
         * Chosen when the request's error kind is CANCELLED. dispatchError finishes the screen
         * only if a result listener is given, and showCancellableError ignores it entirely.
         */
        NOTIFY_CANCELLED,
        /**
         * 何もしない。
         */
        DO_NOTHING
    }

    /**
     * エラーダイアログ表示後にアクティビティをfinishするためのリスナ内クラス
     */
    class FinishActivityListener : SerializableDialogButtonClickListener {
        /**
         * showSystemErrorDialog sets this as the positive-button listener, so tapping that button
         * finishes the hosting activity.
         */
        override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface, which: Int) {
            activity.finish()
        }
    }

    /**
     * アクティビティ遷移あり・なしを指定し、エラーを振り分ける
     *
     * @param activity 実行アクティビティ
     * @param response レスポンス
     * @param errorAction エラーアクション
     */
    @JvmStatic fun showError(activity: FragmentActivity, response: ApiResponse, errorAction: ErrorAction) {
        // With all three optional arguments null, ERROR_DIALOG builds fresh DialogParams and
        // NOTIFY_CANCELLED does nothing.
        dispatchError(activity, response, errorAction, null, null, null)
    }

    /**
     * アクティビティ遷移あり・なしを指定し、エラーを振り分ける
     *
     * @param activity 実行アクティビティ
     * @param response レスポンス
     * @param errorAction エラーアクション
     * @param dialogParams
     */
    @JvmStatic fun dispatchError(
            activity: FragmentActivity,
            response: ApiResponse,
            errorAction: ErrorAction,
            dialogParams: DialogParams?,
            resultListener: AUPointInput.AuthStartListener.WeakActivityRef?,
            dialogDismissListener: SerializableDialogDismissListener?) {

        // Returns before the progress dialog is dismissed, so a gone activity is left untouched.
        if (NfcUtils.isActivityGone(activity)) {
            return
        }

        // Runs before every branch, including the else branch, so a spinner is cleared whatever
        // the action is.
        ProgressDialogFragment.dismissIfShowing(activity)

        when (errorAction) {
            ErrorAction.ERROR_DIALOG -> {
                // Caller-supplied params are reused and mutated. setErrorDialog overwrites
                // message, title, flags, icon and positive label, but fields it does not touch,
                // such as listeners, keep the caller's values.
                val dialogParams_: DialogParams = dialogParams ?: DialogParams()
                setErrorDialog(dialogParams_, response, activity)

                // Applied after setErrorDialog and only when non-null, so a dismiss listener
                // already set in the caller's params survives a null argument.
                if (dialogDismissListener != null) {
                    dialogParams_.dismissListener = dialogDismissListener
                }

                StandardAlertDialogFragment.showReplacing(activity, dialogParams_)
            }
            ErrorAction.MOVE_TO_ISSUE_DELETE_SCREEN -> {
                moveToIssueDeleteScreen(activity, response)
            }
            ErrorAction.MOVE_TO_COMMON_ERROR_SCREEN -> {
                moveToCommonErrorScreen(activity, response)
            }
            // Both maintenance variants share one method, which tells the foreign-IP case apart by
            // looking at the action itself.
            ErrorAction.MOVE_TO_MAINTENANCE_SCREEN,
            ErrorAction.MOVE_TO_MAINTENANCE_SCREEN_FOREIGN_IP -> {
                moveToMaintenanceScreen(activity, errorAction)
            }
            ErrorAction.NOTIFY_CANCELLED -> {
                // Without a listener, a cancelled flow has no visible effect. Handler() binds to
                // the calling thread's looper, so FinishActivityTask runs after the current
                // message. The weak reference may already be cleared by then, in which case get()
                // passes null.
                if (resultListener != null) {
                    Handler().post(
                            AUPointInput.FinishActivityTask(resultListener.activityRef.get()))
                }
            }
            else -> {
                // Among the declared values, this is reached only for DO_NOTHING.
                val e = UnexpectedCaseException("server return unknown error")
                e.printStackTrace()
                ErrorReporter.getInstance().report(e)
            }
        }
    }

    @JvmStatic fun showErrorWithListener(
            activity: FragmentActivity,
            response: ApiResponse,
            dialogDismissListener: SerializableDialogDismissListener?) {
        // The action comes from the response itself. The dismiss listener matters only when that
        // action turns out to be ERROR_DIALOG.
        dispatchError(activity, response, resolveErrorAction(response), null, null,
                dialogDismissListener)
    }

    /**
     * アクティビティ遷移あり・なしを指定し、エラーを振り分ける
     *
     * @param activity 実行アクティビティ
     * @param response レスポンス
     */
    @JvmStatic fun showErrorWithDialog(
            activity: FragmentActivity,
            response: ApiResponse,
            dialogParams: DialogParams?,
            resultListener: AUPointInput.AuthStartListener.WeakActivityRef?) {

        // Checked here as well as in dispatchError, so a gone activity skips even
        // resolveErrorAction.
        if (NfcUtils.isActivityGone(activity)) {
            return
        }

        val errorAction = resolveErrorAction(response)
        dispatchError(activity, response, errorAction, dialogParams, resultListener, null)
    }

    /**
     * [showErrorWithDialog] for a screen held weakly: nothing is shown when it is already gone (null).
     */
    @JvmStatic fun showError(
            activity: FragmentActivity?,
            response: ApiResponse,
            dialogParams: DialogParams?,
            resultListener: AUPointInput.AuthStartListener.WeakActivityRef?) {
        if (activity != null) {
            showErrorWithDialog(activity, response, dialogParams, resultListener)
        }
    }

    /**
     * アクティビティ遷移あり・なしを指定し、エラーを振り分ける
     *
     * @param activity 実行アクティビティ
     * @param response レスポンス
     */
    @JvmStatic fun showCancellableError(activity: FragmentActivity, dialogParams: DialogParams?, response: ApiResponse) {

        if (NfcUtils.isActivityGone(activity)) {
            return
        }

        val errorAction = resolveErrorAction(response)
        ProgressDialogFragment.dismissIfShowing(activity)
        // Every non-cancel action becomes a dialog here, with no screen change. For example, a 503
        // response that showError would route to the maintenance screen instead shows a dialog
        // with the generic unknown-error text, unless its kind is ERROR_RES_BODY.
        when (errorAction) {
            ErrorAction.ERROR_DIALOG,
            ErrorAction.MOVE_TO_ISSUE_DELETE_SCREEN,
            ErrorAction.MOVE_TO_COMMON_ERROR_SCREEN,
            ErrorAction.MOVE_TO_MAINTENANCE_SCREEN_FOREIGN_IP,
            ErrorAction.MOVE_TO_MAINTENANCE_SCREEN -> {
                val dialogParams_: DialogParams = dialogParams ?: DialogParams()
                setErrorDialog(dialogParams_, response, activity)
                StandardAlertDialogFragment.showReplacing(activity, dialogParams_)
            }
            ErrorAction.NOTIFY_CANCELLED -> {
                // 特にハンドリング無し
            }
            else -> {
                // Reached only for DO_NOTHING, meaning a successful response, which is reported
                // with an empty message.
                val e = UnexpectedCaseException("")
                e.printStackTrace()
                ErrorReporter.getInstance().report(e)
            }
        }
    }

    /**
     * FeliCaエラー処理
     *
     * @param activity 呼び出し元アクティビティ
     * @param transactionState トランザクションステート
     * @param result FSS結果
     */
    @JvmStatic fun showFssError(activity: FragmentActivity, transactionState: TransactionState?, result: FssGetFssResultResultBean?) {
        // Fixed to INTERNAL for both FeliCa message paths. Unlike the other entry points, nothing
        // here checks whether the activity is gone.
        val storageMode = ClientFactory.StorageMode.INTERNAL
        ProgressDialogFragment.dismissIfShowing(activity)
        val dialogParams = DialogParams()

        // The order gives precedence: a transaction state wins over an FSS result. The FSS result
        // is passed to DucErrorHandler to display. With neither present, a synthetic unknown-error
        // state is shown.
        when {
            transactionState != null -> {
                setExceptionDialog(dialogParams, transactionState, activity, storageMode)
                StandardAlertDialogFragment.showDialog(activity, dialogParams)
            }
            result != null -> DucErrorHandler.handle(activity, result, null)
            else -> {
                setUnknownErrorDialog(dialogParams, activity, storageMode)
                StandardAlertDialogFragment.showDialog(activity, dialogParams)
            }
        }

    }

    /**
     * @param response ApiResponse
     * @return ErrorAction
     */
    @JvmStatic fun resolveErrorAction(response: ApiResponse?): ErrorAction {
        // A null response is treated as a server-side failure and sent to the common error screen.
        if (response == null) {
            return ErrorAction.MOVE_TO_COMMON_ERROR_SCREEN
        }
        val errorAction: ErrorAction
        // Branch order matters. Success comes first, and 503 and 403 are tested before any body
        // error, so a 403 carrying an issue-delete code still goes to the foreign-IP maintenance
        // screen. An ERROR_RES_BODY response of BUSINESS type whose code is not an issue-delete
        // code falls through to ERROR_DIALOG, which shows the server's message.
        when {
            response.isSuccess -> errorAction = ErrorAction.DO_NOTHING
            response.httpResponseCode == HttpURLConnection.HTTP_UNAVAILABLE -> {
                // [503] メンテナンス時
                errorAction = ErrorAction.MOVE_TO_MAINTENANCE_SCREEN
            }
            response.httpResponseCode == HttpURLConnection.HTTP_FORBIDDEN -> {
                // [403]外国IPアドレスからのメンテナンス時
                errorAction = ErrorAction.MOVE_TO_MAINTENANCE_SCREEN_FOREIGN_IP
            }
            response.communicateErrorKind == ApiRequestExecutor.ErrorKind.ERROR_RES_BODY &&
                    IssueErrorCode.isIssueDeleteError(response.errorInfo.errorCode) -> {
                errorAction = ErrorAction.MOVE_TO_ISSUE_DELETE_SCREEN
            }
            response.communicateErrorKind == ApiRequestExecutor.ErrorKind.ERROR_RES_BODY &&
                    response.errorInfo.ducErrorType != ServerErrorType.BUSINESS -> {
                // [ducAPIエラー]（共通のエラー画面へ遷移）
                errorAction = ErrorAction.MOVE_TO_COMMON_ERROR_SCREEN
            }
            response.communicateErrorKind == ApiRequestExecutor.ErrorKind.CANCELLED -> {
                errorAction = ErrorAction.NOTIFY_CANCELLED
            }
            else -> {
                errorAction = ErrorAction.ERROR_DIALOG
            }
        }
        return errorAction
    }


    /**
     * 共通エラー画面へ遷移する
     *
     * @param activity エラー画面遷移前のアクティビティ
     */
    @JvmStatic fun moveToCommonErrorScreen(activity: Activity, response: ApiResponse) {
        // The server's message and code travel to CommonDucApiError inside a UsageDetailRequest,
        // as its label and code.
        val errorInfo = response.errorInfo
        val errorMessage = errorInfo.errorMessage
        val errorCode = errorInfo.errorCode

        val webapiResult = UsageDetailRequest()
        webapiResult.label = errorMessage
        webapiResult.code = errorCode

        val intent = Intent(activity, CommonDucApiError::class.java)
        intent.putExtra("PARAM_KEY_WEBAPI_RESULT", webapiResult)
        activity.startActivity(intent)
    }

    /**
     * メンテナンス画面へ遷移する
     *
     * @param activity エラー画面遷移前のアクティビティ
     */
    @JvmStatic fun moveToMaintenanceScreen(activity: Activity, errorAction: ErrorAction) {
        // The boolean extra is true only for the foreign-IP action, e.g. a 403 response.
        val foreignIp = errorAction == ErrorAction.MOVE_TO_MAINTENANCE_SCREEN_FOREIGN_IP

        val intent = Intent(activity, SystemErrorMaintenanceActivity::class.java)
        intent.putExtra("TRANSITION_PARAMETER", foreignIp)
        activity.startActivity(intent)
    }

    /**
     * Contactless-Edy 削除フローへ遷移する
     *
     * @param activity エラー画面遷移前のアクティビティ
     */
    @JvmStatic fun moveToIssueDeleteScreen(activity: Activity, response: ApiResponse) {
        // Issuing-error codes open the non-issue top flow flagged fromError. Every other
        // issue-delete code opens EdyDelete, set to return to the top screen.
        if (IssueErrorCode.isIssuingError(response.errorInfo.errorCode)) {
            val param = NonIssueParams.Builder()
            param.fromError = true
            NonIssueTop.launch(activity, param)
        } else {
            val param = EdyDeleteParams.TransitionParams()
            param.returnToTop = true
            EdyDelete.launch(activity, param)
        }
    }

    /**
     * 共通エラー用ダイアログ生成
     *
     * @param dialogParams 表示するダイアログ設定
     * @param context コンテキスト
     */
    @JvmStatic fun setDefaultErrorDialog(dialogParams: DialogParams, context: Context) {
        // Matches the non-body branch of setErrorDialog, always using the generic unknown-error
        // text regardless of any response.
        dialogParams.message = context.getString(R.string.error_unknown_error)
        dialogParams.title = context.getString(R.string.error)
        dialogParams.isDismissible = true
        dialogParams.isCancelable = true
        dialogParams.iconResId = android.R.drawable.ic_dialog_alert
        dialogParams.positiveLabel = context.getString(R.string.ok)
    }

    // 特定ケースのエラーに対するものはこっち

    /**
     * エラーダイアログ用ダイアログ生成
     *
     * @param dialogParams
     * @param response
     * @param context
     */
    @JvmStatic fun setErrorDialog(dialogParams: DialogParams, response: ApiResponse, context: Context) {
        // Only ERROR_RES_BODY responses carry a server message to show. Every other kind, such as
        // network, HTTP status or cancellation, gets the generic text.
        when (response.communicateErrorKind) {
            ApiRequestExecutor.ErrorKind.ERROR_RES_BODY -> dialogParams.message = response.errorInfo.errorMessage
            else -> dialogParams.message = context.getString(R.string.error_unknown_error)
        }
        dialogParams.title = context.getString(R.string.error)
        dialogParams.isDismissible = true
        dialogParams.isCancelable = true
        dialogParams.iconResId = android.R.drawable.ic_dialog_alert
        dialogParams.positiveLabel = context.getString(R.string.ok)
    }

    /**
     * ダイアログメッセージ設定
     *
     * @param context
     * @param messageId
     * @param params
     */
    @JvmStatic fun setDialogMessage(context: Context, messageId: String, params: DialogParams) {
        // messageId is shown verbatim as the message text. Unlike the other setters, this one
        // leaves isDismissible at whatever the params already hold.
        params.message = messageId
        params.title = context.getString(R.string.error)
        params.isCancelable = true
        params.iconResId = android.R.drawable.ic_dialog_alert
        params.positiveLabel = context.getString(R.string.ok)
    }

    @JvmStatic fun setExceptionDialog(dialogParams: DialogParams, ts: TransactionState,
                           context: Context, storage: ClientFactory.StorageMode) {
        // FelicaHelper builds the message text from the transaction state and the storage mode.
        val errorMessage = FelicaHelper.buildErrorMessage(ts, context, storage)
        setDialogMessage(context, errorMessage, dialogParams)
    }

    @JvmStatic fun setUnknownErrorDialog(dialogParams: DialogParams, context: Context, storage: ClientFactory.StorageMode) {
        // A synthetic ERROR state with UNKNOWN_ERROR lets the generic FeliCa message come from the
        // same builder as real failures.
        val ts = TransactionState()
        ts.state = ResultState.ERROR
        ts.additionalInfo = FelicaError.UNKNOWN_ERROR
        setExceptionDialog(dialogParams, ts, context, storage)
    }


    /**
     * プログレスダイアログの設定
     *
     * @param confirmParams
     * @param ctx
     */
    @JvmStatic fun setDefaultProgress(confirmParams: ConfirmDialogParams, ctx: Context)
    {
        // Must run after setProgressConfig, which installs a ProgressValueUpdater. This call then
        // replaces it with a ProgressStepUpdater, while the fallback updater stays.
        setProgressConfig(confirmParams, ctx.getString(R.string.app_in_communication))
        confirmParams.updater = ProgressStepUpdater()
    }

    /**
     * Sets up a non-cancellable horizontal bar from 0 to 100 with a percentage.
     * ProgressOnlyUpdater is installed as the fallback updater.
     */
    @JvmStatic fun setProgressConfig(confirmParams: ConfirmDialogParams, optText: String){
        confirmParams.message = optText
        confirmParams.isCancelable = false
        confirmParams.isIndeterminate = false
        confirmParams.progressStyle = ProgressDialog.STYLE_HORIZONTAL
        confirmParams.progress = 0
        confirmParams.max = 100
        confirmParams.showsPercent = true
        confirmParams.updater = ProgressValueUpdater()
        confirmParams.fallbackUpdater = ProgressOnlyUpdater()
    }

    /**
     * Same bar as setProgressConfig, with only the message changed. It keeps the
     * ProgressValueUpdater.
     */
    @JvmStatic fun setRetryProgress(confirmParams: ConfirmDialogParams, ctx: Context){
        setProgressConfig(confirmParams, ctx.getString(R.string.app_nfc_error_retry_connection))
    }

    /** A spinner with the default "communicating" message. */
    @JvmStatic fun setDefaultMessage(confirmParams: ConfirmDialogParams, ctx: Context) {
        // Sets only the message, so cancelability and style keep whatever the params already hold.
        confirmParams.message = ctx.getString(R.string.app_in_communication)
    }

    /** A spinner showing only [message], which the user cannot cancel (e.g. while authorizing). */
    @JvmStatic fun setMessage(confirmParams: ConfirmDialogParams, message: String) {
        confirmParams.message = message
        confirmParams.isCancelable = false
    }

    @JvmStatic fun setBlockingProgress(confirmParams: ConfirmDialogParams, ctx: Context){
        confirmParams.message = ctx.getString(R.string.app_in_connection)
        confirmParams.isCancelable = true
    }

    @JvmStatic fun showBlockingProgress(activity: FragmentActivity) {
        val confirmParams = ConfirmDialogParams()
        ErrorHandler.setBlockingProgress(confirmParams, activity.applicationContext)
        // Overrides the cancelable true set by setBlockingProgress, so this dialog cannot be
        // cancelled.
        confirmParams.isCancelable = false
        ProgressDialogFragment.show(activity, confirmParams)
    }

    @JvmStatic fun showSystemErrorDialog(activity: FragmentActivity) {
        val dialogParams = DialogParams().apply {
            // No title or icon is set here, unlike the dialogs built by setErrorDialog.
            positiveListener = FinishActivityListener()
            positiveLabel = activity.getString(2131755317)
            negativeLabel = activity.getString(R.string.cancel)
            message = activity.getString(R.string.alert_systemerror_message)
        }
        StandardAlertDialogFragment.showDialog(activity, dialogParams)
    }
}
