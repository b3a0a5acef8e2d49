/*
 * Screen shown at the end of a charge-setting flow. onCreate restores the ChargeState, from the
 * intent on a fresh launch or from the saved bundle after recreation, and shows one of two panels.
 * A validated CVV input panel appears for the credit-card payment method; every other method gets
 * a completion panel. The nested callbacks chain network results: CardTokenCallback takes a CVV
 * token and starts BankChargeRequester with UuCardAuthCallback, whose success applies auto-charge
 * settings and opens ChargeSettingComplete, while AutoChargeCallback applies the bank-charge
 * setting. All the nested listeners and callbacks reach the activity through WeakReferences, and
 * most of them skip their work when it is gone or finishing.
 */
package jp.belvevio.edyapp.android.view.melmebex

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.analytics.params.Analytics
import edy.net.request.ApiAsyncTask
import edy.net.request.ApiRequest
import edy.net.request.ApiResponse
import app.autocharge.AutoChargeFlow
import app.edy.request.BankChargeRequester
import base.BaseActivity
import app.charge.callback.CreditCardCompleteDialogListener
import app.charge.ErrorHandler
import app.charge.PvErrorHandler
import app.flow3.ChargeSettingsSync
import app.charge.state.ChargeStateHolder
import app.dialog.ProgressDialogFragment
import app.dialog2.SerializableDialogButtonClickListener
import indicator.ErrorIndicator
import reflect.signature.Invocation
import reflect.signature.SignatureFactory
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeSetResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeAuthUuCardResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean
import jp.belvevio.edyapp.android.view.top.TopPage
import app.melmebex.BalanceMigrationCompleteLaterClickListener
import app.melmebex.BalanceMigrationCompleteTakeOverHandler
import app.melmebex.BalanceMigrationDialogListener
import app.melmebex.BalanceMigrationStatusListener
import app.melmebex.BalanceMigrationViewModel
import app.melmebex.CompleteClickListener
import app.melmebex.StringDataForwarder
import payment.model.BankType
import payment.model.ChargeSetting
import app.api.json.response.TimestampedResult
import toppage.TopPageParams
import analytics.AnalyticsTracker
import app.auth3.UserAuthorizationViewModel
import app.input.validation.EditTextValidator
import app.input.validation.ValidateType
import app.input.validation.ValidationCallback
import app.input.validation.ValidationConfig
import app.input.validation.ValidationError
import app.input.validation.ValidationGroup
import app.input.validation.ValidationStateListener
import java.lang.ref.WeakReference

class BalanceMigrationComplete : BaseActivity() {

    /**
     * Set in onCreate and written back in onSaveInstanceState; the nested callbacks read its state
     * for the account, card and charge-setting data of their requests.
     */
    @JvmField var transitionModel: ChargeStateHolder? = null

    /**
     * The payment method taken from the state; it decides which panel onCreate shows.
     */
    lateinit var chargeType: ChargeSetting

    lateinit var viewModel: BalanceMigrationViewModel

    lateinit var cvvEditText: EditText

    /**
     * True only for a bank charge with one of the two bank types checked in onCreate. It selects
     * the completion screen name and the eKYC button text, and enables the auto-charge step at the
     * end of onCreate.
     */
    var rakutenBank = false

    /**
     * Called by CvvSkipDialogListener to leave this screen for TopPage with a new
     * TopPageTransition.
     */
    fun returnToTop() {
        TopPage.startTopPage(this, TopPageParams.TopPageTransition(), false)
    }

    /**
     * The back press is passed only to AnalyticsTracker.record as a join point built from
     * ON_BACK_PRESSED_STATIC_PART; super.onBackPressed is not called here.
     */
    public override fun onBackPressed() {
        AnalyticsTracker.record(SignatureFactory.makeJoinPoint(ON_BACK_PRESSED_STATIC_PART, this, this))
    }

    override fun onCreate(bundle: Bundle?) {
        // The join point, with the bundle as its argument, is logged before super.onCreate runs.
        CreditCardCompleteDialogListener.logJoinPoint(
            SignatureFactory.makeJoinPointWithArg(ON_CREATE_STATIC_PART, this, this, bundle)
        )
        super.onCreate(bundle)
        setContentView(2131493072)
        // A null bundle means a fresh launch, so the state comes from the TRANSITION_PARAMETER
        // extra put by start(). Otherwise the holder stored by onSaveInstanceState is reused and
        // the intent is not read again.
        if (bundle == null) {
            this.transitionModel = ChargeStateHolder()
            val chargeState = intent.getSerializableExtra("TRANSITION_PARAMETER") as ChargeStateHolder.ChargeState?
            this.transitionModel!!.state = chargeState
        } else {
            this.transitionModel = bundle.getSerializable("SAVED_KEY_MODEL") as ChargeStateHolder?
        }
        // The authorization view model is attached to this view model before beginMediation. The
        // artifact fetch at the end of onCreate goes through that same reference.
        this.viewModel = ViewModelProvider(this).get(BalanceMigrationViewModel::class.java)
        val authViewModel = ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
        this.viewModel.userAuthorizationViewModel = authViewModel
        authViewModel.beginMediation(this)
        // The state must be present. A launch without the extra, or a restore without the saved
        // model, fails at these dereferences.
        val state = transitionModel!!.state
        this.chargeType = state!!.paymentMethod
        // Only a bank charge can set the bank flag; the bank type is not read for any other
        // method.
        if (this.chargeType == ChargeSetting.BANK_CHARGE) {
            val type = state.requestInfo.getBankType()
            if (type == BankType.RAKUTEN || type == BankType.RAKUTEN_FIRST_TIME) {
                this.rakutenBank = true
            }
        }

        val cvvCard = findViewById<ScrollView>(2131296981)
        val melmebexComplete = findViewById<LinearLayout>(2131296980)
        // The credit-card method shows the CVV panel with the transaction id. Every other method
        // hides it and shows the completion panel, with a screen name chosen by the bank flag.
        if (this.chargeType == ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE) {
            Analytics.trackScreen(null, "[Android_app]initialset:input:cvv2", null)
            cvvCard.visibility = View.VISIBLE
            melmebexComplete.visibility = View.GONE
            findViewById<TextView>(2131296982).setText(state.transactionId)
        } else {
            if (this.rakutenBank) {
                Analytics.trackScreen(null, "[Android_app]initialset:comp:r_bank", null)
                val ekycStatus = state.ekycStatus
                val ekyButton = findViewById<Button>(2131296976)

                // For these four eKYC statuses the button gets a different text; any other status
                // keeps the text from the layout.
                if (ekycStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.UNAPPLIED || ekycStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.RECONFIRMATION_REQUIRED || ekycStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.DEVICE_UNCONFIRMED || ekycStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.REJECTED) {
                    ekyButton.setText(2131755639)
                }
            } else {
                Analytics.trackScreen(null, "[Android_app]initialset:comp:others", null)
            }
            cvvCard.visibility = View.GONE
            melmebexComplete.visibility = View.VISIBLE
        }
        val complete = findViewById<Button>(2131296975)
        complete.setOnClickListener(CompleteClickListener(this))
        findViewById<Button>(2131296977).setOnClickListener(
            BalanceMigrationCompleteLaterClickListener(
                this
            )
        )
        // The CVV must be 3 to 4 half-width digits and may not be empty, so "123" and "1234" fit
        // the length while "12" does not. Through ButtonEnabler the group enables the complete
        // button only while the input is valid; ValidationListener shows the matching error.
        val group = ValidationGroup()
        group.addListener(ButtonEnabler(complete))
        val valiConfig = ValidationConfig()
        valiConfig.setMaxLength(4)
        valiConfig.setMinLength(3)
        valiConfig.setNullable(false)
        valiConfig.setValidateType(ValidateType.HALF_NUMBER)
        cvvEditText = findViewById(2131296978)
        val callbacks = arrayOf<ValidationCallback>(ValidationListener(this))
        val uiValidator = EditTextValidator(cvvEditText, valiConfig, group, *callbacks)
        // The validator is registered as a TextWatcher, so validation runs on every text change.
        cvvEditText.addTextChangedListener(uiValidator)
        // The eKYC status is captured when the listener is created; later changes to the state do
        // not reach it.
        val status = state.ekycStatus
        findViewById<Button>(2131296976).setOnClickListener(
            BalanceMigrationStatusListener(
                this,
                status
            )
        )
        findViewById<ImageButton>(2131296979).setOnClickListener(BalanceMigrationDialogListener(this))
        // Runs only for the bank flag with a confirmed state. It shows the auto-charge dialog,
        // then fetches an artifact string; StringDataForwarder receives the result together with a
        // take-over handler built from the application context.
        if (this.rakutenBank && state.confirmed) {
            AutoChargeFlow.showAutoChargeDialog(this, null)
            val context = getApplicationContext()
            val model = viewModel
            val completionHandler = BalanceMigrationCompleteTakeOverHandler(
                this,
                context
            )
            model.userAuthorizationViewModel.fetchArtifactString(StringDataForwarder(this, completionHandler))
        }
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        // Stored under the key onCreate reads when a bundle exists, so recreation keeps the
        // current state instead of rereading the intent.
        bundle.putSerializable("SAVED_KEY_MODEL", transitionModel)
    }

    /**
     * Holds the button weakly so this listener does not keep the button, or its activity, alive;
     * once the button is collected, both callbacks do nothing.
     */
    class ButtonEnabler(button: Button) : ValidationStateListener {

        val buttonRef = WeakReference<Button>(button)

        override fun onInvalid() {
            val button = buttonRef.get() ?: return
            button.isEnabled = false
        }

        override fun onValid() {
            val button = buttonRef.get() ?: return
            button.isEnabled = true
        }
    }

    class ValidationListener(complete: BalanceMigrationComplete) : ValidationCallback {

        val activityRef = WeakReference<BalanceMigrationComplete>(complete)

        /**
         * Nothing happens once the activity is gone or finishing. A valid result hides the error
         * view. An invalid one fills it with the text for REQUIRED, LENGTH_UNMATCH or
         * VALIDATE_TYPE_ERROR, or an empty string for any other or null error, and shows it.
         * ErrorIndicator is updated in both cases.
         */
        override fun onValidated(valid: Boolean, error: ValidationError?, config: ValidationConfig?,
            currentText: String?) {
            val activity = this.activityRef.get()
            if (activity != null && !activity.isFinishing) {
                val cvvEditText = activity.findViewById<EditText>(2131296978)
                val cvvError = activity.findViewById<View>(2131297263)
                if (valid) {
                    cvvError.visibility = View.GONE
                } else {
                    val errorText = cvvError.findViewById<TextView>(2131296740)
                    errorText.text = when (error) {
                        ValidationError.REQUIRED -> activity.getString(2131755008)
                        ValidationError.LENGTH_UNMATCH -> activity.getString(2131755009)
                        ValidationError.VALIDATE_TYPE_ERROR -> activity.getString(2131755010)
                        else -> ""
                    }
                    cvvError.visibility = View.VISIBLE
                }
                ErrorIndicator.setState(cvvEditText, valid)
            }
        }
    }

    /**
     * Callback for the request whose response carries cardTokenInfo.cvvToken; it keeps the raw cvv
     * so both values can be sent with the charge request.
     */
    class CardTokenCallback(complete: BalanceMigrationComplete, val cvv: String) :
        ApiAsyncTask.ApiAsyncTaskCallbacks<ApiRequest, ApiResponse> {

        val activityRef = WeakReference<BalanceMigrationComplete>(complete)

        override fun onStart(context: Context, request: ApiRequest, task: ApiAsyncTask<ApiRequest, ApiResponse>) {
        }

        /**
         * Dismisses the progress dialog before handing the response to PvErrorHandler; nothing
         * happens if the activity is gone or finishing.
         */
        override fun onFailure(response: ApiResponse, context: Context, request: ApiRequest) {
            val result = (response as TimestampedResult)
            val activity = this.activityRef.get()
            if (activity != null && !activity.isFinishing) {
                ProgressDialogFragment.dismissIfShowing(activity)
                PvErrorHandler.handlePvError(activity, result)
            }
        }

        /**
         * Chains the next request: the token and the raw cvv go to BankChargeRequester with the
         * account id, number and card info from the state, and UuCardAuthCallback handles its
         * result. The progress dialog stays open here; UuCardAuthCallback dismisses it on success.
         * Nothing is sent without a transitionModel.
         */
        override fun onSuccess(response: ApiResponse, context: Context, request: ApiRequest) {
            val result = (response as TimestampedResult)
            val activity = this.activityRef.get()
            if (activity != null && !activity.isFinishing) {
                if (activity.transitionModel != null) {
                    val token = result.cardTokenInfo.cvvToken
                    val model = activity.transitionModel!!.state
                    val callback = UuCardAuthCallback(activity)
                    val bankAccountId = model!!.bankAccountId
                    val edyNo = model.edyNo
                    val cvv = this.cvv
                    val cvvToken = token
                    val cardInfo = model.cardInfo
                    BankChargeRequester.request(activity, callback, bankAccountId, edyNo, cvv, cvvToken, cardInfo)
                }
            }
        }
    }

    class UuCardAuthCallback(complete: BalanceMigrationComplete) :
        ApiAsyncTask.ApiAsyncTaskCallbacks<ApiRequest, ApiResponse> {

        val activityRef = WeakReference<BalanceMigrationComplete>(complete)

        override fun onStart(context: Context, request: ApiRequest, task: ApiAsyncTask<ApiRequest, ApiResponse>) {
        }

        override fun onFailure(response: ApiResponse, context: Context, request: ApiRequest) {
            val charge = (response as ChargeAuthUuCardResultBean)
            val activity = this.activityRef.get()
            ErrorHandler.showError(activity, charge, null, null)
        }

        /**
         * The response's isInitialLocked is the auto-charge flag. It is applied to the stored
         * settings with the payment method's value and the state's chargeSetting, then passed to
         * ChargeSettingComplete as init_lock_enabled.
         */
        override fun onSuccess(response: ApiResponse, context: Context, request: ApiRequest) {
            val charge = (response as ChargeAuthUuCardResultBean)
            val activity = this.activityRef.get()
            if (activity != null) {
                if (!activity.isFinishing) {
                    if (activity.transitionModel != null) {
                        ProgressDialogFragment.dismissIfShowing(activity)
                        val autoChargeEnabled = charge.isInitialLocked
                        val model = activity.transitionModel!!.state
                        val chargeSetupInfo = model!!.paymentMethod.value
                        val destinationSetting = model.chargeSetting
                        ChargeSettingsSync.applyAutoCharge(context, chargeSetupInfo, destinationSetting, autoChargeEnabled)

                        val intent = Intent(activity, ChargeSettingComplete::class.java)
                        intent.putExtra("init_lock_enabled", autoChargeEnabled)
                        activity.startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * A dialog button listener that records the skip event and, only when the dialog's activity is
     * this screen, returns to TopPage; a null or other activity only records the event.
     */
    class CvvSkipDialogListener() :
            SerializableDialogButtonClickListener {
        override fun onButtonClick(activity: FragmentActivity?, di: DialogInterface?, i: Int) {
            Analytics.trackEvent(
                "[Android_app]initialset:attention:cvv2",
                "initialset_cvv2_skip"
            )
            if (activity is BalanceMigrationComplete) {
                val a2 = activity as BalanceMigrationComplete
                a2.returnToTop()
            }
        }
    }

    /**
     * Only records the back event; it does not navigate.
     */
    class CvvBackDialogListener() :
            SerializableDialogButtonClickListener {
        override fun onButtonClick(activity: FragmentActivity?, di: DialogInterface?, i: Int) {
            Analytics.trackEvent(
                "[Android_app]initialset:attention:cvv2",
                "initialset_cvv2_back"
            )
        }
    }

    class AutoChargeCallback(complete: BalanceMigrationComplete) :
        ApiAsyncTask.ApiAsyncTaskCallbacks<ApiRequest, ApiResponse> {

        val activityRef = WeakReference<BalanceMigrationComplete>(complete)

        override fun onStart(context: Context, request: ApiRequest, task: ApiAsyncTask<ApiRequest, ApiResponse>) {
        }

        /**
         * The progress dialog is dismissed first, then the response and the current state go to
         * AutoChargeFlow.handleApiError; transitionModel must be set.
         */
        override fun onFailure(response: ApiResponse, context: Context, request: ApiRequest) {
            val auto = (response as AutoChargeSetResultBean)
            val activity = activityRef.get()
            if (activity != null && !activity.isFinishing) {
                ProgressDialogFragment.dismissIfShowing(activity)
                AutoChargeFlow.handleApiError(
                    activity,
                    auto,
                    activity.transitionModel!!.state
                )
            }
        }

        /**
         * Applies the stored auto-charge setting for BANK_CHARGE with the state's chargeSetting
         * and the flag false, then dismisses the progress dialog.
         */
        override fun onSuccess(response: ApiResponse, context: Context, request: ApiRequest) {
            val activity = activityRef.get()
            if (activity != null && !activity.isFinishing) {
                ChargeSettingsSync.applyAutoCharge(activity,
                    ChargeSetting.BANK_CHARGE.value,
                    activity.transitionModel!!.state!!.chargeSetting,
                    false)
                ProgressDialogFragment.dismissIfShowing(activity)
            }
        }
    }

    companion object {

        // Static join-point parts used by the tracking aspect.
        @JvmField
        val ON_CREATE_STATIC_PART: Invocation.InvocationTarget

        @JvmField
        val ON_BACK_PRESSED_STATIC_PART: Invocation.InvocationTarget

        init {
            // Runs once when the class loads. The strings give each method's name, declaring
            // class, parameter and return type, and build only the join points used in onCreate
            // and onBackPressed.
            val factory = SignatureFactory(BalanceMigrationComplete::class.java, "BalanceMigrationComplete.java")
            ON_CREATE_STATIC_PART = factory.makeStaticPart(
                factory.makeMethodSignature(
                    "4", "onCreate", "jp.belvevio.edyapp.android.view.melmebex.BalanceMigrationComplete",
                    "android.os.Bundle", "savedInstanceState", "void"
                )
            )
            ON_BACK_PRESSED_STATIC_PART = factory.makeStaticPart(
                factory.makeMethodSignature(
                    "1", "onBackPressed", "jp.belvevio.edyapp.android.view.melmebex.BalanceMigrationComplete",
                    "", "", "void"
                )
            )
        }

        @JvmStatic
        fun start(activity: Activity, transition: ChargeStateHolder.ChargeState) {
            // Puts the ChargeState under the TRANSITION_PARAMETER key that onCreate reads when
            // there is no saved bundle.
            val intent = Intent(activity, BalanceMigrationComplete::class.java)
            intent.putExtra("TRANSITION_PARAMETER", transition)
            activity.startActivity(intent)
        }
    }
}
