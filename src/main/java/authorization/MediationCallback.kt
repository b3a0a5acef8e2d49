package authorization

import app.auth.request.InvalidRequestException
import app.charge.callback.ChargeAuthViewModel
import app.charge.listeners.ChargeSelectCardListener
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.edy.request.BankChargeRequester
import app.errordialog.ErrorDialogFactory
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigSelectCard
import payment.model.ChargeSetting
import r10.one.auth.Token

/**
 * The card selection's first-authorization step (CardClickListener, a card never used before): with the member's
 * exchange token the card chosen in the list (model.selectedIndex) becomes the charge method of the card the screen
 * is for (label = Edy number, name = IDm); ChargeConfigSelectCard.RequestCallback opens the completion screen. A
 * failed token closes the progress and shows the error, whose closing goes on as ChargeSelectCardListener decides;
 * a refused request (the sign-in was cancelled) ends without a dialog.
 */
class MediationCallback(
    private val viewModel: ChargeAuthViewModel,
    private val card: ChargeConfigSelectCard
) : (DataWithError<Token?>) -> Unit {

    override fun invoke(result: DataWithError<Token?>) {
        if (card.isFinishing) return
        val model = card.model ?: return
        val token = result.data
        if (token == null) {
            ProgressDialogFragment.dismissIfShowing(card)
            val error = result.toAppError(card.applicationContext)
            if (error.cause is InvalidRequestException) return
            val params = ErrorDialogFactory.create(card.applicationContext, error)
            params.dismissListener = ChargeSelectCardListener(card)
            StandardAlertDialogFragment.showDialog(card, params)
            return
        }
        val detail = model.detail
        BankChargeRequester.setChargeMethod(card.applicationContext, ChargeConfigSelectCard.RequestCallback(card),
            detail.label, detail.name, ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE,
            viewModel.userAuthorizationViewModel.currentIdToken()?.toString(), token.value,
            detail.cards[model.selectedIndex], "")
    }
}
