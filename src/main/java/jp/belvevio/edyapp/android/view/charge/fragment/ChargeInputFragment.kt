/*
 * Shows the charge input screen as a fragment over its parent activity and drives the amount
 * buttons, the choice between biometric and password authentication, and the password validation
 * that decides whether the charge button is enabled. The parent activity calls show() with a
 * ChargeRequest, which is stored in the arguments and read again by getParameter(), updateView()
 * and passwordText. Amounts and balances live in a ChargeInputViewModel scoped to the activity, so
 * they outlive a recreated fragment. Every updateView() call rebuilds the ValidationGroup; its
 * listener re-finds the fragment by tag and updates the button. onCreateView() must run before
 * onViewCreated(), because it sets binding, the ButterKnife fields and viewModel.
 */
package jp.belvevio.edyapp.android.view.charge.fragment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import app.charge.ViewHelpers
import app.charge.AppUtils
import app.charge.AutoChargeSettings as AutoChargeController
import app.charge.ChargeAuthResolver
import app.charge.CardUtils
import app.charge.NfcUtils
import app.charge.dialog.AlwaysEnabledChargeFragment
import app.charge.dialog.ChargeAmountObserver
import app.charge.dialog.ChargeBalanceObserver
import app.charge.dialog.ChargeEnabledPredicate
import app.charge.dialog.ChargeErrorClickListener
import app.charge.dialog.ChargeInputClickListener
import app.charge.dialog.ChargeInputCrashClick
import app.charge.dialog.ChargeResetClickListener
import app.charge.dialog.ChargeResultObserver
import app.charge.dialog.ChargeWait10sClickListener
import app.charge.dialog.ChargeWait1sClickListener
import app.charge.dialog.ChargeWait3sClickListener
import app.charge.dialog.ChargeWait5sClickListener
import app.analytics.params.Analytics
import app.dialog2.SerializableDialogButtonClickListener
import app.input.validation.EditTextValidator
import app.input.validation.InputMethod
import app.input.validation.ValidateType
import app.input.validation.ValidationConfig
import app.input.validation.ValidationError
import app.input.validation.ValidationGroup
import app.input.validation.ValidationStateListener
import app.auth.model.AuthSessionRef as ErrorDefinition
import app.model4.ChargeRequest
import layout.IncludedViewBinding
import indicator.ErrorIndicator
import validator.ValidatorTarget
import binding.ChargeInputBinding
import binding.ChargeInputViews
import app.crash.ErrorReporter
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.view.ValidationErrorView
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Expects a parent activity that implements ChargeInputListener; show() rejects any other
 * activity, and DialogConfirmListener casts to it without a check.
 */
class ChargeInputFragment : Fragment() {

    /**
     * Holds the views found in onCreateView(); it is null before that and after onDestroyView(),
     * and every binding!! access throws in those windows.
     */
    var binding: ChargeInputBinding? = null

    /**
     * The value reported by ChargeAuthMethod.authType; updateView() checks the matching radio
     * button for BIOMETRICS or PASSWORD and leaves the group untouched for NONE.
     */
    enum class AuthType {
        AUTH_TYPE_NONE,       // 認証タイプなし
        AUTH_TYPE_BIOMETRICS, // 生体認証
        AUTH_TYPE_PASSWORD    // パスワード
    }

    /**
     * Set in updateView() from the auth method's event name; it is used as the screen name for
     * analytics and again as the event scope in onChargeSuccess().
     */
    var sessionId: String? = null
    // ユーザ入力データチェック
    lateinit var inputController: ValidationGroup
    // チャージ開始ボタン
    @BindView(R.id.charge_button)
    lateinit var chargeButton: Button
    // PW入力欄
    @BindView(R.id.pw_edit)
    lateinit var pwEditText: EditText
    // ボタン有効化のためのリスナ
    lateinit var changeListener: ChargeEnabledPredicate
    // バリデーショングループの先頭に登録するターゲット
    lateinit var pendingTask: ValidatorTarget
    // バリデーショングループの末尾に登録するターゲット
    lateinit var secondaryTask: ValidatorTarget
    /**
     * Comes from the activity's ViewModelProvider, so every fragment instance in the same activity
     * shares these LiveData values.
     */
    lateinit var viewModel: ChargeInputViewModel
    /**
     * Returned by ButterKnife.bind() in onCreateView() and released in onDestroyView().
     */
    lateinit var unbinder: Unbinder

    /**
     * Inflates the layout and checks each required view in turn, stopping at the first one that is
     * missing, then wires the binding, ButterKnife and the shared view model.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout root must be a RelativeLayout, because it is cast to one further down.
        val view = inflater.inflate(2131492936, container, false)
        // 必須ビューが見つからなかった場合に報告するID
        var missingId = R.id.charge_button
        // Before each lookup the id is written into missingId or missingContentId, and a failed
        // lookup breaks out of the labelled block. The throw after that block then names the first
        // view that was not found.
        run root@{
            if ((view.findViewById<View>(R.id.charge_button) as Button?) == null) return@root
            missingId = 2131296550
            if ((view.findViewById<View>(2131296550) as LinearLayout?) == null) return@root
            missingId = 2131296567
            if ((view.findViewById<View>(2131296567) as LinearLayout?) == null) return@root
            missingId = 2131296600
            val content = view.findViewById<View>(2131296600) as View? ?: return@root
            // Views inside the content container are tracked separately, so a missing one is
            // reported through content.resources with this id, at the throw after the inner block.
            var missingContentId = 2131296351
            run content@{
                val headerText = content.findViewById<View>(2131296351) as TextView? ?: return@content
                missingContentId = 2131296526
                if ((content.findViewById<View>(2131296526) as LinearLayout?) == null) return@content
                missingContentId = 2131296527
                val separator = content.findViewById<View>(2131296527) as View? ?: return@content
                missingContentId = 2131296531
                val included = content.findViewById<View>(2131296531) as View? ?: return@content
                IncludedViewBinding.bind(included)
                missingContentId = 2131296532
                if ((content.findViewById<View>(2131296532) as FrameLayout?) == null) return@content
                content as LinearLayout
                missingContentId = 2131296542
                if ((content.findViewById<View>(2131296542) as LinearLayout?) == null) return@content
                missingContentId = 2131296543
                val plus1000Button = content.findViewById<View>(2131296543) as Button? ?: return@content
                missingContentId = 2131296544
                val clearButton = content.findViewById<View>(2131296544) as Button? ?: return@content
                missingContentId = 2131296545
                val plus1000000Button = content.findViewById<View>(2131296545) as Button? ?: return@content
                missingContentId = 2131296546
                val plus5000000Button = content.findViewById<View>(2131296546) as Button? ?: return@content
                missingContentId = 2131296547
                val resetButton = content.findViewById<View>(2131296547) as ImageButton? ?: return@content
                missingContentId = 2131296548
                if ((content.findViewById<View>(2131296548) as LinearLayout?) == null) return@content
                missingContentId = 2131296551
                if ((content.findViewById<View>(2131296551) as TextView?) == null) return@content
                missingContentId = 2131296552
                if ((content.findViewById<View>(2131296552) as ConstraintLayout?) == null) return@content
                missingContentId = R.id.credit_card_holder_name_tv
                if ((content.findViewById<View>(R.id.credit_card_holder_name_tv) as TextView?) == null) return@content
                missingContentId = 2131296554
                if ((content.findViewById<View>(2131296554) as LinearLayout?) == null) return@content
                missingContentId = 2131296555
                val amountText = content.findViewById<View>(2131296555) as TextView? ?: return@content
                missingContentId = R.id.charge_input_auth_select_constraint
                if ((content.findViewById<View>(R.id.charge_input_auth_select_constraint) as LinearLayout?) == null) return@content
                missingContentId = R.id.area3
                if ((content.findViewById<View>(R.id.area3) as LinearLayout?) == null) return@content
                missingContentId = 2131296558
                if ((content.findViewById<View>(2131296558) as ImageView?) == null) return@content
                missingContentId = 2131296559
                val termsOfUseText = content.findViewById<View>(2131296559) as TextView? ?: return@content
                missingContentId = R.id.pw_error_layout
                if ((content.findViewById<View>(R.id.pw_error_layout) as LinearLayout?) == null) return@content
                missingContentId = 2131296561
                val balanceText = content.findViewById<View>(2131296561) as TextView? ?: return@content
                missingContentId = R.id.pw_edit
                if ((content.findViewById<View>(R.id.pw_edit) as EditText?) == null) return@content
                missingContentId = 2131296563
                val serviceText = content.findViewById<View>(2131296563) as TextView? ?: return@content
                missingContentId = R.id.rb_auth_fp
                val fpRadio = content.findViewById<View>(R.id.rb_auth_fp) as RadioButton? ?: return@content
                missingContentId = R.id.rb_auth_pw
                val pwRadio = content.findViewById<View>(R.id.rb_auth_pw) as RadioButton? ?: return@content
                missingContentId = 2131296566
                val reissueImage = content.findViewById<View>(2131296566) as ImageView? ?: return@content
                missingContentId = 2131296568
                if ((content.findViewById<View>(2131296568) as TextView?) == null) return@content
                missingContentId = 2131296569
                if ((content.findViewById<View>(2131296569) as View?) == null) return@content
                missingContentId = R.id.pw_error_view
                if ((content.findViewById<View>(R.id.pw_error_view) as ValidationErrorView?) == null) return@content
                missingContentId = 2131296721
                val noteText = content.findViewById<View>(2131296721) as TextView? ?: return@content
                missingContentId = 2131296745
                val noticeLayout = content.findViewById<View>(2131296745) as LinearLayout? ?: return@content
                missingContentId = 2131296746
                val noticeText = content.findViewById<View>(2131296746) as TextView? ?: return@content
                missingContentId = 2131296876
                val serviceIcon = content.findViewById<View>(2131296876) as ImageView? ?: return@content
                missingContentId = 2131297208
                val authSelectGroup = content.findViewById<View>(2131297208) as RadioGroup? ?: return@content
                // The view holder is built only once every content lookup has passed; its last
                // view is looked up again without a null check, since that check has already
                // passed above.
                val body = ChargeInputViews(
                    headerText, separator, plus1000Button,
                    clearButton, plus1000000Button, plus5000000Button, resetButton,
                    amountText, termsOfUseText, balanceText, serviceText, fpRadio,
                    pwRadio, reissueImage, noteText, noticeLayout, noticeText,
                    serviceIcon, authSelectGroup, content.findViewById(2131296554)
                )
                // A missing view here sets missingId and leaves the outer block directly, so the
                // error is raised by the outer throw and not by the content one.
                if ((view.findViewById<View>(2131296874) as ImageView?) == null) {
                    missingId = 2131296874
                    return@root
                }
                val rootLayout = view as RelativeLayout
                missingId = 2131297248
                if ((view.findViewById<View>(2131297248) as ScrollView?) == null) return@root
                missingId = 2131297366
                if ((view.findViewById<View>(2131297366) as TextView?) == null) return@root
                // The binding is assigned only after all lookups succeed, so a
                // NullPointerException from this method never leaves a half-filled binding behind.
                binding = ChargeInputBinding(rootLayout, body)
                // The @BindView fields chargeButton and pwEditText are only usable after this
                // call.
                unbinder = ButterKnife.bind(this, rootLayout)
                // Because the view model is scoped to the activity, values set by an earlier
                // fragment instance are still present when the view is recreated.
                val viewModel = ViewModelProvider(this.requireActivity()).get(ChargeInputViewModel::class.java)
                this.viewModel = viewModel
                val activity = this.requireActivity()
                val parameter = getParameter()
                // Throws if the arguments hold no ChargeRequest under PARAMETER_KEY. When the
                // arguments themselves are null, getParameter() returns a new ChargeRequest(null).
                viewModel.parameter = parameter!!
                // Resolved only the first time, while the LiveData is still empty. It becomes true
                // when no auth type is resolved for the request's authKey, and false for
                // biometrics or password.
                if (viewModel.authTypeNotSelected.value == null) {
                    viewModel.authTypeNotSelected.setValue(
                        when (ChargeAuthResolver.resolveChargeAuthType(activity, viewModel.parameter.authKey)) {
                            AutoChargeController.AuthType.BIOMETRICS,
                            AutoChargeController.AuthType.PASSWORD -> false
                            AutoChargeController.AuthType.NONE -> true
                        }
                    )
                }
                // Attaches the view model's biometric checker to the current activity on each view
                // creation.
                viewModel.biometricChecker.attach(activity)
                // On success the method returns here, so the two throws below are reached only
                // through an early return from a labelled block.
                return binding!!.root
            }
            // Reached when a view inside the content container is missing.
            throw NullPointerException("Missing required view with ID: " + content.resources.getResourceName(missingContentId))
        }
        // Reached when a view directly under the root is missing, including the ImageView checked
        // after the content block.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * Unbinds before clearing binding; any later updateView() or slideOutAndFinish() call would
     * throw until the next onCreateView().
     */
    override fun onDestroyView() {
        super.onDestroyView()
        unbinder.unbind()
        binding = null
    }

    /**
     * Calls updateView(true) on every view creation, so observers and click listeners are
     * registered again for each new view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 状態復元時は少し遅らせてバリデーションを実行する
        if (savedInstanceState != null) {
            // The posted runnable runs after updateView(true) below has created inputController
            // and secondaryTask. Both are lateinit and not yet set at this point. Handler() binds
            // to the current thread's looper, which is the main thread here.
            Handler().postDelayed({
                inputController.validate(secondaryTask)
            }, 100)
        }
        updateView(true)
    }

    /**
     * View更新.
     * @param isCreate Viewが作成された時か
     */
    fun updateView(isCreate: Boolean) {
        // 画面名の閲覧イベントを送信
        val authMethod = ChargeAuthMethod.create(requireActivity(), viewModel)
        // Creates a new ChargeAuthMethod on each call, so the screen name follows the current auth
        // state of the view model.
        this@ChargeInputFragment.sessionId = authMethod.eventName
        // Sends the screen view with sessionId as its only non-null argument.
        Analytics.sendScreenView(
            null,
            sessionId,
            null
        )

        // Unlike getParameter(), this read throws when the arguments are null.
        val parameter = arguments!!.getSerializable(PARAMETER_KEY) as ChargeRequest
        // リポジトリ値設定
        if (isCreate) {
            val viewModel = this.viewModel
            val currentAmount = viewModel.chargeAmount.value
            // Seeds the view model only while the amount is exactly 0. A null amount, or an amount
            // the user has already changed and the shared view model has kept, is left untouched.
            if (currentAmount != null && currentAmount == 0) {
                viewModel.edyBalance.setValue(parameter.edyBalance)
                viewModel.balanceStep = parameter.edyBalance
                viewModel.onceLimit = parameter.onceLimit
                // 1000円単位に切り捨て
                val remaining = parameter.balanceLimit - viewModel.balanceStep
                // Rounds the remaining headroom toward zero to whole thousands. For example, a
                // balanceLimit of 50000 and a balance of 12345 leave 37655, which becomes 37000. A
                // negative remainder rounds toward zero as well: -1500 becomes -1000.
                viewModel.totalLimit = (remaining - remaining % 1000L).toInt()
                // When the requested amount does not fit under totalLimit, the amount is set to 0
                // and CHARGE_OK is posted to the result observer. Otherwise the amount is applied
                // and the shown balance becomes amount plus balanceStep; with an amount of 3000
                // and a balanceStep of 12345 that is 15345.
                if (viewModel.totalLimit < parameter.amount) {
                    viewModel.chargeAmount.setValue(0)
                    viewModel.getChargeResult().setValue(ChargeInputViewModel.ChargeResult.CHARGE_OK)
                } else {
                    viewModel.chargeAmount.setValue(parameter.amount)
                    viewModel.edyBalance.setValue(viewModel.chargeAmount.value!! + viewModel.balanceStep)
                }
            }
        }
        // The service label and the credit card label are refreshed on every call, not only on
        // creation.
        binding!!.body.tVService.text = parameter.serviceName
        val chargeType = parameter.type
        val creditCardLabel: String? = parameter.creditCardLabel
        val view = this@ChargeInputFragment.view!!
        val creditCardHolderNameTv = view.findViewById<TextView>(R.id.credit_card_holder_name_tv)
        creditCardHolderNameTv.text = creditCardLabel
        // The charge type decides the icon and the password UI. Any type not listed here throws
        // IllegalArgumentException, which aborts the view update.
        when (chargeType) {
            // クレジットカードサービス
            ChargeRequest.ChargeType.RAKUTEN_CREDIT_CARD_CHARGE,
            ChargeRequest.ChargeType.RAKUTEN_CREDIT_CARD_CHARGE_EXTERNAL -> {
                // カードアイコンを設定
                val cardIcon = CardUtils.getCardIconResId(parameter.creditCardType, true)
                binding!!.body.imgServiceIcon.setImageResource(cardIcon)
            }
            // For this type only, the password hint is switched, the reissue button is hidden, the
            // error area becomes clickable, and the keyboard is restricted to alphabet input.
            ChargeRequest.ChargeType.SERVICE_CREDIT_CARD_CHARGE -> {
                pwEditText.setHint(R.string.hint_service_rakuten_account_password)
                // 再発行ボタンを表示しない
                binding!!.body.btnReissuePassword.visibility = View.GONE
                // クレジットカードアイコンを設定。
                val cardIcon = CardUtils.getCardIconResId(parameter.creditCardType, true)
                binding!!.body.imgServiceIcon.setImageResource(cardIcon)
                // スタイル設定
                val errorLlayout = this@ChargeInputFragment.view!!
                    .findViewById<LinearLayout>(R.id.pw_error_layout)
                // The error layout is made visible and clickable so that a tap reaches
                // ChargeErrorClickListener.
                errorLlayout.visibility = LinearLayout.VISIBLE
                errorLlayout.isClickable = true
                errorLlayout.setOnClickListener(ChargeErrorClickListener(this))
                // 入力タイプを設定
                InputMethod.ALPHABET.setInputMethodTypeToEditText(pwEditText, true)
                val bottomSpace = view.findViewById<View>(R.id.area3)
                bottomSpace.visibility = View.VISIBLE
            }
            // Bank charges show no service icon.
            ChargeRequest.ChargeType.BANK_CHARGE ->
                binding!!.body.imgServiceIcon.setVisibility(View.GONE)
            else ->
                throw IllegalArgumentException("charge type is failed")
        }

        if (isCreate) {
            // changeListener作成
            changeListener = ChargeEnabledPredicate(this)
            // チャージ金額の監視
            viewModel.chargeAmount
                .observe(this.requireActivity(), ChargeBalanceObserver(this@ChargeInputFragment))
            // Edy残高の監視
            viewModel.edyBalance
                .observe(this.requireActivity(), ChargeAmountObserver(this@ChargeInputFragment))
            // チャージ結果の監視
            viewModel.getChargeResult()
                .observe(this.requireActivity(), ChargeResultObserver(this@ChargeInputFragment))
            // 加算ボタン
            this.binding!!.body.btnChargeAmountPlus1000.setOnClickListener(
                ChargeWait1sClickListener(this)
            )
            // 加算ボタン
            this.binding!!.body.btnChargeAmountPlus1000000.apply {
                // Each amount button gets its own listener class, and the listeners receive this
                // fragment as their argument.
                setOnClickListener(ChargeWait3sClickListener(this@ChargeInputFragment))
            }
            // 加算ボタン
            this.binding!!.body.btnChargeAmountPlus5000000.apply {
                setOnClickListener(ChargeWait5sClickListener(this@ChargeInputFragment))
            }
            // クリアボタン
            this.binding!!.body.btnChargeAmountClear.setOnClickListener(
                ChargeWait10sClickListener(this)
            )
            // リセットボタン
            this.binding!!.body.btnChargeAmountReset.setOnClickListener(
                ChargeResetClickListener(this)
            )
        }

        // 生体・PW認証選択の更新
        val ChargeAuthFragment = ChargeAuthMethod.create(requireActivity(), viewModel)
        // The auth selection UI is shown unless the resolved ChargeAuthMethod is an
        // AlwaysEnabledChargeFragment.
        val authVariantUi = ChargeAuthFragment !is AlwaysEnabledChargeFragment
        // 認証種別選択表示の切替
        this@ChargeInputFragment.view!!
            .findViewById<View>(R.id.charge_input_auth_select_constraint)
            .apply {
                // Visibility is set both ways on every call, so a change in auth state after
                // onChargeSuccess() is reflected on the next updateView(false).
                if (authVariantUi) {
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }
        // 現在の認証種別を選択状態にする
        if (authVariantUi) {
            // Only BIOMETRICS and PASSWORD check a radio button; for NONE the group keeps whatever
            // check it already has.
            when (ChargeAuthFragment.authType) {
                ChargeInputFragment.AuthType.AUTH_TYPE_BIOMETRICS -> {
                    binding!!.body.radiogroupAuthSelect2.check(R.id.rb_auth_fp)
                }
                ChargeInputFragment.AuthType.AUTH_TYPE_PASSWORD -> {
                    binding!!.body.radiogroupAuthSelect2.check(R.id.rb_auth_pw)
                }
                else -> { /*NONE*/ }
            }
        }

        // validate系
        inputController = ValidationGroup()
        // Fresh targets replace the old ones on each call. onChargeSuccess() and onChargeCancel()
        // validate pendingTask right after this rebuild, and a restored state validates
        // secondaryTask.
        pendingTask = ValidatorTarget()
        secondaryTask = ValidatorTarget()
        // Validators are added in a fixed order: pendingTask first, then changeListener, then the
        // password validator for SERVICE_CREDIT_CARD_CHARGE, then the state listener, and
        // secondaryTask last.
        inputController.apply {
            addValidator(pendingTask, false)
            addValidator(changeListener, false)
            // 認証時
            val chargeType = parameter.type
            // Only this charge type gets a password validator. For the other types the group holds
            // only the targets, changeListener and the button listener.
            if (ChargeRequest.ChargeType.SERVICE_CREDIT_CARD_CHARGE == chargeType) {
                val config = parameter.validation
                // Uses the request's own validation settings when present, and otherwise a
                // fallback that requires 1 to 128 characters of the validateType RAKUTEN_AUTH.
                if (config == null) {
                    // 指定が無い場合のデフォルト条件
                    val fallback = ValidationConfig().apply {
                        // The fallback is not nullable, so setupValidation() also adds the
                        // REQUIRED message for an empty field.
                        maxLength = 128
                        minLength = 1
                        isNullable = false
                        validateType = ValidateType.RAKUTEN_AUTH
                    }
                    // setupValidation() also registers the validator in inputController, placing
                    // it after changeListener in the order above.
                    setupValidation(fallback)
                } else {
                    setupValidation(config)
                }
            }

            // The listener holds the fragment only weakly and forwards valid and invalid states to
            // updateChargeButton().
            addListener(WeakFragmentCallback(this@ChargeInputFragment))
            // Registered after the password validator and the listener, so it is the last target
            // in the group.
            addValidator(secondaryTask, false)
        }

        // テキストリンク設定
        requireActivity().let { activity ->
            val target = ViewHelpers.ActivityLinkTarget(activity)
            // The movement method lets the links in the HTML text below respond to taps.
            this@ChargeInputFragment.binding!!.body.termsOfUse2.movementMethod = target
            this@ChargeInputFragment.binding!!.body.termsOfUse2.let {
                val text = getString(R.string.html_link_terms_of_use)
                val numberFormat = AppUtils.numberFormat
                // Html.FROM_HTML_MODE_LEGACY requires API 24 or higher.
                it.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            }
            // The charge button, the fingerprint radio and the password radio get their handlers
            // again on every updateView() call. The fingerprint radio reacts to touch events, not
            // to clicks.
            chargeButton.setOnClickListener(ChargeClickListener(this@ChargeInputFragment))
            this@ChargeInputFragment.binding!!.body.rbAuthFp.setOnTouchListener(RadioTouchListener(this@ChargeInputFragment))
            this@ChargeInputFragment.binding!!.body.rbAuthPw.setOnClickListener(ChargeInputClickListener(this@ChargeInputFragment))
            ChargeInputCrashClick()
        }

    }

    /**
     * Returns a new ChargeRequest(null) when the fragment has no arguments, and null when the
     * arguments lack the key or hold null under it.
     */
    fun getParameter(): ChargeRequest? {
        val arguments = arguments
        return if (arguments != null) {
            arguments.getSerializable(PARAMETER_KEY) as ChargeRequest?
        } else ChargeRequest(null)
    }

    /**
     * パスワード文字列の受け取り
     */
    val passwordText: String?
        get() {
            val parameter = arguments!!.getSerializable(PARAMETER_KEY) as ChargeRequest
            // Returns null when the request says no password is needed; otherwise it returns the
            // raw field text, which may be empty.
            return if (parameter.passwordNotRequired) {
                null
            } else pwEditText.text.toString()
        }

    /**
     * チャージ金額の取得
     */
    fun getChargeAmount(): Int {
        // Falls back to INITIAL_VALUE, which is 0, whenever reading the amount throws.
        var value = INITIAL_VALUE
        try {
            // A null amount makes !! throw a NullPointerException. The catch reports it to
            // ErrorReporter and the method returns 0.
            value = viewModel.chargeAmount.value!!.toInt()
        } catch (e: Exception) {
            ErrorReporter.getInstance().report(e)
        }
        return value
    }

    /**
     * After a successful authentication the screen switches to biometrics: it sends the forward
     * event, records biometric auth for the request's authKey, checks the fingerprint radio and
     * rebuilds the view.
     */
    fun onChargeSuccess() {
        val sc = this.sessionId
        Analytics.sendEvent(sc, "charge_alert_forward")
        // Throws if getParameter() returns null.
        AutoChargeController.setBiometricsAuth(requireContext(), getParameter()!!.authKey)
        val body = binding!!.body
        // The radio is checked before updateView(false), so the rebuilt auth selection sees the
        // new auth state.
        body.radiogroupAuthSelect2.check(body.rbAuthFp.id)
        // 表示を更新する
        this@ChargeInputFragment.updateView(false)
        // リセットをかけてからチェックする
        inputController.validate(pendingTask)
    }

    /**
     * Rebuilds the view without changing the auth settings, then re-runs validation from the first
     * target.
     */
    fun onChargeCancel() {
        // 表示を更新する
        this@ChargeInputFragment.updateView(false)
        // リセットをかけてからチェックする
        inputController.validate(pendingTask)
    }

    /**
     * ボタン有効化
     */
    fun updateChargeButton(enabled: Boolean) {
        // The button is enabled only when validation passes and the auth method reports
        // isBiometricSecondStep(); for example, valid input with false from that call leaves the
        // button disabled.
        val device = ChargeAuthMethod.create(requireActivity(), viewModel)
        // Kotlin's `and` on Booleans does not short-circuit, so isBiometricSecondStep() runs even
        // when enabled is false.
        val buttonEnabled = enabled and device.isBiometricSecondStep()
        chargeButton.isEnabled = buttonEnabled
    }

    /**
     * Returns true only when the current method uses biometrics and does not also use a password.
     */
    fun needsAuthentication(): Boolean {
        val authMethod: ChargeAuthMethod =
            ChargeAuthMethod.create(requireActivity(), viewModel)
        return authMethod.usesBiometrics() && !authMethod.usesPassword()
    }


    /**
     * Builds the error messages for the password field and attaches a text-change validator to the
     * current inputController. The fragment's view must already exist, or view!! throws.
     */
    fun setupValidation(config: ValidationConfig) {
        val error_view = view!!.findViewById<ValidationErrorView>(R.id.pw_error_view)
        val inputGroup = inputController
        val c = pwEditText.context
        val configs: MutableList<ErrorDefinition> = ArrayList<ErrorDefinition>()

        // The REQUIRED message is added only for non-nullable configs; the type and length
        // messages are always added.
        if (!config.isNullable) {
            configs.add(
                ErrorDefinition(
                    ValidationError.REQUIRED,
                    c.getString(
                        R.string.alert_login_validate_pw_format_empty,
                        c.getString(R.string.label_pw)
                    )
                )
            )
        }
        configs.add(
            ErrorDefinition(
                ValidationError.VALIDATE_TYPE_ERROR,
                config.validateType.getValidateErrorMessage(c)
            )
        )
        // The length message is filled in with the config's minimum and maximum lengths, for
        // example 1 and 128 for the fallback.
        configs.add(
            ErrorDefinition(
                ValidationError.LENGTH_UNMATCH,
                c.getString(
                    R.string.alert_login_validate_pw_format_length,
                    Integer.valueOf(config.minLength),
                    Integer.valueOf(config.maxLength)
                )
            )
        )

        // The indicator shows errors on pwEditText and on the error view below it.
        val indicator = ErrorIndicator.ViewIndicator(configs, pwEditText, error_view)
        // The validator reports its state to the group passed in here, so it must be the same
        // inputController that updateView() has just created.
        val validator = EditTextValidator(pwEditText, config, inputGroup, indicator)
        inputGroup.addValidator(validator, false)
        // Validation runs on each text change. A later updateView() adds another validator to the
        // same EditText without removing this one.
        pwEditText.addTextChangedListener(validator)
    }

    /**
     * Slides the content down by the full display height over 300 ms, then tells the parent
     * activity that the slide-out has finished.
     */
    fun slideOutAndFinish() {
        val view = this.view!!
        // Color 0 is fully transparent in ARGB, so the backing layout stops dimming before the
        // content slides away.
        view.findViewById<View>(R.id.layout_sup).setBackgroundColor(0)
        val content = view.findViewById<View>(R.id.charge_input_auth_content)
        // Uses the display height so that the content ends fully below the visible screen whatever
        // its own height is.
        val display: Display = activity!!.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // The animation moves translationY from 0 to the display height.
        val animator = ObjectAnimator.ofFloat(
            content,
            "translationY",
            *floatArrayOf(0f, size.y.toFloat())
        )
        animator.duration = 300
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            // The callback is skipped when the fragment has no activity, when the activity is
            // finishing, or when it does not implement ChargeInputListener.
            override fun onAnimationEnd(animation: Animator) {
                val activity = getActivity()
                if (activity !== null) {
                    if (!activity.isFinishing()) {
                        if (activity is ChargeInputFragment.ChargeInputListener) {
                            activity.onSlideOutEnd()
                        }
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animator.start()
    }

    /** 親アクティビティが実装するコールバック */
    interface ChargeInputListener {
        /**
         * スライドアウト終了時
         */
        fun onSlideOutEnd()

        /**
         * 入力画面の終了
         */
        fun onFinishInput()

        /**
         * @param parent 親アクティビティ
         */
        fun onAuthCancelled(parent: FragmentActivity)

        /**
         * @param parent 親アクティビティ
         */
        fun onAuthError(parent: FragmentActivity)
    }

    /**
     * Lives inside a serializable dialog button listener and so keeps no fragment reference. It
     * receives the activity on each click and casts it, which throws ClassCastException for an
     * activity without ChargeInputListener.
     */
    class DialogConfirmListener : SerializableDialogButtonClickListener {
        override fun onButtonClick(activity: FragmentActivity, di: DialogInterface, i: Int) {
            // Reports the cancellation first, then closes the input screen.
            val listener = activity as ChargeInputListener
            listener.onAuthCancelled(activity)
            listener.onFinishInput()
        }
    }

    /**
     * フラグメントを弱参照するリスナークラス
     */
    class WeakFragmentCallback(fragment: Fragment?) : ValidationStateListener {
        /**
         * A weak reference lets the validation group outlive the fragment without keeping it in
         * memory.
         */
        private val fragmentRef: WeakReference<Fragment>
        override fun onInvalid() {
            setButtonEnabled(false)
        }

        override fun onValid() {
            setButtonEnabled(true)
        }

        /**
         * Updates the fragment found by CHARGE_FRAGMENT_TAG, which can be a different instance
         * from the one referenced here, as long as the referenced fragment still has a live
         * activity.
         */
        fun setButtonEnabled(enabled: Boolean) {
            // Any RuntimeException is swallowed, including the NullPointerException raised when
            // the reference has been cleared, the fragment is detached, or no tagged fragment
            // exists.
            try {
                val fragment = fragmentRef.get()
                val activity = fragment!!.activity
                if (!NfcUtils.isActivityGone(activity)) {
                    val childFragment = find(activity!!.supportFragmentManager)
                    childFragment!!.updateChargeButton(enabled)
                }
            } catch (e: RuntimeException) {
                // 発生したエラーは無視する
            }
        }

        /**
         * The reference is created from a nullable fragment. A null one makes every later
         * setButtonEnabled() call a silent no-op through the catch.
         */
        init {
            fragmentRef = WeakReference<Fragment>(fragment)
        }
    }



    /**
     * PARAMETER_KEY holds the ChargeRequest in the arguments, and CHARGE_FRAGMENT_TAG identifies
     * the one fragment instance that show() and find() work with.
     */
    companion object {
        private const val PARAMETER_KEY = "PARAMETER_KEY"
        private const val CHARGE_FRAGMENT_TAG = "CHARGE_FRAGMENT_TAG"
        @JvmField
        val INITIAL_VALUE = 0

        /**
         * Places the input fragment into the activity's container, reusing an already tagged
         * instance.
         */
        @JvmStatic
        fun show(activity: FragmentActivity, chargeRequest: ChargeRequest) {
            // Rejects an activity without ChargeInputListener, so later casts of the activity to
            // that interface hold.
            if (activity !is ChargeInputFragment.ChargeInputListener) {
                throw IllegalArgumentException("parent does not implement callback")
            } else {
                val fragmentManager = activity.supportFragmentManager
                // A reused fragment keeps its original arguments; the new chargeRequest is applied
                // only when a fresh fragment is created.
                var inputFragment = fragmentManager.findFragmentByTag(CHARGE_FRAGMENT_TAG) as ChargeInputFragment?
                if (inputFragment == null) {
                    inputFragment = ChargeInputFragment()
                    val args = Bundle()
                    args.putSerializable(PARAMETER_KEY, chargeRequest)
                    inputFragment.arguments = args
                }
                val transaction = fragmentManager.beginTransaction()
                // Replacing under the same tag keeps at most one tagged fragment in this manager.
                transaction.replace(R.id.con, inputFragment, CHARGE_FRAGMENT_TAG)
                // Commits even after the activity has saved its state; in that case the
                // transaction may be lost if the state is restored.
                transaction.commitAllowingStateLoss()
            }
        }

        /**
         * タグからフラグメントを取得する
         *
         * @param fm FragmentManager
         * @return ChargeInputFragment or Null
         */
        @JvmStatic
        fun find(fm: FragmentManager): ChargeInputFragment? {
            // Returns null when no fragment with the tag exists. The cast throws
            // ClassCastException if the tag belongs to a different fragment class.
            return fm.findFragmentByTag(CHARGE_FRAGMENT_TAG) as ChargeInputFragment?
        }
    }
}
