package errordialog

import androidx.fragment.app.FragmentActivity

import app.charge.ErrorNavigator
import app.dialog.StandardAlertDialogFragment
import dialog2.DialogButtonAction
import app.dialog2.DialogButtonClickAdapter
import app.dialog2.DialogCancelAdapter
import app.dialog2.DialogClickAdapter
import app.dialog2.SerializableDialogCancelListener
import app.dialog2.TypedDialogClickListener
import app.error.AppError
import app.errordialog.ErrorDialogFactory
import app.mypage.flow.ActionRequiredError
import app.mypage.flow.ApiErrorResult
import app.mypage.flow.RetryableError
import app.mypage.flow.SessionExpiredError
import app.edy.request.MyPageRequests as ErrorCodes
import app.rpp.FinishIfOperationListener

import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError

object ErrorDialogs {

    /**
     * Retry goes on the positive button and anotherCardListener on the neutral one. No negative
     * button is set here.
     */
    fun showRetryableError(
        activity: FragmentActivity,
        error: AppError,
        anotherCardListener: TypedDialogClickListener<*>,
        retryListener: DialogButtonAction,
        cancelListener: SerializableDialogCancelListener<*>?,
        forceCommitAllowingStateLoss: Boolean
    ) {
        // Strings and the factory use the application context. The activity is only used to show
        // the dialog.
        val context = activity.applicationContext
        val params = ErrorDialogFactory.create(context, error)
        params.positiveListener = DialogButtonClickAdapter(retryListener)
        params.stateData = context.getString(2131756144)
        params.cancelListener = DialogCancelAdapter(cancelListener)
        params.neutralListener = DialogClickAdapter(anotherCardListener)
        StandardAlertDialogFragment.show(activity, params, forceCommitAllowingStateLoss)
    }

    /**
     * - `MyPageErrorCode.RDC_ERROR_CODE` のときは専用メッセージのダイアログを表示する。
     * - その他は [ErrorNavigator.showError] へ委譲。
     */
    fun showErrorWithFallback(
        activity: FragmentActivity,
        error: AppError,
        cancelListener: SerializableDialogCancelListener<*>?,
        forceCommitAllowingStateLoss: Boolean
    ) {
        if (error is DucServerError) {
            // RDC_ERROR_CODE is checked only for DucServerError. Any other error or code goes to
            // ErrorNavigator.showError.
            if (ErrorCodes.MyPageErrorCode.RDC_ERROR_CODE.equalError(error)) {
                val params = ErrorDialogFactory.create(activity, error)
                params.stateData = activity.applicationContext
                    .getString(2131755687)
                params.cancelListener = DialogCancelAdapter(cancelListener)
                StandardAlertDialogFragment.show(activity, params, forceCommitAllowingStateLoss)
                // Returning here keeps ErrorNavigator from showing a second dialog.
                return
            }
            ErrorNavigator.showError(activity, error, cancelListener, forceCommitAllowingStateLoss)
        } else {
            ErrorNavigator.showError(activity, error, cancelListener, forceCommitAllowingStateLoss)
        }
    }

    /**
     * [ApiErrorResult] のときは専用ダイアログを表示し、その他は [showErrorDefault] へ委譲。
     */
    fun showErrorWithAlternate(
        activity: FragmentActivity,
        error: AppError,
        retryListener: DialogButtonAction,
        anotherCardListener: TypedDialogClickListener<*>,
        confirmListener: DialogButtonAction,
        positiveListener: DialogButtonAction,
        forceCommitAllowingStateLoss: Boolean,
        alternateListener: DialogButtonAction
    ) =
        if (error is ApiErrorResult) {
            val context = activity.applicationContext
            val params = ErrorDialogFactory.create(context, error)
            params.stateData = context.getString(2131756146)
            params.positiveListener = DialogButtonClickAdapter(alternateListener)
            params.negativeData = context.getString(2131756150)
            // The negative button opens the same resource as AlternateErrorDialogAction.
            params.negativeListener = ToggleErrorDialogAction(true)
            // The cancel listener wraps null, so cancelling runs no caller callback.
            params.cancelListener = DialogCancelAdapter<FragmentActivity>(null)
            StandardAlertDialogFragment.show(activity, params, forceCommitAllowingStateLoss)
        } else {
            // The fallback always passes a null cancel listener and true for
            // forceCommitAllowingStateLoss, whatever the caller passed. Listeners map by position
            // to the same-named parameters.
            showErrorDefault(
                activity, error, retryListener, anotherCardListener,
                confirmListener, positiveListener, null, true
            )
        }

    /**
     * エラーの種類に応じたダイアログを表示する。
     */
    fun showErrorDefault(
        activity: FragmentActivity,
        error: AppError,
        retryListener: DialogButtonAction,
        anotherCardListener: TypedDialogClickListener<*>,
        confirmListener: DialogButtonAction,
        positiveListener: DialogButtonAction,
        cancelListener: SerializableDialogCancelListener<*>?,
        forceCommitAllowingStateLoss: Boolean
    ) =
        when (error) {
            is RetryableError ->
                showRetryableError(
                    activity, error, anotherCardListener, retryListener,
                    cancelListener, forceCommitAllowingStateLoss
                )

            is ActionRequiredError -> {
                // Positive runs positiveListener and negative runs confirmListener. RetryableError
                // is matched first, so an error of both types gets the retry dialog.
                val context = activity.applicationContext
                val params = ErrorDialogFactory.create(context, error)
                params.stateData = context.getString(2131756142)
                params.positiveListener = DialogButtonClickAdapter(positiveListener)
                params.negativeData = context.getString(2131756143)
                params.negativeListener = DialogButtonClickAdapter(confirmListener)
                params.cancelListener = DialogCancelAdapter(cancelListener)
                StandardAlertDialogFragment.show(activity, params, forceCommitAllowingStateLoss)
            }

            else ->
                showErrorWithFallback(activity, error, cancelListener, forceCommitAllowingStateLoss)
        }

    /**
     * [SessionExpiredError] のときは専用ダイアログを表示し、その他は [showErrorDefault] へ委譲。
     */
    internal fun showErrorWithActions(
        activity: FragmentActivity,
        error: AppError,
        retryListener: DialogButtonAction,
        updateListener: TypedDialogClickListener<*>,
        addCardListener: DialogButtonAction,
        cardListListener: DialogButtonAction,
        loginListener: DialogButtonAction,
        next: FinishIfOperationListener? = null
    ) {
        // Both branches pass true for forceCommitAllowingStateLoss. There is no parameter to
        // change it.
        if (error is SessionExpiredError) {
            val context = activity.applicationContext
            val params = ErrorDialogFactory.create(context, error)
            params.stateData = context.getString(2131756145)
            params.positiveListener = DialogButtonClickAdapter(loginListener)
            params.negativeData = context.getString(2131756150)
            // The negative button opens AlternateErrorDialogAction's resource.
            params.negativeListener = AlternateErrorDialogAction()
            // next is the cancel listener in both branches. A null next still produces a
            // DialogCancelAdapter.
            params.cancelListener = DialogCancelAdapter(next)
            StandardAlertDialogFragment.show(activity, params, true)
        } else {
            // Listeners map by position: updateListener becomes anotherCardListener,
            // addCardListener becomes confirmListener, and cardListListener becomes
            // positiveListener.
            showErrorDefault(
                activity, error, retryListener, updateListener, addCardListener, cardListListener,
                next, true
            )
        }
    }
}
