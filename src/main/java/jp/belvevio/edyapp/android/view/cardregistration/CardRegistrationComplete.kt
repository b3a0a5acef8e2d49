/*
 * Shows the screen that follows a card registration and starts the charge-setting flow from it.
 * The Snapshot built by CardRegistrationConfirm.navigateToComplete arrives as an intent extra on
 * first creation and is restored from saved state after recreation; registrationState holds it for
 * every later step. A non-empty description is shown in a dialog and sets missingCardName to
 * false, and SettingButtonListener checks that flag when the setting button is pressed.
 * ChargeMethodCallback handles the charge-method API result. It either opens
 * CardChargeSettingConfirm or starts CardTokenSelector, whose CardTokenSelectCallback then opens a
 * single-card or a card-list configuration screen.
 */
package jp.belvevio.edyapp.android.view.cardregistration

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import edy.net.request.ApiAsyncTask
import edy.net.request.ApiRequest
import edy.net.request.ApiResponse
import edy.net.request.ChargeMethodHost
import edy.net.request.TaskHandler
import app.charge.callback.CreditCardCompleteDialogListener
import app.auth3.UserAuthorizationViewModel
import backpress.BackPressAspect
import base.BaseActivity
import butterknife.BindView
import butterknife.ButterKnife
import app.charge2.CardTokenSelector
import app.param.BlackListParameter
import chargeconfig.ChargeConfigModel.ChargeConfigParam
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.dialog2.SerializableDialogButtonClickListener
import reflect.signature.Invocation
import reflect.signature.SignatureFactory
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetChargeMethodRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean.UucCardInfo
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean
import jp.belvevio.edyapp.android.view.charge.CardChargeSettingConfirm
import jp.belvevio.edyapp.android.view.charge.conf.card.BlackList
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirm
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigSelectCard
import jp.belvevio.edyapp.android.view.top.TopPage
import app.model2.BaseRecord
import params.DialogParams
import payment.model.ChargeSetting
import payment.model.CreditCardAvailability
import app.cardregistration.CardRegistrationCompleteClickListener
import app.cardregistration.CardRegistrationCompleteViewModel
import charge.state.TokenListState.TokenListDetail
import app.model4.RefundHistory.RefundEntry as RecordTransfer
import app.state2.SnapshotHolder
import app.state2.SnapshotHolder.Snapshot
import toppage.TopPageParams.TopPageTransition
import app.charge.ErrorHandler
import app.charge.NfcUtils
import app.charge.UrlLauncher
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Implements TaskHandler by keeping the ChargeMethodHost only through a weak reference, so this
 * activity does not keep the host alive.
 */
class CardRegistrationComplete : BaseActivity(), TaskHandler {
    @BindView(R.id.return_to_top_button)
    lateinit var returnToTopButton: Button

    @BindView(R.id.setting_button)
    lateinit var settingButton: Button

    lateinit var viewModel: CardRegistrationCompleteViewModel
    /**
     * Null until setHandler runs; getHandler dereferences it with !!, so setHandler must be called
     * before getHandler.
     */
    var viewReference: WeakReference<ChargeMethodHost>? = null
    /**
     * Assigned in onCreate, from the intent or from saved state, before anything reads it.
     * onSaveInstanceState writes it back under the key that onCreate reads.
     */
    lateinit var registrationState: SnapshotHolder
    /**
     * True when the snapshot's description is null or empty. In that case
     * SettingButtonListener.openSettings fetches a token; otherwise it only shows an error dialog.
     */
    var missingCardName = false

    override fun setHandler(param: ChargeMethodHost) {
        this.viewReference = WeakReference(param)
    }

    override fun getHandler(): ChargeMethodHost? = viewReference!!.get()

    /**
     * Back does not return to the previous activity. The aspect hook runs first, then the top page
     * opens and this activity finishes.
     */
    override fun onBackPressed() {
        val joinPoint = SignatureFactory.makeJoinPoint(onBackPressedJoinPoint, this, this)
        BackPressAspect.aspectOf()
        BackPressAspect.beforeBackPressed(joinPoint)
        TopPage.startTopPage(this, TopPageTransition(), false)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Logs the onCreate join point together with its savedInstanceState argument before any
        // other work.
        CreditCardCompleteDialogListener.logJoinPoint(SignatureFactory.makeArgJoinPoint(onCreateJoinPoint, this, this, savedInstanceState))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_regist_complete)
        // Binding must come before any use of settingButton or returnToTopButton; both are
        // lateinit and would throw if read while unbound.
        ButterKnife.bind(this)
        // A fresh start reads the Snapshot from the TRANSITION_PARAMETER extra. A recreation
        // restores the whole SnapshotHolder that onSaveInstanceState stored.
        if (savedInstanceState == null) {
            val intent = intent
            registrationState = SnapshotHolder().apply {
                snapshot = intent.getSerializableExtra("TRANSITION_PARAMETER") as Snapshot?
            }
        } else {
            registrationState = savedInstanceState.getSerializable("SAVE_INSTANCE_CARD_REGIST_COMPLETE") as SnapshotHolder
        }
        // Both view models come from this activity's ViewModelProvider, so they survive
        // recreation. The auth view model is linked into viewModel here, before
        // SettingButtonListener reaches it through viewModel.userAuthorizationViewModel.
        this.viewModel = ViewModelProvider(this).get(CardRegistrationCompleteViewModel::class.java)
        val userAuthViewModel = ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
        this.viewModel.userAuthorizationViewModel = userAuthViewModel
        userAuthViewModel.beginMediation(this)

        // Example: with a description of "x", a dialog shows "x", its OK button opens the caution
        // URL, and missingCardName stays false. With a null or "" description, no dialog appears
        // and the flag becomes true; the "" case follows a successful CardTokenCallback, which
        // passes its empty cardName.
        val message = registrationState.snapshot.description
        if (message != null && message != "") {
            missingCardName = false
            val params = DialogParams().apply {
                this.message = message
                this.positiveButtonText = getString(R.string.dialog_ok)
                this.positiveListener = DialogOkListener()
            }
            StandardAlertDialogFragment.showDialog(this, params)
        } else {
            missingCardName = true
        }

        // Only the case with a description gets the sub-button background, so the button looks
        // different when openSettings will show only the error dialog.
        if (!missingCardName) {
            settingButton.background = getDrawable(R.drawable.bg_rec_sub_button)
        }

        settingButton.setOnClickListener(SettingButtonListener(this))
        returnToTopButton.setOnClickListener(CardRegistrationCompleteClickListener(this))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("SAVE_INSTANCE_CARD_REGIST_COMPLETE", registrationState)
    }

    /**
     * Static nested class that holds no activity reference. The dialog passes in the hosting
     * activity, which must be non-null, and OK opens the credit_card_caution_url string through
     * UrlLauncher.
     */
    class DialogOkListener : SerializableDialogButtonClickListener {
        override fun onButtonClick(fragment: FragmentActivity?, dialog: DialogInterface, which: Int) {
            UrlLauncher.openUrlWithDialog(fragment, fragment!!.getString(R.string.credit_card_caution_url), null)
        }
    }

    /**
     * Holds the activity weakly, so a pending request does not keep it alive. It carries the three
     * card strings forward to CardTokenSelector when the call succeeds.
     */
    class ChargeMethodCallback(
        clickEntry: CardRegistrationComplete,
        cardSeq: String,
        name: String,
        selectedCardName: String
    ) : ApiAsyncTask.Callback {

        val hostRef = WeakReference(clickEntry)
        val cardIdentifier = cardSeq
        val cardSequence = name
        val cardName = selectedCardName

        override fun onStart(context: Context, request: ApiRequest, task: ApiAsyncTask<ApiRequest, ApiResponse>) {
            val req = request as ChargeGetChargeMethodRequestBean
        }

        override fun onFailure(response: ApiResponse, context: Context, request: ApiRequest) {
            val result = response as ChargeGetChargeMethodResultBean
            val bean = request as ChargeGetChargeMethodRequestBean

            val view = hostRef.get()
            // Returns early if the activity is gone; after this check view is dereferenced with
            // !!.
            if (NfcUtils.isActivityGone(view)) return

            ProgressDialogFragment.dismissIfShowing(view!!)
            // This one error code opens the BlackList screen with a charge-setting block and
            // closes this activity. Any other code shows the standard error dialog.
            if ("10700002001" == result.errorInfo.errorCode) {
                BlackList.start(view, BlackListParameter.ChargeSettingBlock(BlackListParameter.ChargeSettingType.CHARGE_SETTING))
                view.finish()
            } else {
                ErrorHandler.showErrorWithDialog(view, result, null, null)
            }
        }

        override fun onSuccess(response: ApiResponse, context: Context, request: ApiRequest) {
            val result = response as ChargeGetChargeMethodResultBean
            val bean = request as ChargeGetChargeMethodRequestBean
            val activity = hostRef.get()
            if (NfcUtils.isActivityGone(activity)) return

            // With no charge setting yet, the progress dialog closes and the snapshot's request is
            // copied into a RefundEntry record for CardChargeSettingConfirm. This activity stays
            // open underneath.
            if (ChargeSetting.NO_CHARGE_SETTING.equals(result.getChargeMethodType())) {
                ProgressDialogFragment.dismissIfShowing(activity!!)
                val transition = RecordTransfer().apply {
                    BaseRecord.copyFrom(activity.registrationState.createRequest(), this)
                }
                val intent = Intent(activity, CardChargeSettingConfirm::class.java).apply {
                    putExtra("TRANSITION_PARAMETER", transition)
                }
                activity.startActivity(intent)
            } else {
                // With an existing setting, the progress dialog is not dismissed on this branch.
                // The card-token flow continues with the snapshot's request and reports to a
                // CardTokenSelectCallback bound to this activity.
                val beanData = activity!!.registrationState.createRequest()
                val tokenCallback = activity.CardTokenSelectCallback()
                val id = cardIdentifier
                val seq = cardSequence
                val name = cardName
                CardTokenSelector.startCardTokenFlow(activity, beanData, id, name, seq, tokenCallback)
            }
        }
    }

    /**
     * Inner class, so it reads the outer activity's registrationState. CardTokenSelector reports
     * either one card with its selected index or a card list.
     */
    inner class CardTokenSelectCallback : CardTokenSelector.TokenSelectionCallback {
        override fun onSingleCard(
            cards: ArrayList<UucCardInfo>?,
            selectedIndex: Int,
            token: String?,
            availability: CreditCardAvailability?
        ) {
            // name3 holds the card's edyNo, as set by navigateToComplete. The config fixes the
            // charge type to the credit-card charge setting, and the confirm screen opens at
            // selectedIndex.
            val cardName = registrationState.snapshot.name3
            val config = ChargeConfigParam(
                cardName,
                token,
                cards,
                ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE,
                availability
            )
            ChargeConfigInfoConfirm.launch(this@CardRegistrationComplete, config, selectedIndex)
        }

        override fun onMultipleCards(
            cards: ArrayList<UucCardInfo>?,
            token: String?,
            availability: CreditCardAvailability?
        ) {
            // Copies the base request fields first, then sets count, cards and token. availability
            // must be non-null, because its value sets the type.
            val detail = TokenListDetail().apply {
                BaseRecord.copyFrom(registrationState.createRequest(), this)
                count = registrationState.snapshot.count
                this.cards = cards
                setType(availability!!.value)
                this.token = token
            }
            ChargeConfigSelectCard.start(this@CardRegistrationComplete, detail)
        }
    }

    /**
     * The signature static parts are built once when the class loads. Every onCreate and
     * onBackPressed call reuses them to create its join point.
     */
    companion object {
        @JvmField
        val onCreateJoinPoint: Invocation.InvocationTarget

        @JvmField
        val onBackPressedJoinPoint: Invocation.InvocationTarget

        init {
            val factory = SignatureFactory(CardRegistrationComplete::class.java, "CardRegistrationComplete.java")
            onCreateJoinPoint = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationComplete", "android.os.Bundle", "savedInstanceState", "void"))
            onBackPressedJoinPoint = factory.makeStaticPart(factory.makeMethodSignature("1", "onBackPressed", "jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationComplete", "", "", "void"))
        }
    }
}
