/*
 * Handles the result of a CheckFlow registration check on the Tutorial screen. SUCCESS opens the
 * registration confirm screen with the given card details. A failure is turned into an error and
 * routed by type: not registered, expired session, a specific server error code, or anything else.
 * Each failure dialog wires a cancel or dismiss listener that clears the session or logs out and
 * then restarts the operation through TutorialActions.
 */
package app.tutorial

import jp.belvevio.edyapp.R
import android.content.Context
import app.charge.CardUtils
import app.charge.ErrorNavigator
import app.dialog.StandardAlertDialogFragment
import app.dialog2.DialogButtonClickAdapter
import app.dialog2.DialogCancelAdapter
import app.edy.request.MyPageRequests
import errordialog.DefaultErrorDialogAction
import app.errordialog.ErrorDialogFactory
import app.mypage.flow.CheckFlow
import app.mypage.flow.NotRegisteredError
import app.mypage.flow.SessionExpiredError
import toppage.TopPageParams
import felica.model.CardDetails
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError
import jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationConfirm
import jp.belvevio.edyapp.android.view.top.TopPage
import jp.belvevio.edyapp.android.view.tutorial.Tutorial

/**
 * retryAction is the CardDetails passed to the confirm screen on success. context is read only on
 * the failure path, where a null value throws.
 */
internal class CardRegistrationCallback(
    private val actions: TutorialActions,
    private val activity: Tutorial,
    private val retryAction: CardDetails,
    private val context: Context?
) : (RawDataWithError<CheckFlow.CheckResult>) -> Unit {

    override fun invoke(statusWithError: RawDataWithError<CheckFlow.CheckResult>) {
        val data = statusWithError.data
        if (data != null) {
            when (data) {
                // Only SUCCESS acts; any other CheckResult leaves the screen unchanged.
                CheckFlow.CheckResult.SUCCESS -> CardRegistrationConfirm.startConfirm(activity, retryAction)
                else -> {}
            }
        } else {
            val throwable = statusWithError.toError(context!!)
            // For a not-registered error, the positive button does nothing and the negative button
            // uses the default error action. Cancelling the dialog runs PositiveClickListener,
            // which logs out and resets the operation.
            if (throwable is NotRegisteredError) {
                val noOpListener = NoOpListener()
                val cancelDetector = PositiveClickListener()
                val appContext = activity.applicationContext
                val params = ErrorDialogFactory.create(appContext, throwable).apply {
                    positiveText = appContext.getString(R.string.B0002)
                    positiveListener = DialogButtonClickAdapter(noOpListener)
                    negativeText = appContext.getString(R.string.B0015)
                    negativeListener = DefaultErrorDialogAction()
                    dismissListener = DialogCancelAdapter(cancelDetector)
                }
                StandardAlertDialogFragment.show(activity, params, true)
            } else if (throwable is SessionExpiredError) {
                CardUtils.restoreCardTokens(activity)
                TopPage.startTopPage(activity, TopPageParams.TopPageTransition(), false)
                activity.finish()
            } else {
                // Cancelling any dialog below runs NegativeClickListener, which clears the session
                // and restarts the cookie check.
                val negativeClickListener = NegativeClickListener()
                val appContext = activity.applicationContext
                if (throwable is DucServerError) {
                    // The RDC error code only changes the positive button label; other server
                    // codes and non-server errors share ErrorNavigator.
                    if (MyPageRequests.MyPageErrorCode.RDC_ERROR_CODE.equalError(throwable)) {
                        val params = ErrorDialogFactory.create(activity, throwable).apply {
                            positiveText = appContext.getString(R.string.D0010_1)
                            dismissListener = DialogCancelAdapter(negativeClickListener)
                        }
                        StandardAlertDialogFragment.show(activity, params, true)
                    } else {
                        ErrorNavigator.showError(activity, throwable, negativeClickListener, true)
                    }
                } else {
                    ErrorNavigator.showError(activity, throwable, negativeClickListener, true)
                }
            }
        }
    }
}
