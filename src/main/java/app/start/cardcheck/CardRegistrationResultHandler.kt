/*
 * Reacts to the outcome of a card registration check on the Start screen. A CheckFlow result of
 * SUCCESS opens the registration confirm screen for the card details given at construction. A null
 * result is turned into an app error, and each kind of error takes its own path. A not-registered
 * error shows a dialog whose close logs out and restarts authorization. A not-linked error goes to
 * the top page. Any other error shows a dialog whose close clears the session and restarts
 * authorization.
 */
package app.start.cardcheck

import android.content.Context
import app.charge.CardUtils
import app.charge.ErrorNavigator
import app.dialog.StandardAlertDialogFragment
import app.dialog2.DialogButtonClickAdapter
import app.dialog2.DialogCancelAdapter
import app.edy.request.MyPageRequests
import app.errordialog.ErrorDialogFactory
import app.mypage.flow.CheckFlow
import app.mypage.flow.MyPageNotLinkedError
import app.mypage.flow.NotRegisteredError
import toppage.TopPageParams
import errordialog.DefaultErrorDialogAction
import felica.model.CardDetails
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError
import jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationConfirm
import jp.belvevio.edyapp.android.view.start.Start
import jp.belvevio.edyapp.android.view.top.TopPage

class CardRegistrationResultHandler(
    private val flow: StartFlowController,
    private val start: Start,
    private val cardRegistration: CardDetails,
    private val context: Context,
) : (Any?) -> Unit {

    override fun invoke(data: Any?) {
        // Any value that is not a RawDataWithError, including null, makes this cast throw.
        data as RawDataWithError<*>

        (data.data as CheckFlow.CheckResult?)?.let { checkResult ->
            when ( checkResult ) {
                CheckFlow.CheckResult.SUCCESS -> {
                    CardRegistrationConfirm.startConfirm(start, cardRegistration)
                }
                else -> {
                }
            }
        } ?: run {
            // This is reached only when no CheckResult came back, so the error held in data
            // decides which dialog or screen follows.
            val e = data.toAppError(context)
            when (e) {
                is NotRegisteredError -> {
                    val onOkListener = EmptyDialogListener()
                    // Closing this dialog logs the user out before authorization restarts, because
                    // AuthRetryListener passes doLogout = true.
                    val onCancelListener = AuthRetryListener(start)
                    val applicationContext : Context = start.applicationContext
                    val ed = ErrorDialogFactory.createErrorDialog(applicationContext, e).also {
                        it.positiveButtonText = applicationContext.getString(R.string.error_dialog_button_ok)
                        it.positiveButtonListener = DialogButtonClickAdapter(onOkListener)
                        it.negativeButtonText = applicationContext.getString(R.string.dialog_button_retry)
                        it.negativeButtonListener = DefaultErrorDialogAction()
                        it.closeListener = DialogCancelAdapter(onCancelListener)
                    }
                    StandardAlertDialogFragment.show(start, ed, true)
                }
                is MyPageNotLinkedError -> {
                    // Tokens are restored before leaving. The top page receives the tab, card id
                    // and transition type carried by the Start screen's model.
                    CardUtils.restoreCardTokens(start)
                    TopPage.startTopPage(start, TopPageParams.TopPageTransition().also {
                        val startParams = start.model
                        it.tab = startParams.tab
                        it.cardId = startParams.cardId
                        it.type = startParams.transitionType
                    }, false)
                    // Finishing Start removes it, so Back from the top page does not return to it.
                    start.finish()
                }
                else -> {
                    // Every remaining error closes with NoAuthRetryListener, which clears the
                    // session without logging out and then restarts authorization.
                    val onCancelListener = NoAuthRetryListener(start)
                    val applicationContext : Context = start.applicationContext
                    when (e) {
                        is DucServerError -> {
                            // Only a DucServerError matching RDC_ERROR_CODE gets a dialog with its
                            // own positive-button text. Other DucServerErrors fall through to the
                            // generic error display, like non-DUC errors.
                            if (MyPageRequests.MyPageErrorCode.RDC_ERROR_CODE.equalError(e)) {
                                val ed = ErrorDialogFactory.createErrorDialog(start, e).also {
                                    it.positiveButtonText = applicationContext.getString(R.string.dialog_message_check_auth3_code_rdc)
                                    it.closeListener = DialogCancelAdapter(onCancelListener)
                                }
                                StandardAlertDialogFragment.show(start, ed, true)
                            } else {
                                ErrorNavigator.showError(start, e, onCancelListener, true)
                            }
                        }
                        else -> {
                            ErrorNavigator.showError(start, e, onCancelListener, true)
                        }
                    }
                }
            }
        }
    }

}
