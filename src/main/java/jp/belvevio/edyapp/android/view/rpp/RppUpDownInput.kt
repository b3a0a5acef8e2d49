/*
 * Builds the screen where an amount is moved up or down, with the direction held by the view
 * model's switchUpDownCounter flag. onCreate takes a HistoryRecord.HistoryEntry from the intent or
 * from the saved HistoryRecord, shows the card and online balances, and loads the entry's limits
 * into an AmountValidationConfig. AmountTextWatcher revalidates the amount after each edit through
 * a ValidationGroup, whose result ButtonEnabler uses to enable or disable Next, while
 * ValidationResultListener turns each error type into a message. The switch, Next and details
 * listeners share one click timestamp that drops rapid taps. Next calls startUpDownAuthorization,
 * and additionalRaCookieData is observed by UpDownResponseHandler.
 */
package jp.belvevio.edyapp.android.view.rpp

import amount.AmountValidationConfig
import app.analytics.params.Analytics
import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.aspect.DoubleTapAspect
import app.auth3.UserAuthorizationViewModel
import app.charge.AppPrefs
import app.charge.AppUtils
import app.charge.ViewHelpers
import app.dialog.PopupDialogFragment
import app.popup.DialogOptions
import app.format.NumberFormatter
import indicator.ErrorIndicator
import jp.belvevio.edyapp.R
import livedata.LiveDataObserver
import app.model.store.HistoryRecord
import reflect.signature.SignatureFactory
import app.crash.ErrorReporter
import app.rpp.EdyLinkCancelClickListener
import app.rpp.HelpClickListener
import app.rpp.ImageResourceObserver
import app.rpp.IntroClickListener
import app.rpp.UpDownResponseHandler
import app.autocharge3.SdkInitializer
import tracking.LifecycleAspect
import app.input.validation.ValidateType
import app.input.validation.Validatable
import app.input.validation.ValidationCallback
import app.input.validation.ValidationConfig
import app.input.validation.ValidationError
import app.input.validation.ValidationGroup
import app.input.validation.ValidationStateListener
import java.lang.ref.WeakReference
import java.text.DecimalFormat

class RppUpDownInput : base.BaseActivity() {

    /**
     * Owns switchUpDownCounter: when it is true the amount is checked against the card balance,
     * and when it is false or unset the amount is checked against the online balance.
     */
    lateinit var viewModel: RppUpDownViewModel

    /**
     * Holds the entry; it is saved and restored across recreation, and OnClickNextListener starts
     * authorization only while it is non-null.
     */
    @JvmField var model: HistoryRecord? = null

    /**
     * getEnum matches on the stored string with a case-sensitive equals and falls back to NONE:
     * "UP" gives UP, but "up" or null gives NONE.
     */
    enum class Direction(val value: String) {
        UP("UP"), DOWN("DOWN"), NONE("NONE");

        companion object {
            @JvmStatic
            fun getEnum(value: String?): Direction {
                for (direction in Direction.values()) {
                    if (direction.value.equals(value))
                        return direction
                }
                return Direction.NONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Reports entry to onCreate through LifecycleAspect before anything else runs, including
        // the tracking call below.
        LifecycleAspect.beforeOnCreate(SignatureFactory.createInvocationWithArg(joinPoint, this, this, savedInstanceState))
        // Screen tracking is sent only on a fresh launch, not after recreation.
        if (savedInstanceState == null) {
            Analytics.trackState(null, "[Android_app]reo:updown", null)
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.rpp_up_down_input)

        val initialEntry: HistoryRecord.HistoryEntry
        if (savedInstanceState == null) {
            model = HistoryRecord()
            // A non-null cast, so a launch without this extra throws here; open() always puts it
            // in.
            initialEntry = this.intent.getSerializableExtra(TRANSITION_PARAMETER) as HistoryRecord.HistoryEntry
            model!!.entry = (initialEntry)

            val prefs = AppPrefs.getInstance(applicationContext)
            // The intro popup is shown only once
            if (!(AppPrefs.PrefKey.RPP_POPUP_DISPLAY.manipulator.load(prefs) as Boolean)) {
                Analytics.trackState(null, "[Android_app]reo:intro", null)
                val options = DialogOptions()
                options.layoutId = R.layout.rpp_popup_updown_intro
                options.closeButtonId = R.id.close_button
                options.cancelable = false
                PopupDialogFragment.show(this, options)

                val prefs = AppPrefs.getInstance(applicationContext)

                // Saved right after show() is called, so the popup counts as seen even if the user
                // never closes it.
                AppPrefs.PrefKey.RPP_POPUP_DISPLAY.manipulator.save(java.lang.Boolean.TRUE, prefs)
            }
        } else {
            // The restore path reuses the entry kept in the model, so balances and limits survive
            // recreation without the intent.
            model = savedInstanceState.getSerializable(SAVED_KEY_MODEL) as HistoryRecord?
            initialEntry = model!!.entry
        }

        val clickHideDetailsButtonListener = OnClickHideDetailsButtonListener(this)
        val rppUserInfoTextView = findViewById<TextView>(R.id.rpp_user_info_text_view)
        rppUserInfoTextView.setOnClickListener(clickHideDetailsButtonListener)

        val switchUpDownButton = findViewById<Button>(R.id.rpp_up_down_button)
        val upDownImageView = findViewById<ImageView>(R.id.rpp_up_down_image)
        val rppAmountEditText = findViewById<EditText>(R.id.rpp_transfer_amount)

        val currentBalanceTextView = findViewById<TextView>(R.id.rpp_current_balance_text_view)
        val onlineBalanceTextView = findViewById<TextView>(R.id.rpp_internet_electronic_money_text_view)

        val rppBalanceFormat = NumberFormatter.DECIMAL_FORMAT.get() as DecimalFormat
        rppBalanceFormat.applyPattern("###,###")
        currentBalanceTextView.text = rppBalanceFormat.format(initialEntry.felicaBalance)
        onlineBalanceTextView.text = rppBalanceFormat.format(initialEntry.onlineBalance)

        // A direction switch flips the view model flag and then re-sets the amount text, which
        // revalidates the amount under the new rules.
        switchUpDownButton.setOnClickListener(SwitchUpDownListener(this, upDownImageView, rppAmountEditText))

        val amountEditText: EditText = findViewById(R.id.rpp_transfer_amount)
        val nextButton = findViewById<Button>(R.id.rpp_up_down_next_button)

        val buttonController = ValidationGroup()
        // ButtonEnabler is notified through onValid and onInvalid, and toggles the Next button
        // accordingly.
        buttonController.addListener(ButtonEnabler(nextButton))

        val entry = model!!.entry
        val amountRules = AmountValidationConfig()
        // Allows 1 to 5 characters: an entry of 6 or more characters fails with LENGTH_UNMATCH
        // before any balance check.
        amountRules.setMaxLength(5)
        amountRules.setMinLength(1)
        amountRules.setNullable(false)
        amountRules.felicaBalance = entry.felicaBalance
        amountRules.maxDownAmount = entry.maxDownAmount
        // Compared with felicaBalance plus a down amount: with felicaBalance 45000, entering 6000
        // gives 51000, which fails with MAX_CHARGE.
        amountRules.maxChargeBalance = 50000L
        amountRules.maxUpAmount = entry.maxUpAmount
        amountRules.minUpAmount = entry.minUpAmount
        amountRules.minDownAmount = entry.minDownAmount
        amountRules.onlineBalance = entry.onlineBalance
        amountRules.setValidateType(ValidateType.HALF_NUMBER)

        val validationListener = ValidationResultListener(this)
        val textWatcher = AmountTextWatcher(this, amountEditText, validationListener, buttonController, amountRules)
        buttonController.addValidator(textWatcher, false)
        // The same object is both the group's validator and the field's watcher, so each edit
        // leads back into the group's validation.
        amountEditText.addTextChangedListener(textWatcher)

        val nextButtonListener = OnClickNextListener(this)
        nextButton.setOnClickListener(nextButtonListener)

        val introClickListener = IntroClickListener(this)
        val introDialogImageView = findViewById<ImageButton>(R.id.rpp_up_down_info_button)
        introDialogImageView.setOnClickListener(introClickListener)

        val edyLinkCancelClickListener = EdyLinkCancelClickListener(this)
        val edyLinkCancelButton = findViewById<TextView>(R.id.rpp_up_down_edy_link_cancel_button)
        edyLinkCancelButton.setOnClickListener(edyLinkCancelClickListener)

        val helpClickListener = HelpClickListener(this)
        val edyLinkHelpButton = findViewById<TextView>(R.id.rpp_up_down_edy_link_help_button)
        edyLinkHelpButton.setOnClickListener(helpClickListener)

        viewModel = ViewModelProvider(this).get(RppUpDownViewModel::class.java)

        val userAuthModel = ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
        viewModel.userAuthorizationViewModel = userAuthModel
        viewModel.userAuthorizationViewModel.beginMediation(this)
        // Updates to additionalRaCookieData go to UpDownResponseHandler together with the view
        // model and this activity.
        LiveDataObserver.observe(viewModel.userAuthorizationViewModel.additionalRaCookieData, this, UpDownResponseHandler(viewModel, this))

        // Keeps the direction image in step with the flag, including each flip made by
        // SwitchUpDownListener.
        viewModel.switchUpDownCounter.observe(this, ImageResourceObserver(upDownImageView))

    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the key that the restore branch of onCreate reads.
        outState.putSerializable(SAVED_KEY_MODEL, model)
    }

    /**
     * Holds the activity weakly and does nothing once it is gone or finishing.
     */
    class ValidationResultListener(activity: RppUpDownInput) : ValidationCallback {
        val activityRef: WeakReference<RppUpDownInput> = WeakReference(activity)

        override fun onValidated(isValid: Boolean, type: ValidationError, config: ValidationConfig, value: String) {
            val activity = activityRef.get()
            if (activity == null || activity.isFinishing)
                return

            val alertImageView = activity.findViewById<EditText>(R.id.rpp_transfer_amount)
            val validationResultTextView = activity.findViewById<TableRow>(R.id.rpp_up_down_validation_error_msg)

            // On success the field's error state is cleared and the message row is hidden; on
            // failure the field is marked and the row is shown.
            if (isValid) {
                ErrorIndicator.applyValidState(alertImageView, true)
                validationResultTextView.visibility = View.GONE
            } else {
                val errorMessageTable = activity.findViewById<TableLayout>(R.id.error_message_table)
                val errorMessageTextView = activity.findViewById<TextView>(R.id.error_msg)
                // The message table is hidden first and shown again only by a matching case, so
                // LENGTH_UNMATCH or any other unlisted type marks the field and shows the row with
                // no message text visible.
                errorMessageTable.visibility = View.GONE

                when (type) {
                    ValidationError.REQUIRED -> {
                        errorMessageTextView.text = activity.getString(R.string.err_rpp_amount_is_required)
                        errorMessageTable.visibility = View.VISIBLE
                    }
                    ValidationError.FELICA_MORE -> {
                        errorMessageTextView.text = activity.getString(R.string.err_rpp_balance_is_deficient)
                        errorMessageTable.visibility = View.VISIBLE
                    }
                    ValidationError.MIN_UP -> {
                        errorMessageTextView.text = activity.getString(R.string.err_rpp_charge_helf_under)
                        errorMessageTable.visibility = View.VISIBLE
                    }
                    ValidationError.MAX_UP -> {
                        errorMessageTextView.text = activity.getString(R.string.err_rpp_charge_helf_over)
                        errorMessageTable.visibility = View.VISIBLE
                    }
                    ValidationError.ONLINE_MORE -> {
                        errorMessageTextView.text = activity.getString(R.string.err_rpp_online_balance_is_deficient)
                        errorMessageTable.visibility = View.VISIBLE
                    }
                    ValidationError.MIN_DOWN -> {
                        errorMessageTextView.text = activity.getString(R.string.err_rpp_withdraw_unit_under)
                        errorMessageTable.visibility = View.VISIBLE
                    }
                    ValidationError.MAX_DOWN -> {
                        errorMessageTextView.text = activity.getString(R.string.err_rpp_withdraw_unit_over)
                        errorMessageTable.visibility = View.VISIBLE
                    }
                    ValidationError.MAX_CHARGE -> {
                        errorMessageTextView.text = activity.getString(R.string.err_rpp_charge_balance_over)
                        errorMessageTable.visibility = View.VISIBLE
                    }
                    else -> {
                    }
                }
                ErrorIndicator.applyValidState(alertImageView, false)
                validationResultTextView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Acts as the field's TextWatcher and as the Validatable that ValidationGroup checks; both
     * paths read the text again from the weakly held EditText instead of using the Editable passed
     * in.
     */
    class AmountTextWatcher(activity: RppUpDownInput,
                            amountEditText: EditText, val validationListener: ValidationResultListener,
                            val buttonController: ValidationGroup, val amountRules: AmountValidationConfig) : Validatable, TextWatcher {
        val activityRef: WeakReference<RppUpDownInput> = WeakReference(activity)
        val inputRef: WeakReference<EditText> = WeakReference(amountEditText)

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            val input = inputRef.get()
            if (input == null)
                return
            // An empty field disables Next directly and skips validation, so this path never shows
            // a REQUIRED message.
            if (AppUtils.isEmpty(input.text.toString())) {
                activityRef.get()?.findViewById<Button>(R.id.rpp_up_down_next_button)?.isEnabled = false
                return
            }
            buttonController.validate(this)
        }

        /**
         * Checks run in a fixed order, and the first failure wins: empty, then length, then the
         * limits for the current direction. For example, going up with felicaBalance 3000,
         * minUpAmount 1000 and maxUpAmount 10000, "5000" gives FELICA_MORE, "500" gives MIN_UP and
         * "2000" passes.
         */
        override fun isValid(displayValidationResult: Boolean): Boolean {
            // If the field is gone, the amount counts as invalid and no listener is called.
            val input = inputRef.get() ?: return false

            val inputEntry = input.text.toString()

            val activity = activityRef.get()
            val isEmpty = AppUtils.isEmpty(inputEntry)
            var isValid = false
            var value = 0
            var length = 0

            if (isEmpty) {
                length = 0
                value = 0
            } else {
                length = inputEntry.length
                // Converts the whole entry to Int. An entry that does not fit an Int counts as 0
                // here, and the length check below rejects it.
                value = inputEntry.toIntOrNull() ?: 0
            }
            val rules = amountRules

            val errorType: ValidationError
            if (isEmpty)
                errorType = ValidationError.REQUIRED
            else if (length < rules.getMinLength() || length > rules.getMaxLength())
                errorType = ValidationError.LENGTH_UNMATCH
            else {
                // This branch needs the activity to still exist. Comparing with true makes a null
                // flag count as a down move.
                if (true == activity!!.viewModel.switchUpDownCounter.value) {
                    if (value > rules.felicaBalance)
                        errorType = ValidationError.FELICA_MORE
                    else if (rules.minUpAmount > value)
                        errorType = ValidationError.MIN_UP
                    else if (value > rules.maxUpAmount)
                        errorType = ValidationError.MAX_UP
                    else {
                        isValid = true
                        errorType = ValidationError.NO_ERROR
                    }
                } else if (true != activity.viewModel.switchUpDownCounter.value) {
                    // Checks for a down move, in order: enough online balance, the card balance
                    // after the move within maxChargeBalance, then the minimum and maximum for one
                    // move. With onlineBalance 8000 and felicaBalance 45000, "9000" gives
                    // ONLINE_MORE and "6000" gives MAX_CHARGE.
                    if (value > rules.onlineBalance)
                        errorType = ValidationError.ONLINE_MORE
                    else if (rules.felicaBalance + value > rules.maxChargeBalance)
                        errorType = ValidationError.MAX_CHARGE
                    else if (value < rules.minDownAmount)
                        errorType = ValidationError.MIN_DOWN
                    else if (value > rules.maxDownAmount)
                        errorType = ValidationError.MAX_DOWN
                    else {
                        isValid = true
                        errorType = ValidationError.NO_ERROR
                    }
                } else {
                    isValid = true
                    errorType = ValidationError.NO_ERROR
                }
            }

            // The result reaches ValidationResultListener only when the caller asks for it to be
            // shown; otherwise only the return value counts.
            if (displayValidationResult) {
                validationListener.onValidated(isValid, errorType, rules, inputEntry)
            }
            return isValid
        }
    }

    /**
     * Only changes the Next button's enabled state, and does nothing once the button is gone.
     */
    class ButtonEnabler  // We use a weak reference to the button
    (button: Button) : ValidationStateListener {
        val buttonRef: WeakReference<Button> = WeakReference(button)

        override fun onInvalid() {
            val button = buttonRef.get() ?: return
            button.isEnabled = false
        }

        override fun onValid() {
            val button = buttonRef.get() ?: return
            button.isEnabled = true
        }
    }

    /**
     * Holds the activity, the direction image and the amount field weakly; switchUpDown reads all
     * three back.
     */
    class SwitchUpDownListener(activity: RppUpDownInput,
                               imageView: ImageView, balanceTextView: EditText) : View.OnClickListener {

        val inputRef: WeakReference<RppUpDownInput>
        val imageRef: WeakReference<ImageView>
        val textRef: WeakReference<EditText>

        init {
            inputRef = WeakReference(activity)
            imageRef = WeakReference(imageView)
            textRef = WeakReference(balanceTextView)
        }

        override fun onClick(v: View) {
            // Passes a join point describing onClick to SdkInitializer.initialize before the tap
            // filter runs.
            SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, v))
            try {
                // Taps that follow the previous one too closely are ignored
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    // DoubleTapAspect.lastClickTime is shared by every click listener in this
                    // screen. A tap on one control therefore also suppresses taps on the others
                    // for the same interval.
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis()
                    switchUpDown(this)

                } else {
                    // If the clock reads earlier than the stored tap time, the stamp is moved to
                    // 500 ms before now, so it no longer lies in the future and later taps are not
                    // held back.
                    val now = System.currentTimeMillis()
                    if (now < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = now - (500).toLong()
                    }
                }
            } catch (e: Throwable) {
                // Any Throwable raised while handling the tap is reported and not rethrown.
                ErrorReporter.getInstance().report(e)
            }

        }

        companion object {
            val joinPoint = SignatureFactory(SwitchUpDownListener::class.java, "RppUpDownInput.java").let { factory ->
                factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.rpp.RppUpDownInput\$SwitchUpDownListener", "android.view.View", "v", "void"))
            }

            @JvmStatic
            fun switchUpDown(listener: SwitchUpDownListener) {
                val imageView = listener.imageRef.get()
                val textView = listener.textRef.get()
                val activity = listener.inputRef.get()
                // Returns quietly if the image or the field is gone; the flag is then left
                // unchanged.
                if (imageView == null || textView == null)
                    return

                // A null flag counts as not true, so the first tap on an unset flag sets it to
                // true.
                if (true == activity!!.viewModel.switchUpDownCounter.value) {
                    activity.viewModel.switchUpDownCounter.value = false
                } else {
                    activity.viewModel.switchUpDownCounter.value = true
                }
                // Setting the same text again fires AmountTextWatcher.afterTextChanged, so the
                // amount is checked again under the new direction.
                textView.setText(textView.text)
            }
        }
    }

    class OnClickNextListener(activity: RppUpDownInput) : View.OnClickListener {

        val activityRef: WeakReference<RppUpDownInput>

        init {
            activityRef = WeakReference(activity)
        }

        override fun onClick(v: View) {
            SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, v))
            try {
                // Uses the same shared tap timestamp as the switch listener, so a tap on either
                // control blocks the other for the same interval.
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis()
                    val activity = activityRef.get()
                    if (activity == null || activity.isFinishing)
                        return

                    // startUpDownAuthorization runs only while a model is present; without one,
                    // the tap is used up and nothing else happens.
                    if (activity.model != null) {
                        activity.viewModel.startUpDownAuthorization(activity)
                    }
                } else {
                    val now = System.currentTimeMillis()
                    if (now < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = now - (500).toLong()
                    }
                }
            } catch (e: Throwable) {
                ErrorReporter.getInstance().report(e)
            }
        }

        companion object {
            val joinPoint = SignatureFactory(OnClickNextListener::class.java, "RppUpDownInput.java").let { factory ->
                factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.rpp.RppUpDownInput\$OnClickNextListener", "android.view.View", "v", "void"))
            }
        }
    }

    /**
     * detailsTop and scrollY record the tapped view's top and the scroll offset at the last
     * opening, and both are passed to toggleCollapse.
     */
    class OnClickHideDetailsButtonListener(activity: Activity) : View.OnClickListener {

        val activityRef: WeakReference<Activity> = WeakReference(activity)
        var detailsTop: Int = 0
        var scrollY: Int = 0

        override fun onClick(v: View) {
            SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, v))
            try {
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis()
                    toggleDetails(this, v)
                } else {
                    val now = System.currentTimeMillis()
                    if (now < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = now - (500).toLong()
                    }
                }
            } catch (e: Throwable) {
                ErrorReporter.getInstance().report(e)
            }

        }

        companion object {
            val joinPoint = SignatureFactory(OnClickHideDetailsButtonListener::class.java, "RppUpDownInput.java").let { factory ->
                factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.rpp.RppUpDownInput\$OnClickHideDetailsButtonListener", "android.view.View", "v", "void"))
            }

            @JvmStatic
            fun toggleDetails(listener: OnClickHideDetailsButtonListener, view: View) {
                val activity = listener.activityRef.get()
                if (activity == null || activity.isFinishing)
                    return

                val scrollView = activity.findViewById<ScrollView>(R.id.rpp_up_down_scroll_view)
                val bottomLayout = activity.findViewById<LinearLayout>(R.id.rpp_up_down_user_info_details)
                val visibility = bottomLayout.visibility
                // On opening, the position is recorded and the icon becomes minus; on closing,
                // only the icon changes to plus, and the values from the last opening are used.
                if (visibility != View.VISIBLE) {
                    listener.detailsTop = view.top
                    listener.scrollY = scrollView.scrollY
                    (view as TextView).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.result_minus, 0)
                } else {
                    (view as TextView).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.result_plus, 0)
                }
                // Gets the stored values in both cases; before the first opening both are 0.
                ViewHelpers.toggleCollapse(bottomLayout, scrollView, listener.detailsTop, listener.scrollY)
            }
        }
    }

    companion object {

        private const val TRANSITION_PARAMETER = "TRANSITION_PARAMETER"
        private const val SAVED_KEY_MODEL = "SAVED_KEY_MODEL"

        /**
         * Opens the move after a link with the member's ID and password (RppEdyLink, its member
         * select): the card, the link's auth token, the online balance and the move's limits.
         */
        @JvmStatic
        fun open(activity: Activity, param: jp.belvevio.edyapp.android.model.rpp.UpDownInputModel.TransitionParameter) {
            // Copies the transition parameter into a HistoryEntry, which travels as the
            // Serializable TRANSITION_PARAMETER extra that onCreate casts back.
            val entry = HistoryRecord.HistoryEntry().also {
                it.setLabel(param.edyNo)
                it.name = param.idm
                it.priority = param.felicaBalance.toInt()
                it.title = param.addr
                it.startTime2 = param.balance
                it.firstValue = param.maxDown
                it.endTime2 = param.maxUp
                it.thirdValue = param.minDown
                it.secondValue = param.minUp
                it.count = param.requestCode
            }
            val intent = android.content.Intent(activity, RppUpDownInput::class.java)
            intent.putExtra(TRANSITION_PARAMETER, entry)
            // The request code is read back from the entry's count, which was set from
            // param.requestCode, so the caller gets that code with the result.
            activity.startActivityForResult(intent, entry.count)
        }

        /**
         * Describes onCreate(Bundle) once, for the LifecycleAspect call at the top of onCreate.
         */
        val joinPoint = SignatureFactory(RppUpDownInput::class.java, "RppUpDownInput.java").let { factory ->
            factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.rpp.RppUpDownInput", "android.os.Bundle", "savedInstanceState", "void"))
        }
    }
}
