/*
 * Confirms a stored card as the Edy charge method and registers it on the server. onCreate builds
 * a ChargeConfigModel from the launch intent or from saved state. It then shows either the chosen
 * card or a default message, and wires a security-code validator that enables the setup button.
 * Tapping setup stores withLock on the model, shows blocking progress and asks
 * UserAuthorizationViewModel for a token. The request callbacks then chain: SetCvvTokenCallback
 * issues the card auth request, AuthUuCardCallback calls requestCardAuth, and
 * SetChargeMethodCallback opens a completion screen. Each callback holds the activity only weakly
 * and does nothing once it is gone.
 */
package jp.belvevio.edyapp.android.view.charge.conf.card

import app.charge.AppUtils
import app.charge.CardUtils
import app.charge.ViewHelpers as ClickIntervalUtils
import app.charge.ErrorHandler
import app.charge.NfcUtils
import app.charge.PvErrorHandler
import app.charge.callback.CreditCardCompleteDialogListener
import app.charge2.BankChargeHelper
import app.dialog.ProgressDialogFragment
import app.input.validation.EditTextValidator
import app.input.validation.ValidateType
import app.input.validation.ValidationCallback
import app.input.validation.ValidationConfig
import app.input.validation.ValidationError
import app.input.validation.ValidationGroup
import app.input.validation.ValidationStateListener
import app.edy.request.BankChargeRequester
import app.model2.EdyCardRef
import app.aspect.DoubleTapAspect
import app.trace.ClickTraceAspect
import app.auth3.UserAuthorizationViewModel
import payment.model.CreditCardAvailability
import reflect.signature.Invocation
import reflect.signature.SignatureFactory
import app.crash.ErrorReporter
import app.api.json.request.TimestampedRequest as CardTokenRequest
import app.api.json.response.TimestampedResult as CardTokenResult
import chargeconfig.ChargeConfigModel
import braroza.RakutenIdModifyViewModel
import braroza.ChargeConfigInfoConfirmSelectCardClickListener
import braroza.ChargeConfigInfoConfirmOpenDialogClickListener
import braroza.ChargeConfigInfoConfirmCardApplicationClickListener
import braroza.ChargeConfigInfoConfirmShowScreenClickListener
import indicator.ErrorIndicator
import base.BaseActivity
import edy.net.request.ApiAsyncTask
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks
import edy.net.request.ApiRequest
import edy.net.request.ApiResponse

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import butterknife.BindView
import butterknife.ButterKnife

import java.lang.ref.WeakReference

import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeAuthUuCardRequestBeanNew as ChargeAuthUuCardRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeAuthUuCardResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean

class ChargeConfigInfoConfirm : BaseActivity() {

    @BindView(R.id.charge_config_info_confirm_charge_method)
    internal lateinit var chargeMethod: LinearLayout
    @BindView(R.id.charge_config_info_confirm_security_code_screen)
    internal
    lateinit var ibSecurityCode: ImageButton
    @BindView(R.id.tv_credit_card_no)
    internal lateinit var tvCreditCardNo: TextView
    @BindView(R.id.tv_card_detail)
    internal lateinit var tvCardDetail: TextView
    @BindView(R.id.charge_config_info_confirm_btn_setup)
    internal lateinit var setupButton: Button
    @BindView(R.id.tv_select_card)
    internal lateinit var selectCardButton: TextView

    @BindView(R.id.tv_add_card)
    internal lateinit var addCardButton: Button
    @BindView(R.id.rl_application_rakuten_card)
    internal lateinit var applicationRakutenCard: LinearLayout
    @BindView(R.id.tv_user_name)
    internal lateinit var tvUserName: TextView
    /**
     * Nullable and bound by ButterKnife, but dereferenced with !!, so the layout must contain
     * ll_default_card or onCreate throws.
     */
    @BindView(R.id.ll_default_card)
    @JvmField
    internal var defaultMsg: LinearLayout? = null
    @BindView(R.id.et_sec_code_confirm)
    lateinit var secEditText: EditText
    @BindView(R.id.ll_super_edy_msg_4_no)
    @JvmField
    internal var superEdyMsg4No: LinearLayout? = null
    @BindView(R.id.ll_super_edy_msg_4_one)
    @JvmField
    internal var superEdyMsg4One: LinearLayout? = null

    /**
     * Built from this activity's ViewModelProvider in onCreate and reused by submitRegistration to
     * reach the authorization view model.
     */
    internal lateinit var viewModel: RakutenIdModifyViewModel
    internal lateinit var model: ChargeConfigModel
    /**
     * Stays null when the card list is null or empty, or when selectedIndex is not below its size;
     * later null checks in onCreate depend on that.
     */
    var selectedCard: ChargeGetCardTokenListResultBean.UucCardInfo? = null
    /**
     * Mirrors model.selectedIndex, which is what survives recreation through the serialized model.
     */
    var selectedIndex: Int = 0
    /**
     * Assigned only when the selected card needs a security code; reading it in any other case
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var buttonStateController: ValidationGroup

    /**
     * @param noCards カード未登録の場合 true
     */
    fun updateSuperEdyMessage(noCards: Boolean) {
        // Only ONLY_RAKUTEN_CARD shows a message, and noCards picks which of the two layouts is
        // touched. For example, noCards=false with another availability hides superEdyMsg4One and
        // leaves superEdyMsg4No as it is.
        if (model.param.availability == CreditCardAvailability.ONLY_RAKUTEN_CARD) {
            if (noCards) {
                superEdyMsg4No!!.visibility = View.VISIBLE
            } else {
                superEdyMsg4One!!.visibility = View.VISIBLE
            }
        } else {
            if (noCards) {
                superEdyMsg4No!!.visibility = View.GONE
            } else {
                superEdyMsg4One!!.visibility = View.GONE
            }
        }
    }

    /**
     * Sends the set-charge-method request for the card at selectedIndex, with an empty last
     * argument. cardInfoList!! throws if the list is null, and the index must be in range. The
     * result goes to SetChargeMethodCallback, whose withLock decides the completion screen.
     */
    fun requestCardAuth(authCode: String, authSeq: String, withLock: Boolean) {
        val param = model.param
        val callback = SetChargeMethodCallback(this, withLock)
        BankChargeRequester.setChargeMethod(applicationContext, callback, param.edyNo,
                param.cardNumber, param.chargeSetting, authCode, authSeq,
                param.cardInfoList!![selectedIndex], "")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The join point is recorded before super.onCreate, so the trace is taken before any setup
        // runs.
        CreditCardCompleteDialogListener.recordJoinPoint(SignatureFactory.makeJP(onCreateTrace, this, this, savedInstanceState))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charge_config_info_confirm)
        ButterKnife.bind(this)
        // モデルの生成
        if (savedInstanceState == null) {
            val param = intent.getSerializableExtra("TRANSITION_PARAMETER") as ChargeConfigModel.ChargeConfigParam
            model = ChargeConfigModel(param)
            selectedIndex = intent.getIntExtra("selected_index", 0)
            model.selectedIndex = selectedIndex
        } else {
            // On recreation the whole model, including any typed security code, comes back from
            // onSaveInstanceState. The intent extras are ignored.
            model = savedInstanceState.getSerializable("SAVED_KEY_MODEL") as ChargeConfigModel
            selectedIndex = model.selectedIndex
        }

        viewModel = ViewModelProvider(this).get(RakutenIdModifyViewModel::class.java)

        // 認証VMの取得
        val authViewModel = ViewModelProvider(this)[UserAuthorizationViewModel::class.java]
        viewModel.userAuthorizationViewModel = authViewModel
        authViewModel.beginMediation(this)
        val list = model.param.cardInfoList
        // A card is shown only when the index is inside the list. For example, size 2 with index 2
        // falls to the else branch and is treated like having no cards.
        if (list != null && list.size != 0 && selectedIndex < list.size) {
            updateSuperEdyMessage(false)
            defaultMsg!!.visibility = View.GONE
            chargeMethod.visibility = View.VISIBLE

            //get CardInfo from selected Card
            selectedCard = list[selectedIndex]
            // Shows last4Digits behind a prefix taken from a string resource.
            tvCreditCardNo.text = AppUtils.prefixWithResString(this,
                    selectedCard!!.last4Digits)

            if (selectedCard!!.isRakutenCard) {
                tvCardDetail.text = getString(R.string.card_name_rakuten)
            } else {
                tvCardDetail.text = ""
            }
            // Puts the brand icon on the left side of the card detail text.
            tvCardDetail.setCompoundDrawablesWithIntrinsicBounds(CardUtils.getCardIconResId(
                    selectedCard!!.brandCode, false), 0, 0, 0)
            val secCodeLayout = findViewById<LinearLayout>(R.id.ll_get_sec_code)
            val textView = findViewById<TextView>(R.id.tv_add_card_msg)
            // A card without first auth info needs its security code. The field is refilled from
            // the model, so a restored activity keeps the typed value, and setup starts disabled
            // until the validator reports valid.
            if (selectedCard != null && !selectedCard!!.isFirstAuthInfo) {
                secCodeLayout.visibility = View.VISIBLE
                textView.visibility = View.VISIBLE
                val securityCode = model.securityCode
                val secEditText = findViewById<EditText>(R.id.et_sec_code_confirm)
                secEditText.setText(securityCode)
                setupButton.isEnabled = false
            } else {
                secCodeLayout.visibility = View.GONE
                textView.visibility = View.GONE
                setupButton.isEnabled = true
            }

        } else {
            // No usable card: retitle the screen and greet the user by model.param.userName
            // instead of showing card details.
            title = getString(R.string.title_complete_register_rakuten_card_id)
            chargeMethod.visibility = View.GONE
            tvUserName.text = getString(R.string.lbl_default_message_card, model.param.userName)
            defaultMsg!!.visibility = View.VISIBLE
            updateSuperEdyMessage(true)
        }
        // Same condition as the security-code branch above, so the validator exists exactly when
        // the code field is visible.
        if (selectedCard != null && !selectedCard!!.isFirstAuthInfo) {
            buttonStateController = ValidationGroup()

            val button = setupButton

            // ボタン状態操作の登録
            buttonStateController.addListener(SetupButtonStateListener(button))

            // Accepts 3 to 4 half-width digits and rejects empty input. For example, "12" and
            // "12345" fail on length, "12a" fails on type, and "" fails as required.
            val encryptedValidationConfig = ValidationConfig()
            encryptedValidationConfig.maxLength = 4
            encryptedValidationConfig.minLength = 3
            encryptedValidationConfig.isNullable = false
            encryptedValidationConfig.validateType = ValidateType.HALF_NUMBER

            val validator = EditTextValidator(
                    secEditText, encryptedValidationConfig,
                    buttonStateController, SecurityCodeValidationListener(this))
            buttonStateController.addValidator(validator, false)
            // The validator doubles as a TextWatcher, so every edit, including setText calls from
            // the callbacks, re-runs validation.
            secEditText.addTextChangedListener(validator)
        }

        ibSecurityCode.setOnClickListener(ChargeConfigInfoConfirmShowScreenClickListener(this))

        // The listener's withLock is the selected card's isFirstAuthInfo, or false when no card is
        // selected.
        setupButton.setOnClickListener(RegistrationButtonOnClickListener(this, if (selectedCard != null) selectedCard!!.isFirstAuthInfo else false))

        selectCardButton.setOnClickListener(ChargeConfigInfoConfirmSelectCardClickListener(
                this
        ))

        addCardButton.setOnClickListener(ChargeConfigInfoConfirmOpenDialogClickListener(this))
        applicationRakutenCard.setOnClickListener(ChargeConfigInfoConfirmCardApplicationClickListener(
                this
        ))
    }

    /**
     * Saves the model under the same key onCreate reads on recreation. The model carries
     * selectedIndex and the last stored security code.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("SAVED_KEY_MODEL", model)
    }

    /**
     * First stage of the chain. authCode and authSeq are kept and handed on to AuthUuCardCallback,
     * and the weak reference keeps a pending request from holding the activity alive.
     */
    class SetCvvTokenCallback(
            activity: ChargeConfigInfoConfirm,
            internal val authCode: String,
            internal val authSeq: String
    ) : ApiAsyncTask.Callback {
        internal val chargeConfigInfoConfirmRef: WeakReference<ChargeConfigInfoConfirm> = WeakReference(activity)

        /**
         * 処理開始.
         */
        override fun onStart(context: Context, apiRequest: ApiRequest, task: ApiAsyncTask<ApiRequest, ApiResponse>) {

        }

        /**
         * 処理失敗.
         */
        override fun onFailure(
                apiResponse: ApiResponse,
                context: Context, apiRequest: ApiRequest) {
            // These casts throw ClassCastException if the task reports any other request or
            // response type.
            val cardTokenResult = apiResponse as CardTokenResult
            val cardTokenRequest = apiRequest as CardTokenRequest
            val activity = chargeConfigInfoConfirmRef.get()
            // Returns when the activity has been collected or is finishing, so no dialog is shown
            // on a dead window.
            if (activity == null || activity.isFinishing) {
                return
            }

            // Progress is dismissed before the error dialog so the two do not stack.
            ProgressDialogFragment.dismissIfShowing(activity)

            PvErrorHandler.handlePvError(activity, cardTokenResult)
        }

        /**
         * 処理成功.
         */
        override fun onSuccess(
                apiResponse: ApiResponse,
                context: Context, apiRequest: ApiRequest) {
            val cardTokenResult = apiResponse as CardTokenResult
            val cardTokenRequest = apiRequest as CardTokenRequest
            val activity = chargeConfigInfoConfirmRef.get()
            if (activity == null || activity.isFinishing) {
                return
            }

            // The model's securityCode is refreshed from the edit text before it is sent, so the
            // value sent is also what onSaveInstanceState would persist.
            val cvvToken = cardTokenResult.cardTokenInfo.cvvToken
            activity.model.securityCode = activity.secEditText.text.toString()
            val param = activity.model.param
            // On success the next request is the card auth call, which carries the CVV token and
            // routes its result to AuthUuCardCallback.
            BankChargeRequester.request(activity.applicationContext, AuthUuCardCallback(activity, authCode, authSeq), param.cardNumber,
                    param.edyNo, activity.model.securityCode, cvvToken, activity.selectedCard)
        }

    }

    /**
     * 認証チェック用のインターフェースの実装クラス.
     */
    class AuthUuCardCallback(
            activity: ChargeConfigInfoConfirm,
            internal val authCode: String,
            internal val authSeq: String
    ) : ApiAsyncTask.Callback {
        internal val chargeConfigInfoConfirmRef: WeakReference<ChargeConfigInfoConfirm> = WeakReference(activity)

        /**
         * 処理開始.
         */
        override fun onStart(context: Context, apiRequest: ApiRequest, task: ApiAsyncTask<ApiRequest, ApiResponse>) {}

        /**
         * 処理失敗.
         */
        override fun onFailure(
                apiResponse: ApiResponse,
                context: Context, apiRequest: ApiRequest) {
            // On failure the stored code and the field are both cleared, so the user must type it
            // again. Clearing the field fires the validator's text watcher.
            val uuCardResult = apiResponse as ChargeAuthUuCardResultBean
            val uuCardRequest = apiRequest as ChargeAuthUuCardRequestBean
            val activity = chargeConfigInfoConfirmRef.get()
            if (NfcUtils.isActivityGone(activity)) {
                return
            }

            activity!!.model.securityCode = ""
            activity.secEditText.setText("")
            ErrorHandler.showErrorWithDialog(activity,
                    uuCardResult, null, null)
        }

        /**
         * 処理成功.
         */
        override fun onSuccess(
                apiResponse: ApiResponse,
                context: Context, apiRequest: ApiRequest) {
            val uuCardResult = apiResponse as ChargeAuthUuCardResultBean
            val uuCardRequest = apiRequest as ChargeAuthUuCardRequestBean
            val activity = chargeConfigInfoConfirmRef.get()
            if (NfcUtils.isActivityGone(activity)) {
                return
            }

            // Moves on to set the charge method, always passing withLock=true here regardless of
            // the value stored on the model.
            activity!!.requestCardAuth(authCode, authSeq, true)
        }
    }

    /**
     * Final stage. withLock, fixed at construction, chooses which completion activity opens.
     */
    class SetChargeMethodCallback constructor(
            activity: ChargeConfigInfoConfirm,
            internal val withLock: Boolean
    ) : ApiAsyncTask.Callback {
        internal val chargeConfigInfoConfirmRef: WeakReference<ChargeConfigInfoConfirm> = WeakReference(activity)

        /**
         * 処理開始.
         */
        override fun onStart(context: Context, apiRequest: ApiRequest, task: ApiAsyncTask<ApiRequest, ApiResponse>) {}

        /**
         * 処理失敗.
         */
        override fun onFailure(
                apiResponse: ApiResponse,
                context: Context, apiRequest: ApiRequest) {
            val uuCardResult = apiResponse as ChargeSetChargeMethodResultBean
            val uuCardRequest = apiRequest as ChargeSetChargeMethodRequestBean
            // This path returns only when the activity has been collected, without a finishing
            // check.
            val activity = chargeConfigInfoConfirmRef.get() ?: return
            activity.model.securityCode = ""
            activity.secEditText.setText("")
            ErrorHandler.showErrorWithDialog(activity,
                    uuCardResult, null, null)
        }

        /**
         * 処理成功.
         */
        override fun onSuccess(
                apiResponse: ApiResponse,
                context: Context, apiRequest: ApiRequest) {
            val uuCardResult = apiResponse as ChargeSetChargeMethodResultBean
            val uuCardRequest = apiRequest as ChargeSetChargeMethodRequestBean
            val activity = chargeConfigInfoConfirmRef.get()
            if (activity == null || activity.isFinishing) {
                return
            }

            // Records that the commission fee was notified before progress is dismissed and the
            // screen changes.
            BankChargeHelper.setCommissionFeeNotified(context)
            ProgressDialogFragment.dismissIfShowing(activity)

            // With lock, the lock-complete screen opens with no extras. Otherwise the
            // registered-complete screen receives an EdyCardRef for the model's edyNo under
            // "TRANSITION_PARAMETER".
            if (withLock) {
                activity.startActivity(Intent(activity, ChargeConfigRakutenIdWithLockComplete::class.java))
            } else {
                val edyCardRef = EdyCardRef(activity.model.param.edyNo)
                val intent = Intent(activity, ChargeConfigRakutenIdRegisteredComplete::class.java)
                intent.putExtra("TRANSITION_PARAMETER", edyCardRef)
                activity.startActivity(intent)
            }
        }
    }

    /**
     * 登録ボタンのタップ時のリスナ.
     * 認証情報取得プロセス開始
     */
    class RegistrationButtonOnClickListener constructor(
            activity: ChargeConfigInfoConfirm,
            private val withLock: Boolean
    ) : View.OnClickListener {
        /**
         * Weak, so a tap that arrives after destruction finds nothing and submitRegistration
         * returns early.
         */
        private val confirmRef: WeakReference<ChargeConfigInfoConfirm>

        init {
            this.confirmRef = WeakReference(activity)
        }

        /**
         * OnClick処理.
         * @param v view
         */
        override fun onClick(v: View) {
            // The trace is recorded before throttling, so even ignored double taps are recorded.
            ClickTraceAspect.record(SignatureFactory.makeJP(onClickTrace, this, this, v))
            try {
                // DoubleTapAspect.lastClickTime is shared static state. A tap proceeds only when
                // hasElapsed accepts it, and only then is the time stamped.
                if (ClickIntervalUtils.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis()
                    submitRegistration(this)
                } else {
                    val currentTimeMillis = System.currentTimeMillis()
                    // 端末時刻が巻き戻った場合は基準時刻を補正する
                    if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                        // If the device clock moved back, for example from last=10,000 to
                        // now=9,000, the base becomes 8,500. The next check then measures from
                        // just before the new clock instead of from a time in the future.
                        DoubleTapAspect.lastClickTime = currentTimeMillis - 500L
                    }
                }
            } catch (e: Throwable) {
                // Any throwable is recorded and swallowed, so a failing tap leaves the screen as
                // it was.
                ErrorReporter.getInstance().recordException(e)
            }
        }

        companion object {

            /**
             * Built once when the class loads and describes the onClick(View) signature passed to
             * ClickTraceAspect.
             */
            val onClickTrace: Invocation.InvocationTarget

            init {
                val factory = SignatureFactory(RegistrationButtonOnClickListener::class.java, "ChargeConfigInfoConfirm.java")
                onClickTrace = factory.makeSJP(factory.makeMethodSig("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirm\$RegistrationButtonOnClickListener", "android.view.View", "v", "void"))
            }

            /**
             * Copies withLock onto the model and shows blocking progress that later stages
             * dismiss. It then starts the token fetch with a handler given both the view model and
             * the activity.
             */
            fun submitRegistration(ref: RegistrationButtonOnClickListener) {
                val activity = ref.confirmRef.get()
                if (NfcUtils.isActivityGone(activity)) {
                    return
                }
                activity!!.model.withLock = ref.withLock
                ErrorHandler.showBlockingProgress(activity)
                val viewModel = activity.viewModel
                val authViewModel = viewModel.userAuthorizationViewModel
                authViewModel.fetchToken(ChargeConfigInfoConfirmTokenHandler(viewModel, activity))
            }
        }
    }

    /**
     * 暗証番号チェック
     */

    class SecurityCodeValidationListener constructor(context: ChargeConfigInfoConfirm) : ValidationCallback {
        /**
         * Weak, so validation running after the activity finishes does nothing.
         */
        private val contextRef: WeakReference<ChargeConfigInfoConfirm>

        init {
            this.contextRef = WeakReference(context)
        }

        /**
         * A valid result hides the error panel. An invalid one fills tv_error_sec_code by error
         * type; any other type leaves the text empty but still opens the panel. The edit text's
         * error indicator is then updated from the same result.
         */
        override fun onValidated(valid: Boolean, errorType: ValidationError, config: ValidationConfig, value: String) {
            val context = contextRef.get()
            if (context == null || context.isFinishing) {
                return
            }
            // エラー表示枠の取得
            val editText = context.findViewById<EditText>(R.id.et_sec_code_confirm)
            val errorLayout = context.findViewById<View>(R.id.ll_error_sec_code)

            if (valid) {
                // エラー枠クローズ
                errorLayout.setVisibility(View.GONE)

            } else {
                // エラーメッセージの表示
                val messageView = errorLayout.findViewById<TextView>(R.id.tv_error_sec_code)
                val msg: String
                when (errorType) {
                    ValidationError.VALIDATE_TYPE_ERROR -> msg = context.getString(R.string.error_sec_code_group_mixed)

                    ValidationError.LENGTH_UNMATCH ->
                        // 桁違い
                        msg = context.getString(R.string.error_sec_code_invalid_length)

                    ValidationError.REQUIRED ->
                        // 未入力
                        msg = context.getString(R.string.error_sec_code_empty)

                    else -> msg = ""
                }
                messageView.setText(msg)

                // 枠を開く
                errorLayout.setVisibility(View.VISIBLE)
            }
            ErrorIndicator.setErrorVisible(editText, valid)
        }
    }

    /**
     * 登録ボタン制御クラス.
     */
    class SetupButtonStateListener constructor(setupButton: Button) : ValidationStateListener {
        /**
         * ボタンの参照.
         */
        internal val buttonRef: WeakReference<Button>

        init {
            buttonRef = WeakReference(setupButton)
        }

        /**
         * Enables setup when every validator in the group passes. If the button has been
         * collected, nothing happens.
         */
        override fun onValid() {
            val button = buttonRef.get()
            if (button == null) {
                return
            }

            button.isEnabled = true
        }

        /**
         * Disables setup as soon as the group turns invalid, for example when the failure
         * callbacks clear the field.
         */
        override fun onInvalid() {
            val button = buttonRef.get()
            if (button == null) {
                return
            }

            button.isEnabled = false
        }
    }

    companion object {

        /**
         * Built once when the companion loads, and recorded at the start of each onCreate.
         */
        val onCreateTrace: Invocation.InvocationTarget

        init {
            val factory = SignatureFactory(ChargeConfigInfoConfirm::class.java, "ChargeConfigInfoConfirm.java")
            onCreateTrace = factory.makeSJP(factory.makeMethodSig("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirm", "android.os.Bundle", "savedInstanceState", "void"))
        }

        @JvmStatic
        fun launch(activity: BaseActivity, param: ChargeConfigModel.ChargeConfigParam, index: Int) {
            val intent = Intent(activity, ChargeConfigInfoConfirm::class.java)
            intent.putExtra("TRANSITION_PARAMETER", param)
            intent.putExtra("selected_index", index)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            activity.startActivity(intent)
        }
    }

}
