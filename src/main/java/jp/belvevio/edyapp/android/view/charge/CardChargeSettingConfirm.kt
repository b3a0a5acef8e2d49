/*
 * Shows a charge setting confirmation screen that keeps a RefundHistory model, either built from
 * the intent's entry or restored from saved state. A checkbox is wired to the next button through
 * ButtonEnableListener. Clicks on that button are throttled through the shared ClickTimer
 * timestamp and then ask the UserAuthorizationViewModel, reached through CardChargeViewModel, for
 * a card token. ChargeSelectCallback handles the outcome: several cards lead to the card selection
 * screen, a single card goes straight to the info confirmation screen, and both finish this
 * activity. LifecycleAspect and ClickAspect hooks get join points that the companion objects build
 * once per class.
 */
package jp.belvevio.edyapp.android.view.charge

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import base.BaseActivity
import app.charge2.CardTokenSelector
import chargeconfig.ChargeConfigModel
import app.charge.callback.CardTokenResultHandler as AuthorizationResultCallback
import app.charge.callback.ButtonEnableListener
import app.charge.callback.CardChargeViewModel
import tracking.LifecycleAspect
import click.ClickTimer
import app.charge.NfcUtils
import helper.ActivityHelper
import app.charge.AppUtils
import app.charge.ViewHelpers
import aspect.ClickAspect
import java.lang.ref.WeakReference
import java.text.NumberFormat
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirm
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigSelectCard
import payment.model.ChargeSetting
import payment.model.CreditCardAvailability
import app.model2.BaseRecord
import app.model4.RefundHistory
import app.crash.ErrorReporter
import charge.state.TokenListState
import app.auth3.UserAuthorizationViewModel
import reflect.signature.Invocation
import reflect.signature.SignatureFactory

open class CardChargeSettingConfirm : BaseActivity() {
    /**
     * Must be non-null by the time the token callbacks run, as they read it with !!; it is saved
     * and restored under SAVED_KEY_MODEL.
     */
    var model: RefundHistory? = null
    private var viewModel: CardChargeViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The lifecycle hook runs before super.onCreate, with this activity and the incoming
        // bundle.
        LifecycleAspect.before(SignatureFactory.joinPointOf(onCreateJoinPoint, this, this, savedInstanceState))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.card_charge_setting_confirm)
        // First launch wraps the intent entry in a new model; a missing extra leaves entry null.
        if (savedInstanceState == null) {
            val entry =
                intent.getSerializableExtra("TRANSITION_PARAMETER") as RefundHistory.RefundEntry?
            this.model = RefundHistory()
            model!!.entry = entry
        } else {
            // On recreation the saved model is reused, and it stays null if nothing was stored.
            this.model = savedInstanceState.getSerializable("SAVED_KEY_MODEL")?.let { it as RefundHistory }
        }
        this.viewModel = ViewModelProvider(this).get(CardChargeViewModel::class.java)
        val authViewModel =
            ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
        // Linking the auth view model here lets proceedToNext reach it through the charge view
        // model alone.
        viewModel!!.userAuthorizationViewModel = (authViewModel)
        authViewModel.beginMediation(this)
        val textView = findViewById<TextView>(R.id.conf_conf_label)
        textView.movementMethod = (ViewHelpers.ActivityLinkTarget(this))
        val string = getString(2131755429)
        val numberFormat: NumberFormat = AppUtils.numberFormat
        // Flag 0 is legacy HTML mode; the movement method set above handles link taps in the
        // result.
        textView.text = Html.fromHtml(string, 0)
        val button = findViewById<Button>(R.id.conf_conf_button)
        val checkbox = findViewById<CheckBox>(R.id.conf_conf_chk1)
        button.setOnClickListener(OnClickNextListener(this))
        checkbox.setOnCheckedChangeListener(ButtonEnableListener(button))
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        bundle.putSerializable("SAVED_KEY_MODEL", model)
    }

    /**
     * Inner so it can read the activity's model; each branch starts the next screen and then
     * finishes this one.
     */
    inner class ChargeSelectCallback : CardTokenSelector.TokenSelectionCallback {
        override fun onMultipleCards(
            cards: java.util.ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo>,
            token: String,
            creditCardAvailability: CreditCardAvailability
        ) {
            val activity = this@CardChargeSettingConfirm
            val model = activity.model
            val details = TokenListState.TokenListDetail()
            // The detail starts as a field copy of the entry, then gets the count, card list,
            // availability value and token.
            BaseRecord.copyFrom(model!!.entry, details)
            val chargeSetting = ChargeSetting.NO_CHARGE_SETTING
            details.count = model.entry.count
            details.cards = cards
            details.setType(creditCardAvailability.getValue())
            details.token = token
            ChargeConfigSelectCard.start(activity, details)
            activity.finish()
        }

        override fun onSingleCard(
            cards: java.util.ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo>,
            selectedCardId: Int,
            token: String,
            creditCardAvailability: CreditCardAvailability
        ) {
            val activity = this@CardChargeSettingConfirm
            // With one card, selection is skipped: the label, token, cards, fixed charge setting
            // and availability go straight on with the chosen card ID.
            ChargeConfigInfoConfirm.launch(
                activity,
                ChargeConfigModel.ChargeConfigParam(
                    activity.model!!.entry.label,
                    token,
                    cards,
                    ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE,
                    creditCardAvailability
                ),
                selectedCardId
            )
            activity.finish()
        }
    }

    class OnClickNextListener(activity: CardChargeSettingConfirm) : View.OnClickListener {
        /**
         * Weak, so a pending listener does not keep a destroyed activity in memory.
         */
        val activityRef =
            WeakReference<CardChargeSettingConfirm>(activity)

        override fun onClick(view: View) {
            ClickAspect.before(SignatureFactory.joinPointOf(onClickJoinPoint, this, this, view))
            try {
                // Ignore clicks that follow the previous accepted click too closely
                if (ViewHelpers.hasElapsed(ClickTimer.lastClickTime)) {
                    ClickTimer.lastClickTime = System.currentTimeMillis()
                    proceedToNext(this)
                } else {
                    val currentTimeMillis = System.currentTimeMillis()
                    // If the clock now reads earlier than the stored stamp, the stamp is moved 500
                    // ms behind now: a last value of 10,000 and a now of 9,000 gives 8,500.
                    if (currentTimeMillis < ClickTimer.lastClickTime) {
                        ClickTimer.lastClickTime = currentTimeMillis - 500L
                    }
                }
            } catch (e: Throwable) {
                // Any error from the click path is recorded and swallowed, so nothing is thrown
                // out of onClick.
                ErrorReporter.getInstance().record(e)
            }
        }

        companion object {
            private val onClickJoinPoint: Invocation.InvocationTarget

            init {
                val factory =
                    SignatureFactory(
                        OnClickNextListener::class.java,
                        "CardChargeSettingConfirm.java"
                    )
                // Describes onClick with one View parameter named v and a void return, built once
                // when the class loads.
                onClickJoinPoint = factory.staticPart(
                    factory.methodSignature(
                        "1",
                        "onClick",
                        "jp.belvevio.edyapp.android.view.charge.CardChargeSettingConfirm\$OnClickNextListener",
                        "android.view.View",
                        "v",
                        "void"
                    )
                )
            }

            @JvmStatic
            fun proceedToNext(listener: OnClickNextListener) {
                val confirm = listener.activityRef.get()
                // Stops when NfcUtils.isActivityGone rejects the referenced activity, which may
                // already have been cleared.
                if (NfcUtils.isActivityGone(confirm)) {
                    return
                }
                ActivityHelper.prepare(confirm)
                val viewModel = confirm!!.viewModel!!
                // The token result goes to a handler holding both the view model and this
                // activity.
                viewModel.userAuthorizationViewModel.fetchToken(
                    AuthorizationResultCallback(viewModel, confirm)
                )
            }
        }
    }

    companion object {
        private val onCreateJoinPoint: Invocation.InvocationTarget

        init {
            val factory = SignatureFactory(
                CardChargeSettingConfirm::class.java,
                "CardChargeSettingConfirm.java"
            )
            // Built once at class load and passed to LifecycleAspect at the start of every
            // onCreate.
            onCreateJoinPoint = factory.staticPart(
                factory.methodSignature(
                    "4",
                    "onCreate",
                    "jp.belvevio.edyapp.android.view.charge.CardChargeSettingConfirm",
                    "android.os.Bundle",
                    "savedInstanceState",
                    "void"
                )
            )
        }
    }
}
