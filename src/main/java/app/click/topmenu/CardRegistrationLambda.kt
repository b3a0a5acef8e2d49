/*
 * Receives the cookie result of a login step. A present cookie starts the card registration check
 * for the captured card, and otherwise the progress dialog closes and the error is shown in an
 * alert.
 */
package app.click.topmenu

import app.cancel.ErrorChecker
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.errordialog.ErrorDialogFactory
import app.mypage.flow.CheckFlow
import felica.model.CardDetails
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.view.top.TopPage

class CardRegistrationLambda(
    private val handler: TopPageViewModel.UnhandledAuthError,
    private val page: TopPage,
    private val cardInfo: CardDetails,
    private val viewModel: TopPageViewModel
) : (RawDataWithError<String?>) -> Unit {
    override fun invoke(result: RawDataWithError<String?>) {
        val cookie = result.data as String?
        if (cookie != null) {
            val token = viewModel.userAuthorizationViewModel.currentIdToken().toString()
            // The check runs on the application context with the card's edyNo and cardIdm, the
            // current ID token text and CARD_REGISTRATION as purpose.
            // CardRegistrationStatusHandler receives its outcome.
            CheckFlow.checkRunner.startWithDefaultOption(
                page.applicationContext,
                cardInfo.edyNo,
                cardInfo.cardIdm,
                token,
                CheckFlow.CheckPurpose.CARD_REGISTRATION,
                null,
                CardRegistrationStatusHandler(handler, page, cardInfo, page.applicationContext)
            )
        } else {
            ProgressDialogFragment.dismissIfShowing(page)
            val error = result.toError(page)
            val params = ErrorDialogFactory.createParams(page, error)
            // Only a cancel error gets TopPageDialogClickListener on its positive button, and
            // other errors keep what ErrorDialogFactory set.
            if (ErrorChecker.isCancel(error)) {
                params.positiveListener = TopPageDialogClickListener()
            }
            StandardAlertDialogFragment.showDialog(page, params)
        }
    }
}
