/*
 * Shows the error screen for a user without a registered credit card and continues charge setup
 * from it. onCreate reads the BaseRecord passed as TRANSITION_PARAMETER, links a
 * UserAuthorizationViewModel into the screen's view model, renders the HTML message and wires the
 * back and register buttons to their click listeners. Back press goes to the top page and finishes
 * the screen. ChargeMethodCallback handles the charge-method reply. It either opens
 * SelectChargeMethod for a registered card, or starts the card-token flow, whose outcome
 * CardTokenListCallback turns into a confirm screen for one card or a selection screen for
 * several.
 */
package jp.belvevio.edyapp.android.common.error

import androidx.lifecycle.ViewModelProvider
import app.auth3.UserAuthorizationViewModel
import app.charge.AppUtils
import app.charge.ErrorHandler
import app.charge.NfcUtils
import app.charge.ViewHelpers
import app.charge2.CardTokenSelector
import app.error.CreditCardErrorClickListener
import app.error.NoCreditCardErrorClickListener
import app.error.NoCreditCardErrorViewModel
import app.model2.BaseRecord
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.widget.Button
import android.widget.TextView
import charge.state.ChargeMethodState
import charge.state.TokenListState
import chargeconfig.ChargeConfigModel
import edy.net.request.ApiAsyncTask
import edy.net.request.ApiRequest
import edy.net.request.ApiResponse
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirm
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigSelectCard
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod
import jp.belvevio.edyapp.android.view.top.TopPage
import java.lang.ref.WeakReference
import java.text.NumberFormat
import java.util.ArrayList
import payment.model.ChargeSetting
import payment.model.CreditCardAvailability
import toppage.TopPageParams
import base.BaseActivity

open class NoCreditCardExistError : BaseActivity() {
    lateinit var viewModel: NoCreditCardErrorViewModel
    var transitionParameter: BaseRecord? = null

    public final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_credit_card_exist_error)

        // Absent extras yield null, but both callbacks below dereference transitionParameter with
        // !!, so they require this extra to have been supplied.
        transitionParameter =
            intent.getSerializableExtra("TRANSITION_PARAMETER") as BaseRecord?
        viewModel = ViewModelProvider(this).get(NoCreditCardErrorViewModel::class.java)
        viewModel.userAuthorizationViewModel =
            ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
        viewModel.userAuthorizationViewModel.beginMediation(this)

        val text: TextView = findViewById(R.id.text)
        val string = getString(R.string.error_no_credit_card_exist)
        val numberFormat: NumberFormat = AppUtils.numberFormat
        // Flag 0 is FROM_HTML_MODE_LEGACY. The movementMethod assigned next decides how taps on
        // links in the rendered text are handled.
        text.text = Html.fromHtml(string, 0)
        text.movementMethod = ViewHelpers.ActivityLinkTarget(this)

        val backButton =
            findViewById<Button>(R.id.error_no_credit_card_button_back)
        backButton.setOnClickListener(NoCreditCardErrorClickListener(this))

        findViewById<Button>(R.id.error_no_credit_card_button_register).setOnClickListener(
            CreditCardErrorClickListener(this)
        )
    }

    /**
     * Finishing after starting the top page removes this screen, so back navigation does not
     * return to it.
     */
    final override fun onBackPressed() {
        TopPage.startTopPage(
            this,
            TopPageParams.TopPageTransition(),
            false
        )
        finish()
    }

    companion object {
        private val signatureFactory =
            reflect.signature.SignatureFactory(NoCreditCardExistError::class.java, "NoCreditCardExistError.kt")

        /** Join point of leaving this screen for the top page (back key and the back button). */
        @JvmField
        val joinPoint: reflect.signature.Invocation.InvocationTarget = signatureFactory.createMethodExecution(
            signatureFactory.parseMethod(
                "11", "onBackPressed", "jp.belvevio.edyapp.android.common.error.NoCreditCardExistError", "", "", "void"
            )
        )
    }

    /**
     * Receives the charge-method API result. cardToken, cardId and cardName are only used to start
     * the card-token flow when the label has no registered card.
     */
    inner class ChargeMethodCallback(
        activity: NoCreditCardExistError,
        val cardToken: String?,
        val cardId: String?,
        val cardName: String?
    ) : ApiAsyncTask.ApiAsyncTaskCallbacks<ApiRequest, ApiResponse> {
        /**
         * get() may return null. onSuccess returns early when the activity is gone, and
         * onFailure returns early when the activity or the response is missing.
         */
        val taskActivityRef: WeakReference<NoCreditCardExistError> =
            WeakReference(activity)

        override fun onStart(context: Context?, apiRequest: ApiRequest?, task: ApiAsyncTask<ApiRequest, ApiResponse>?) {
        }

        override fun onFailure(apiResponse: ApiResponse?, context: Context?, apiRequest: ApiRequest?) {
            // A non-null response of another type makes this cast throw ClassCastException. A null
            // response ends the method before the activity is looked up.
            val result = apiResponse as ChargeGetChargeMethodResultBean? ?: return
            val activity = taskActivityRef.get() ?: return
            ErrorHandler.showErrorWithDialog(activity, result, null, null)
        }

        override fun onSuccess(apiResponse: ApiResponse?, context: Context?, apiRequest: ApiRequest?) {
            val result = apiResponse as ChargeGetChargeMethodResultBean?

            if (NfcUtils.isActivityGone(
                    taskActivityRef.get()
                )
            ) {
                return
            }
            // The branch depends on whether NfcUtils reports a registered card for the label in
            // transitionParameter.
            val isOsaifuKeitaiCardRegistered =
                NfcUtils.isCardRegistered(transitionParameter!!.label)
            if (isOsaifuKeitaiCardRegistered) {
                val param: BaseRecord = transitionParameter!!
                // This branch requires a non-null result. The detail takes name, label, sequence
                // and flags from the parameter and chargeKind from the credit card info's
                // conditionCode.
                val cardInfo = result!!.uucCardChargeInfo
                val oldCardInfo = result.creditCardChargeInfo
                val bankChargeInfo = result.bankChargeInfo
                val chargeMethodDetail = ChargeMethodState.ChargeMethodDetail()
                chargeMethodDetail.name = param.name
                chargeMethodDetail.label = param.label
                chargeMethodDetail.sequence = param.sequence
                chargeMethodDetail.flags = param.flags
                chargeMethodDetail.cardInfo = result.chargeMethodType
                chargeMethodDetail.uucCardChargeInfo = cardInfo
                chargeMethodDetail.bankChargeInfo = bankChargeInfo
                bankChargeInfo.conditionCode
                chargeMethodDetail.creditCardChargeInfo = oldCardInfo
                chargeMethodDetail.chargeKind = oldCardInfo.conditionCode
                SelectChargeMethod.launchForResult(
                    this@NoCreditCardExistError,
                    chargeMethodDetail
                )
            } else {
                // Passes an inner CardTokenListCallback, so the flow's outcome is handled with
                // this activity's current transitionParameter.
                CardTokenSelector.startCardTokenFlow(
                    this@NoCreditCardExistError,
                    transitionParameter,
                    cardToken,
                    cardId,
                    cardName,
                    CardTokenListCallback()
                )
            }
        }
    }

    /**
     * Handles the card-token flow's outcome. Both methods read transitionParameter when they are
     * called, not when the callback is created.
     */
    inner class CardTokenListCallback :
        CardTokenSelector.TokenSelectionCallback {
        override fun onSingleCard(
            cards: ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo>?,
            setDefCard: Int,
            cardToken: String?,
            type: CreditCardAvailability?
        ) {
            // With one card, the confirm screen receives the label, token, card list, availability
            // type and setDefCard. A null transitionParameter throws here.
            val param: BaseRecord? = transitionParameter
            ChargeConfigInfoConfirm.launch(
                this@NoCreditCardExistError,
                ChargeConfigModel.ChargeConfigParam(
                    param!!.label,
                    cardToken,
                    cards,
                    ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE,
                    type
                ),
                setDefCard
            )
        }

        override fun onMultipleCards(
            cards: ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo>?,
            cardToken: String?,
            type: CreditCardAvailability?
        ) {
            val param: BaseRecord? = transitionParameter
            // With several cards, the parameter's fields are copied into a TokenListDetail and
            // count is reset to 0 before the selection screen opens. type must be non-null for the
            // !! below.
            val detail = TokenListState.TokenListDetail()
            BaseRecord.copyFrom(param, detail)
            val chargeSetting = ChargeSetting.NO_CHARGE_SETTING
            detail.token = cardToken
            detail.count = 0
            detail.cards = cards
            detail.setType(type!!.value)
            ChargeConfigSelectCard.start(this@NoCreditCardExistError, detail)
        }
    }
}
