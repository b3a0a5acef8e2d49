/*
 * Handles the outcome of a card registration check on the top page. A SUCCESS result closes the
 * progress dialog and opens the registration confirmation for the stored card details, and any
 * other result does nothing here. A missing result is converted to an AppError and routed by type.
 * ReturnToTopPageError and ReturnToTopPageErrorAlt each get a two-button dialog whose positive
 * button restarts the top page. A DucServerError matching RDC_ERROR_CODE gets a one-button dialog,
 * and everything else goes to ErrorNavigator.
 */
package app.click.topmenu

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.charge.ErrorNavigator
import app.click.topmenu.TopPageViewModel.UnhandledAuthError
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.dialog2.DialogButtonClickAdapter
import app.dialog2.DialogCancelAdapter
import app.edy.request.MyPageRequests.MyPageErrorCode
import app.mypage.flow.CheckFlow
import app.mypage.flow.NotRegisteredError as ReturnToTopPageError
import app.mypage.flow.MyPageNotLinkedError as ReturnToTopPageErrorAlt
import errordialog.DefaultErrorDialogAction
import errordialog.TopPageErrorDialogAction
import app.errordialog.ErrorDialogFactory
import felica.model.CardDetails
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError
import jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationConfirm
import jp.belvevio.edyapp.android.view.top.TopPage

class CardRegistrationStatusHandler(
    private val owner: UnhandledAuthError,
    private val topPage: TopPage,
    private val registration: CardDetails,
    private val context: Context?
) : Function1<RawDataWithError<*>, Unit> {
    override fun invoke(statusWithError: RawDataWithError<*>) {
        // data is null when the check failed; a non-null value must be a CheckFlow.CheckResult, or
        // the cast throws.
        val result = statusWithError.data as CheckFlow.CheckResult?
        val topPage = topPage
        if (result != null) {
            when (result) {
                CheckFlow.CheckResult.SUCCESS -> {
                    // The spinner is closed here only for SUCCESS; on the failure path it is
                    // closed before the error is converted.
                    ProgressDialogFragment.dismissIfShowing(topPage)
                    CardRegistrationConfirm.startConfirm(topPage, registration)
                }
                else -> {}
            }
        } else {
            ProgressDialogFragment.dismissIfShowing(topPage)
            // context must be non-null on this failure path; a null context makes the !! throw
            // before any error dialog is built.
            val error = statusWithError.toAppError(context!!)
            when (error) {
                is ReturnToTopPageError -> {
                    // Both of these error types share the positive button text and a listener that
                    // restarts the top page. Only the negative button differs:
                    // DefaultErrorDialogAction here, TopPageErrorDialogAction in the next branch.
                    val listener = OpenSubPageListener()
                    val applicationContext = topPage.applicationContext!!
                    val builderBase = ErrorDialogFactory.create(applicationContext, error)
                    builderBase.positiveButtonText = applicationContext.getString(2131756139)
                    builderBase.positiveButtonListener = DialogButtonClickAdapter(listener)
                    builderBase.negativeButtonText = applicationContext.getString(2131756150)
                    builderBase.negativeButtonListener = DefaultErrorDialogAction()
                    builderBase.cancelListener = DialogCancelAdapter<FragmentActivity>(null)
                    StandardAlertDialogFragment.show(topPage, builderBase, true)
                }
                is ReturnToTopPageErrorAlt -> {
                    val listener = OpenSubPageListenerAlt()
                    val applicationContext = topPage.applicationContext!!
                    val builderBase = ErrorDialogFactory.create(applicationContext, error)
                    builderBase.positiveButtonText = applicationContext.getString(2131756139)
                    builderBase.positiveButtonListener = DialogButtonClickAdapter(listener)
                    builderBase.negativeButtonText = applicationContext.getString(2131756276)
                    builderBase.negativeButtonListener = TopPageErrorDialogAction()
                    builderBase.cancelListener = DialogCancelAdapter<FragmentActivity>(null)
                    StandardAlertDialogFragment.show(topPage, builderBase, true)
                }
                else -> {
                    val ctx = topPage.applicationContext
                    // Only a DucServerError whose code matches RDC_ERROR_CODE gets the one-button
                    // dialog built here; every other error, including other DucServerErrors, goes
                    // to ErrorNavigator.showError.
                    if (error is DucServerError && MyPageErrorCode.RDC_ERROR_CODE.equalError(error)) {
                        // サーバーエラーの場合
                        val builderBase = ErrorDialogFactory.create(topPage, error)
                        builderBase.positiveButtonText = ctx.getString(2131755687)
                        builderBase.cancelListener = DialogCancelAdapter<FragmentActivity>(null)
                        StandardAlertDialogFragment.show(topPage, builderBase, true)
                    } else {
                        ErrorNavigator.showError(topPage, error, null, true)
                    }
                }
            }
        }
    }

}
