/*
 * Runs an amount screen driven by a serializable SessionState, which is built from intent extras
 * on a fresh start or restored from the saved bundle. onCreate tests whether summary.priority plus
 * times.startTime exceeds 50000, and the result decides whether the amount input is shown and
 * which analytics event is tracked. An EditTextValidator with length, digit-type and
 * AmountValidator rules feeds a ValidationGroup, and that group enables the submit button only
 * while the input is valid. onSaveInstanceState copies the typed text back into the state. Back
 * presses are ignored while summary.visible is true, and authorization token results go to
 * ReceiptAuthResultHandler.
 */
package jp.belvevio.edyapp.android.view.melmebex

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import app.flow2.AmountValidator
import app.analytics.params.Analytics
import app.auth3.UserAuthorizationViewModel
import base.BaseActivity
import app.crashlytics.aspect.CrashlyticsAspect
import errors.ErrorMessageCallback
import livedata.CombinedLiveData
import livedata.LiveDataObserver
import app.auth.model.AuthSessionRef
import app.melmebex.ReceiptAmountConfirmClickListener
import app.melmebex.ReceiptAmountViewModel
import app.melmebex.ReceiptAuthResultHandler
import reflect.signature.Invocation
import reflect.signature.SignatureFactory
import app.charge.state.SessionState
import analytics.AnalyticsTracker
import app.input.validation.EditTextValidator
import app.input.validation.ValidateType
import app.input.validation.ValidationCallback
import app.input.validation.ValidationConfig
import app.input.validation.ValidationError
import app.input.validation.ValidationGroup
import app.input.validation.ValidationStateListener

import java.text.NumberFormat

class ReceiptAmountConfirm : BaseActivity() {
    /**
     * Set in onCreate. onSaveInstanceState reads it to decide whether the input text is worth
     * saving.
     */
    var exceedsLimit = false

    /**
     * Assigned on both branches of onCreate before any view code reads it.
     */
    lateinit var state: SessionState

    override fun onBackPressed() {
        AnalyticsTracker.record(
            SignatureFactory.createInvocation(
                ON_BACK_SIGNATURE,
                this,
                this
            )
        )

        // While summary.visible is true, the back press is logged and then swallowed, so back
        // cannot leave this screen.
        if (state.summary.visible) {
            return
        }
        super.onBackPressed()
    }

    lateinit var viewModel: ReceiptAmountViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        val makeJP = SignatureFactory.createInvocationWithArg(
            ON_CREATE_SIGNATURE,
            this,
            this,
            savedInstanceState
        )
        CrashlyticsAspect.getInstance()
        CrashlyticsAspect.logOnCreate(makeJP)
        // Created before super.onCreate. It later receives the single amount validator and the
        // button listener.
        val privRA = ValidationGroup()

        super.onCreate(savedInstanceState)
        setContentView(2131493077)
        // On a fresh start the summary, times and flags come from intent extras. On recreation the
        // whole state comes back from the bundle.
        if (savedInstanceState == null) {
            val launchIntent = intent
            val state = launchIntent.getSerializableExtra(
                "TRANSITION_PARAMETER"
            ) as SessionState.SessionDetail?
            val rpp = launchIntent.getSerializableExtra(
                "TRANSITION_PARAMETER_RPP"
            ) as SessionState.SessionTimes?
            val user = launchIntent.getSerializableExtra(
                "TRANSITION_PARAMETER_USER"
            ) as SessionState.SessionMarker?
            val wait = launchIntent.getSerializableExtra(
                "TRANSITION_PARAMETER_WAIT_NEW"
            ) as SessionState.SessionFlags?
            this.state = SessionState()
            this.state.summary = state
            this.state.times = rpp
            this.state.flags = wait
        } else {
            // The key must match the one written in onSaveInstanceState.
            this.state = savedInstanceState.getSerializable("SAVE_INSTANCE_RECEIPT_AMOUNT_CONFIRM") as SessionState
        }

        val sessionState = this.state
        val summary = sessionState.summary
        val times = sessionState.times
        // For example, priority 30000 with startTime 25000 gives 55000 > 50000, so exceedsLimit is
        // true. With startTime 20000 the sum is exactly 50000, which is not over the limit.
        exceedsLimit = summary.priority + times.startTime > 50000L
        val notice = findViewById<TextView>(2131296993)
        val label = findViewById<TextView>(2131296996)
        val checkout = findViewById<TextView>(2131296997)
        val submit = findViewById<Button>(2131296989)
        val inputArea = findViewById<View>(2131296992)
        if (exceedsLimit) {
            notice.visibility = 0
        }

        val prevPos = this.state.times.startTime
        // Over the limit, the checkout text and input area are made visible (0 is View.VISIBLE)
        // and any text saved in primaryLabelLabel is restored. Otherwise the submit button starts
        // enabled and both are hidden (8 is View.GONE).
        if (exceedsLimit) {
            checkout.visibility = 0
            inputArea.visibility = 0
            findViewById<EditText>(2131296990).setText(this.state.primaryLabelLabel)
        }
        else {
            submit.isEnabled = true
            label.setText(2131756025)
            checkout.visibility = 8
            inputArea.visibility = 8
        }

        // The button text is switched only when the summary is visible and startTime is zero.
        if (summary.visible && prevPos == 0L) {
            submit.setText(2131755328)
        }
        // The number is formatted with the default locale's grouping; for example, 12345 shows as
        // 12,345 in an English locale.
        findViewById<TextView>(2131296995).text =
            NumberFormat.getNumberInstance().format(prevPos)
        val s = getString(2131756025)
        val s2 = getString(2131756569)
        val inputLayout = findViewById<View>(2131296992)
        val editText = inputLayout.findViewById<EditText>(2131296990)
        val errorArea = inputLayout.findViewById<View>(2131296991)
        val errorText = errorArea.findViewById<TextView>(2131296740)
        val validationConfig = ValidationConfig()
        // The input must be 1 to 5 half-width digits and may not be empty. lengthMessage below repeats
        // these limits, 1 and 5.
        validationConfig.setMaxLength(5)
        validationConfig.setMinLength(1)
        validationConfig.setNullable(false)
        validationConfig.setValidateType(ValidateType.HALF_NUMBER)
        val validationState = this.state
        val record = validationState.summary
        val validationTimes = validationState.times
        val startTime = validationTimes.startTime
        val endTime = validationTimes.endTime
        val createdAt = validationTimes.createdAt
        val priority = record.priority
        // The last argument is the headroom left under 50000; for example, priority 30000 passes
        // 20000.
        val amountValidator = AmountValidator(startTime, endTime, createdAt, 50000L - priority)
        val message = getString(2131756561, s)
        val lengthMessage = getString(2131756559, s, 1, 5)
        val typeMessage = getString(2131756563, s, s2)
        val onlineMoreMessage = getString(2131755060)
        val maxDownMessage = getString(2131756556, endTime)
        val minDownMessage = getString(2131756555, createdAt)
        val maxChargeMessage = getString(2131755055)
        // Each ValidationError is paired with its message. ErrorMessageCallback gets this list
        // together with editText, errorArea and errorText to show the matching message.
        val messages = ArrayList<AuthSessionRef>()
        messages.add(AuthSessionRef(ValidationError.REQUIRED, message))
        messages.add(AuthSessionRef(ValidationError.LENGTH_UNMATCH, lengthMessage))
        messages.add(AuthSessionRef(ValidationError.VALIDATE_TYPE_ERROR, typeMessage))
        messages.add(AuthSessionRef(ValidationError.ONLINE_MORE, onlineMoreMessage))
        messages.add(AuthSessionRef(ValidationError.MAX_DOWN, maxDownMessage))
        messages.add(AuthSessionRef(ValidationError.MIN_DOWN, minDownMessage))
        messages.add(AuthSessionRef(ValidationError.MAX_CHARGE, maxChargeMessage))
        val callbacks = arrayOf<ValidationCallback>(
            ErrorMessageCallback(
                messages,
                editText,
                errorArea,
                errorText
            )
        )
        // The validator joins privRA and is also attached as a text watcher, so each edit reaches
        // both the config rules and the added AmountValidator.
        val stopPos = EditTextValidator(editText, validationConfig, privRA, *callbacks)
        stopPos.customValidators.add(amountValidator)
        privRA.addValidator(stopPos, false)
        editText.addTextChangedListener(stopPos)
        val startX = findViewById<Button>(2131296989)
        startX.setOnClickListener(ReceiptAmountConfirmClickListener(this))
        // From here on, the validation result drives the submit button's enabled state, overriding
        // the value set earlier in onCreate.
        privRA.addListener(ButtonStateListener(startX))
        val detailB = this.state.summary
        // Exactly one of three events is tracked: one for a visible summary, one for over the
        // limit, and one for neither.
        if (detailB.visible) {
            Analytics.track(
                null,
                "[Android_app]initialset:input:value",
                null
            )
        } else {
            if (exceedsLimit) {
                Analytics.track(
                    null,
                    "[Android_app]copysetting:input:value",
                    null
                )
            } else {
                Analytics.track(
                    null,
                    "[Android_app]copysetting:confirm:value",
                    null
                )
            }
        }
        // The auth view model is attached and beginMediation is called before its additional token
        // and cookie LiveData are combined and observed, with results going to
        // ReceiptAuthResultHandler.
        val receiptViewModel = ViewModelProvider(this).get(ReceiptAmountViewModel::class.java)
        this.viewModel = receiptViewModel
        val authViewModel = ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
        receiptViewModel.userAuthorizationViewModel = authViewModel
        authViewModel.beginMediation(this)
        LiveDataObserver.observe(
            CombinedLiveData(
                applicationContext,
                receiptViewModel.userAuthorizationViewModel.additionalExchangeTokenData,
                receiptViewModel.userAuthorizationViewModel.additionalRaCookieData
            ),
            this,
            ReceiptAuthResultHandler(receiptViewModel, this)
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the over-limit layout shows the input, so only then is its text copied into
        // primaryLabelLabel, which onCreate puts back into the field.
        if (exceedsLimit) {
            val endPos = findViewById<EditText>(2131296990).text.toString()
            state.primaryLabelLabel = endPos
        }
        outState.putSerializable(
            "SAVE_INSTANCE_RECEIPT_AMOUNT_CONFIRM",
            state
        )
    }

    /**
     * Mirrors the ValidationGroup's state onto the submit button: enabled when valid, disabled
     * when invalid.
     */
    class ButtonStateListener(private val button: Button) : ValidationStateListener {
        override fun onValid() {
            button.isEnabled = true
        }

        override fun onInvalid() {
            button.isEnabled = false
        }
    }

    /**
     * Built once when the class loads. onCreate logs ON_CREATE_SIGNATURE and onBackPressed records
     * ON_BACK_SIGNATURE.
     */
    companion object {
        @JvmField
        val ON_CREATE_SIGNATURE: Invocation.InvocationTarget
        @JvmField
        val ON_BACK_SIGNATURE: Invocation.InvocationTarget

        init {
            val factory =
                SignatureFactory(ReceiptAmountConfirm::class.java, "ReceiptAmountConfirm.java")
            ON_CREATE_SIGNATURE = factory.createMethodExecution(
                factory.parseMethod(
                    "4",
                    "onCreate",
                    "jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountConfirm",
                    "android.os.Bundle",
                    "savedInstanceState",
                    "void"
                )
            )
            ON_BACK_SIGNATURE = factory.createMethodExecution(
                factory.parseMethod(
                    "1",
                    "onBackPressed",
                    "jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountConfirm",
                    "",
                    "",
                    "void"
                )
            )
        }
    }
}
