/*
 * Handles a tap on one card row of a card selection list and sends the user either to a
 * confirmation screen or to an authorization step. onClick first passes a prebuilt invocation
 * signature to ClickAdvice. It then drops taps that come too soon after the shared
 * DoubleTapAspect.lastClickTime before calling handleClick. handleClick reads the selected detail
 * from the adapter's screen and picks one of three paths: a registered label, a card that is not
 * on first authorization, or first authorization. Anything thrown during the click is reported,
 * not rethrown.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu

import advice.ClickAdvice
import android.content.Intent
import android.view.View
import app.aspect.DoubleTapAspect
import authorization.MediationCallback
import app.charge.ErrorHandler
import app.charge.NfcUtils
import app.charge.ViewHelpers
import chargeconfig.ChargeConfigModel.ChargeConfigParam
import app.dialog.ProgressDialogFragment
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirm as CardChargeConfigInfoConfirm
import payment.model.ChargeSetting
import app.model2.BaseRecord
import reflect.signature.Invocation
import reflect.signature.SignatureFactory
import app.crash.ErrorReporter
import charge.state.CardTokenState.CardTokenDetail

/**
 * Holds the adapter, card info and row position captured for one row, so the static handler can
 * read them when that row is tapped.
 */
class CardClickListener(
    @JvmField val adapter: ChargeConfigSelectCard.CardAdapter,
    @JvmField val cardInfo: ChargeGetCardTokenListResultBean.UucCardInfo,
    @JvmField val position: Int
) : View.OnClickListener {

    companion object {
        @JvmField
        val clickStaticPart: Invocation.InvocationTarget

        init {
            // Built once when the class loads; every onClick call reuses this same static part
            // instead of rebuilding the signature.
            val factory = SignatureFactory(CardClickListener::class.java, "ChargeConfigSelectCard.java")
            clickStaticPart = factory.createStaticPart(
                factory.createMethodSignature(
                    "1",
                    "onClick",
                    "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigSelectCard\$CardsAdapter\$1",
                    "android.view.View",
                    "v",
                    "void"
                )
            )
        }

        /**
         * Registration is checked before the first-authorization flag, so a registered label goes
         * to the confirmation screen even when isFirstAuthInfo is true.
         */
        @JvmStatic
        fun handleClick(listener: CardClickListener) {
            val adapter = listener.adapter
            val card = adapter.card
            val isFirstAuthInfo = listener.cardInfo.isFirstAuthInfo
            // Assumes the screen's model is set; if it is null, the NullPointerException reaches
            // onClick's catch and is reported.
            val detail = card.model!!.detail
            val label = detail.label
            val cards = detail.cards
            val type = detail.type
            val isRegistered = NfcUtils.isCardRegistered(label)
            val position = listener.position

            if (isRegistered) {
                val transitionParam = CardTokenDetail()
                // Shared fields are copied first, so the explicit assignments below win over
                // anything copyFrom wrote.
                BaseRecord.copyFrom(detail, transitionParam)
                transitionParam.cardInfo = ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE
                transitionParam.token = detail.token
                transitionParam.count = detail.count
                transitionParam.cardList = cards
                transitionParam.name = detail.name
                // The dialog is dismissed before navigating, and finish() closes this selection
                // screen after the next one starts.
                ProgressDialogFragment.dismissIfShowing(card)
                card.startActivity(
                    Intent(card, ChargeConfigInfoConfirm::class.java).apply {
                        putExtra("TRANSITION_PARAMETER", transitionParam)
                        putExtra("selected_index", position)
                        addFlags(67108864)
                    }
                )
                card.finish()
                return
            }

            if (!isFirstAuthInfo) {
                val chargeConfigParam = ChargeConfigParam(
                    label,
                    detail.token,
                    cards,
                    ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE,
                    type
                )
                ProgressDialogFragment.dismissIfShowing(card)
                CardChargeConfigInfoConfirm.launch(card, chargeConfigParam, position)
                card.finish()
                return
            }

            // First authorization: remember the choice and ask the user to authorize before continuing
            card.model!!.selectedIndex = position
            // The progress stays up while fetchToken runs; MediationCallback is given both the
            // view model and the screen to continue with.
            ErrorHandler.showBlockingProgress(card)
            val viewModel = card.viewModel!!
            viewModel.userAuthorizationViewModel.fetchToken(MediationCallback(viewModel, card))
        }
    }

    override fun onClick(view: View) {
        ClickAdvice.before(SignatureFactory.createInvocation(clickStaticPart, this, this, view))
        try {
            // Ignore taps that follow the previous one too closely; reset the stamp if the clock went back
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // The stamp is updated before handleClick runs, so a tap whose handler throws
                // still counts toward the throttle.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis()
                handleClick(this)
            } else {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    // Example: with a stamp of 10,000 and a clock reading 9,000, the stamp becomes
                    // 8,500, and later taps are measured from that new stamp.
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500
                }
            }
        } catch (th: Throwable) {
            ErrorReporter.getInstance().report(th)
        }
    }
}
