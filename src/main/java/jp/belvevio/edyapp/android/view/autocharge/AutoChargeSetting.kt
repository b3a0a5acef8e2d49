/*
 * Runs a screen where the user registers automatic charging. The screen is built from a
 * DetailHolder.DetailBody taken from the launching intent, or from the whole holder saved before
 * recreation. The body's info type decides which bank or card details are shown and which
 * authentication path chargeByType takes. Three amount-input fragments and a password panel feed
 * one ValidationGroup that enables or disables the confirm button. The nested callbacks chain the
 * network steps: an authentication result builds a settings request handled by
 * AutoChargeSetCallback, whose success saves the settings locally, schedules work and opens
 * AutoChargeSettingComplete. Each callback reaches the activity only through an explicit reference
 * and reads its settingModel, so that model must be set in onCreate before any of them runs.
 */
package jp.belvevio.edyapp.android.view.autocharge

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import params.DialogParams
import app.autocharge.AutoChargeFlow
import app.autocharge2.AutoChargeDialogListener
import app.autocharge2.AutoChargeListener
import app.autocharge2.AutoChargeObserver
import app.autocharge2.AutoChargeServiceClickListener
import app.autocharge2.BackButtonClickListener
import app.autocharge2.OperationViewModel as ChargeViewModel
import app.autocharge2.NotificationPermissionListener
import ui.PermissionRationaleListener
import app.autocharge2.SettingCompleteDialogListener
import app.autocharge2.SettingDismissDialogListener
import app.autocharge2.TokenStateObserver
import app.charge.NfcUtils as ActivityChecker
import app.charge.AppPrefs
import app.charge.AppUtils
import app.charge.AutoChargeSettings
import app.charge.ErrorHandler
import app.charge.WorkScheduler
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.dialog2.SerializableDialogButtonClickListener
import app.edy.request.MemberServiceConditions
import app.edy.request.MemberServiceRequests
import indicator.ErrorIndicator
import validator.ValidatorTarget as PasswordPanel
import app.input.validation.InputMethod
import app.input.validation.ValidateType
import app.input.validation.ValidationGroup
import app.input.validation.ValidationStateListener
import app.model2.BaseRecord
import app.push.NotificationPermissionDialogs
import autocharge.schedule.ChargeScheduler
import base.BaseActivity
import app.charge2.CardChargeFlow
import edy.net.request.ApiAsyncTask
import edy.net.request.ApiRequest
import edy.net.request.ApiResponse
import app.crashlytics.aspect.CrashlyticsAspect
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeSetRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineAuthRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MemberServiceAuthRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeSetResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineAuthResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceAuthResultBean
import jp.belvevio.edyapp.android.common.view.ValidationErrorView
import jp.belvevio.edyapp.android.view.autocharge.fragment.AutoChargeAmountInputFragment
import livedata.CombinedLiveData
import livedata.LiveDataObserver
import model.DetailHolder
import model.ResponseHolder
import payment.model.ChargeSetting
import reflect.signature.Invocation
import reflect.signature.SignatureFactory
import app.auth3.UserAuthorizationViewModel
import java.lang.ref.WeakReference

/**
 * Declared open, but its lifecycle overrides are final, so a subclass cannot change how the model
 * is created, saved and restored.
 */
open class AutoChargeSetting : BaseActivity() {

    /**
     * The nested classes are not inner classes and have no outer reference, so they call these
     * static helpers with an explicit activity.
     */
    companion object {

        /* ---------- Start / Navigation ---------- */

        private val PARAM_AUTO_CHARGE_MODEL = "TRANSITION_PARAMETER"

        /**
         * Key for the whole DetailHolder in the saved-state bundle; it differs from the intent
         * key, so a recreated activity reads only the bundle and never looks at the launch extra
         * again.
         */
        private val SAVED_KEY_MODEL = "SAVED_KEY_MODEL"

        /** onCreate 実行時のジョインポート情報 */
        @JvmField
        val ON_CREATE_STATIC_PART: Invocation.InvocationTarget =
            SignatureFactory(AutoChargeSetting::class.java, "AutoChargeSetting.java").let { factory ->
                factory.makeStaticPart(
                    factory.makeMethodSignature(
                        "4",
                        "onCreate",
                        "jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting",
                        "android.os.Bundle",
                        "savedInstanceState",
                        "void"
                    )
                )
            }

        /** The same static part, under the name the permission listeners read. */
        @JvmField
        val joinPoint: Invocation.InvocationTarget = ON_CREATE_STATIC_PART

        /**
         * 自動チャージ設定画面 開始
         * @param callerActivity 呼び出し元アクティビティ
         * @param model チャージ種別など必要な情報
         */
        @JvmStatic
        fun start(callerActivity: Activity, model: DetailHolder.DetailBody) {
            // The body travels as a Serializable extra under PARAM_AUTO_CHARGE_MODEL, which
            // onCreate casts back on a fresh start.
            val intent = Intent(callerActivity, AutoChargeSetting::class.java)
            intent.putExtra(PARAM_AUTO_CHARGE_MODEL, model)
            // The request code is model.count, so the caller's result handler sees whatever count
            // the body carried.
            callerActivity.startActivityForResult(intent, model.count)
        }

        @JvmStatic
        fun clearPasswordField(activity: AutoChargeSetting) {
            // Clears the password both in the view and in the model; chargeByType sends
            // settingModel.name as its last auth argument, so the model field must be cleared as
            // well. Every failure path of the three request callbacks, and
            // ChargeTokenCallback.onCompleted, calls this. settingModel must be non-null here, or
            // the !! throws.
            val passwordText = activity.findViewById<EditText>(
                R.id.edittext_input_password_by_charge_setting
            )
            activity.settingModel!!.name = ""
            passwordText.setText("")
        }

        /** 通知許可要求 */
        @JvmStatic
        fun RequestNotificationPermission(activity: AutoChargeSetting) {
            // 許可リクエスト
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On TIRAMISU and later, a denied notification permission leads to a dialog and a
                // return without charging; on earlier versions, or when the permission is not
                // denied, control falls through to chargeByType.
                if (NotificationPermissionDialogs.isNotificationPermissionDenied(activity)) {
                    // When the platform says a rationale should be shown, the dialog gets a
                    // btn_go_setting positive button and separate negative and cancel listeners;
                    // otherwise a titled dialog is shown with only a registration button handled
                    // by NotificationPermissionListener.
                    if (activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        // RationaleDialog
                        val dialog = DialogParams()
                        dialog.message = activity.getString(R.string.usr_notification_rationale_message)
                        dialog.positiveText = activity.getString(R.string.btn_go_setting)
                        dialog.positiveListener = PermissionRationaleListener()
                        dialog.negativeText = activity.getString(R.string.app_btn_cancel)
                        dialog.negativeListener = SettingCompleteDialogListener()
                        dialog.cancelListener = SettingDismissDialogListener()

                        StandardAlertDialogFragment.showDialog(activity, dialog)
                    } else {
                        val dialog = DialogParams()
                        dialog.title = activity.getString(R.string.usr_notification_title)
                        dialog.message = activity.getString(R.string.usr_notification_message)
                        dialog.positiveText = activity.getString(R.string.btn_regist)
                        dialog.positiveListener = NotificationPermissionListener()

                        StandardAlertDialogFragment.showDialog(activity, dialog)
                    }
                    // Because of this return, the charge does not start from this call; it waits
                    // for a later call, such as the one PermissionDialogListener makes.
                    return
                }
            }

            // チャージ実行
            activity.chargeByType()
        }
    }

    /* ===== Models / View Models =========================================== */

    /** 画面操作モデル */
    @JvmField
    var settingModel: DetailHolder? = null

    /** チャージ用 ViewModel */
    lateinit var autoChargeViewModel: ChargeViewModel

    /** 金額入力グループ */
    lateinit var amountInputGroup: ValidationGroup

    /** パスワードパネル */
    lateinit var passwordPanel: PasswordPanel

    /* ===== Permission / Activity Result Launchers ========================= */

    lateinit var resultLauncher: ActivityResultLauncher<String>
    /**
     * Both launchers are assigned in onCreate; they are lateinit, so reading either one before
     * then throws.
     */
    lateinit var notificationLauncher: ActivityResultLauncher<Intent>

    /* ===== Lifecycle ====================================================== */

    final override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and passes the onCreate signature, this activity as target
        // and object, and the saved bundle as argument.
        CrashlyticsAspect.beforeOnCreate(
            SignatureFactory.makeJoinPoint(ON_CREATE_STATIC_PART, this, this, savedInstanceState)
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auto_charge_setting)

        // モデル復元 or 新規
        val model: DetailHolder
        val extras: DetailHolder.DetailBody
        // A fresh launch wraps the intent body in a new DetailHolder; after recreation the holder
        // comes back whole, including page, count, total and its name field. Either way extras is
        // the body that drives the layout choice below.
        if (savedInstanceState == null) {
            model = DetailHolder()
            // The extra must be present: casting null with as to this non-null type throws.
            extras = intent.getSerializableExtra(PARAM_AUTO_CHARGE_MODEL) as DetailHolder.DetailBody
            model.body = extras
        } else {
            model = savedInstanceState.getSerializable(SAVED_KEY_MODEL) as DetailHolder
            extras = model.body
        }
        // Set before any listener or callback is created, because those use settingModel, mostly
        // through !!.
        settingModel = model

        // ViewModel
        val viewModel = ViewModelProvider(this).get(ChargeViewModel::class.java)
        // ViewModelProvider returns the same instances across configuration changes, so
        // authorization state survives recreation, while settingModel is rebuilt from the bundle.
        autoChargeViewModel = viewModel

        val userAuthViewModel = ViewModelProvider(this)
            .get(UserAuthorizationViewModel::class.java)
        // Must be assigned before the observe calls below, which read their LiveData through
        // viewModel.userAuthorizationViewModel.
        viewModel.userAuthorizationViewModel = userAuthViewModel
        userAuthViewModel.beginMediation(this)

        // The two additional token streams are combined and delivered to AutoChargeObserver; the
        // exchange token stream alone goes to TokenStateObserver; both calls pass this activity as
        // the owner.
        LiveDataObserver.observe(
            CombinedLiveData(
                applicationContext,
                viewModel.userAuthorizationViewModel.additionalExchangeTokenData,
                viewModel.userAuthorizationViewModel.additionalRaCookieData
            ),
            this,
            AutoChargeObserver(viewModel, this)
        )

        LiveDataObserver.observe(
            viewModel.userAuthorizationViewModel.exchangeTokenData,
            this,
            TokenStateObserver(viewModel, this)
        )

        // 自動チャージフラグ取得
        val prefs = AppPrefs.getInstance(applicationContext)
        // The stored flag is cast to Boolean, so the key must hold a Boolean. It goes to every
        // populateAmountSpinner call and also decides whether earlier spinner choices are
        // restored.
        val showDailyLimit = AppPrefs.PrefKey.AUTO_CHARGE_FLAG.manipulator.get(prefs) as Boolean

        // 各金額入力 Fragment セットアップ（R.id.layout_* も Fragment と対応）
        val thresholdInput = setupAmountFragment(getString(R.string.auto_charge_threshold_label), R.id.layout_ac_threshold, 25000, showDailyLimit)
        // Each call looks up the fragment by its container id. Threshold and amount default to
        // 25000; the daily limit defaults to 50000.
        val amountInput = setupAmountFragment(getString(R.string.auto_charge_amount_label), R.id.layout_ac_amount, 25000, showDailyLimit)
        val dailyLimitInput = setupAmountFragment(getString(R.string.charge_setting_daily_limit_label), R.id.layout_ac_daily_limit, 50000, showDailyLimit)

        // フラグが有効な場合に前回の設定値を復元
        if (showDailyLimit) {
            // Runs after each spinner has been populated by setupAmountFragment, restoring the
            // choices saved under AC_THRESHOLD, AC_AMOUNT and AC_DAILY_LIMIT.
            AutoChargeFlow.restoreSpinnerSelection(this, R.id.layout_ac_threshold, AppPrefs.PrefKey.AC_THRESHOLD)
            AutoChargeFlow.restoreSpinnerSelection(this, R.id.layout_ac_amount, AppPrefs.PrefKey.AC_AMOUNT)
            AutoChargeFlow.restoreSpinnerSelection(this, R.id.layout_ac_daily_limit, AppPrefs.PrefKey.AC_DAILY_LIMIT)
        }

        // 入力バリデーション
        amountInputGroup = ValidationGroup()
        val confirmButton = findViewById<Button>(R.id.button_to_auto_charge_execution_confirm)
        // The confirm button's enabled state follows the group's valid and invalid reports through
        // ButtonStateListener.
        amountInputGroup.addListener(ButtonStateListener(confirmButton))
        amountInputGroup.addValidator(thresholdInput, false)
        amountInputGroup.addValidator(amountInput, false)
        amountInputGroup.addValidator(dailyLimitInput, false)

        // 銀行/カード種別で表示切替
        val type = extras.info
        val bankLayout = findViewById<LinearLayout>(R.id.layout_bank_charge_setting)
        val creditLayout = findViewById<LinearLayout>(R.id.layout_credit_charge_setting)
        val cardLabel = findViewById<TextView>(R.id.text_auto_charge_execution_credit_card_label)

        // Only these three types change visibility; any other info value leaves the bank and
        // credit layouts as the layout XML sets them.
        when (type) {
            ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE -> {
                // In this card branch the label is a fixed string followed by AppUtils.maskTail
                // applied to the body's title.
                val masked = AppUtils.maskTail(extras.title)
                bankLayout.visibility = View.GONE
                creditLayout.visibility = View.VISIBLE
                cardLabel.text = getString(R.string.charge_setting_rakuten_card_not) + masked
            }
            ChargeSetting.SERVICE_CREDIT_CARD_CHARGE -> {
                bankLayout.visibility = View.GONE
                creditLayout.visibility = View.VISIBLE
                (findViewById<TextView>(R.id.text_auto_charge_execution_credit_title))
                    .text = getString(R.string.charge_setting_bank_credit_setting_title)
                // The other card branch also retitles the section, and it builds the label from
                // the body's subtitle.
                cardLabel.text = AppUtils.prefixWithResString(this, extras.subtitle)
            }
            ChargeSetting.BANK_CHARGE -> {
                bankLayout.visibility = View.VISIBLE
                creditLayout.visibility = View.GONE

                val bankName = findViewById<TextView>(R.id.text_auto_charge_execution_bank_name)
                val branchName = findViewById<TextView>(R.id.text_auto_charge_execution_branch_name)
                val accountNumText = findViewById<TextView>(R.id.text_auto_charge_execution_bank_account_number)

                // For bank charges the bank name, branch and account number all come from
                // extras.price.
                val bank = extras.price
                val name = bank.bankName
                val branch = bank.branchName
                val number = bank.accountNumber
                // Only the last three characters stay visible: "1234567" has length 7, so 4 stars
                // are added and "****567" is shown. A number of three characters or fewer,
                // including an empty one, is shown unmasked.
                val masked = if (number.length > 3) {
                    val star = "*".repeat(number.length - 3)
                    star + number.substring(number.length - 3, number.length)
                } else number

                bankName.text = name
                branchName.text = branch
                accountNumText.text = masked
            }
            else -> {}
        }

        // サービスカード時はパスワード入力UIを表示
        val passwordLayout = findViewById<LinearLayout>(R.id.layout_input_password_by_charge_setting)
        // The password row appears only for SERVICE_CREDIT_CARD_CHARGE, the one type for which
        // chargeByType sends settingModel.name.
        if (extras.info == ChargeSetting.SERVICE_CREDIT_CARD_CHARGE) {
            passwordLayout.visibility = View.VISIBLE

            val editText = findViewById<EditText>(R.id.edittext_input_password_by_charge_setting)
            val error = findViewById<ValidationErrorView>(R.id.error_input_password_by_charge_setting)
            // The error view starts hidden and is handed to ErrorIndicator.show together with the
            // field, amountInputGroup and the digits-invalid message.
            error.visibility = View.GONE

            if (extras.info == ChargeSetting.SERVICE_CREDIT_CARD_CHARGE) {
                ErrorIndicator.show(
                    editText,
                    error,
                    amountInputGroup,
                    getString(R.string.err_auth_password_digits_invalid),
                    12,
                    4,
                    ValidateType.PASSWORD_USER_REGIST
                )
            } else {
                ErrorIndicator.show(
                    editText,
                    error,
                    amountInputGroup,
                    editText.context.getString(R.string.err_msg_sudoku_auth),
                    128,
                    1,
                    ValidateType.RAKUTEN_AUTH
                )
            }

            // Ticking the box switches the field's input type through PasswordVisibilityListener,
            // which holds the field only weakly.
            findViewById<CheckBox>(R.id.check_input_password_by_charge_setting)
                .setOnCheckedChangeListener(PasswordVisibilityListener(editText))
        } else {
            passwordLayout.visibility = View.GONE
        }

        // Permission launchers
        val listener = AutoChargeListener(this)
        // Both launchers are registered during onCreate with listeners that hold this activity;
        // one takes a String input, the other an Intent.
        resultLauncher = NotificationPermissionDialogs.registerRationaleLauncher(this, listener)
        val dialogListener = AutoChargeDialogListener(this)
        notificationLauncher = NotificationPermissionDialogs.registerPermissionLauncher(this, dialogListener)

        // クリックリスナ
        val confirmClickListener = AutoChargeSettingClickListener(this, this)
        confirmButton.setOnClickListener(confirmClickListener)
        findViewById<ImageButton>(R.id.button_back_to_auto_charge_setting)
            .setOnClickListener(BackButtonClickListener(this))
        // The description link's listener receives extras, the body this screen was built from.
        findViewById<TextView>(R.id.text_auto_charge_service_description)
            .setOnClickListener(AutoChargeServiceClickListener(this, extras))

        // The password panel joins the group last and is also kept in passwordPanel, which
        // onRestoreInstanceState validates again.
        amountInputGroup.addValidator(PasswordPanel().also { passwordPanel = it }, false)
    }

    /* ===== Save / Restore ================================================= */

    final override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // super restores the view state first; then validation of the password panel is posted 100
        // ms later on this thread's Looper, so the group is evaluated again after the restored
        // state is applied.
        Handler().postDelayed({ amountInputGroup.validate(passwordPanel) }, 100)
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The whole holder is saved, fields changed after launch included, so onCreate can rebuild
        // settingModel without the intent extra.
        outState.putSerializable(SAVED_KEY_MODEL, settingModel)
    }

    /* ===== Charge Execution Helpers ======================================== */

    /**
     * 選択された種別に応じてチャージ実行フローを開始
     */
    fun chargeByType() {
        // settingModel must be set, or this throws. The body's info picks the path below.
        val model = settingModel!!.body
        val type = model.info

        // Called for every type, even for types the when below does nothing for.
        AutoChargeFlow.showAutoChargeDialog(this, null)

        when (type) {
            ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE,
            ChargeSetting.BANK_CHARGE -> {
                // These two types start with a login on the authorization view model, whose token
                // LiveData is what the observers attached in onCreate watch.
                autoChargeViewModel.userAuthorizationViewModel.login()
            }
            ChargeSetting.SERVICE_CREDIT_CARD_CHARGE -> {
                // The service-card type sends a member-service auth request instead, and
                // MemberAuthCallback receives the outcome. label and name come from the body; the
                // last argument is the holder's own name, the field clearPasswordField empties.
                MemberServiceRequests.authenticateMemberService(
                    applicationContext,
                    MemberAuthCallback(this),
                    model.label,
                    model.name,
                    settingModel!!.name
                )
            }
            else -> {}
        }
    }

    /* ======================= Inner Classes / Callbacks ===================== */

    /**
     * カードトークン一覧取得後の設定登録
     */
    class ChargeTokenCallback(
        private val token: String,
        private val deviceType: String,
        private val memberId: String
    ) : CardChargeFlow.ChargeFlowCallback {

        /**
         * Builds the card-type settings request once the token list has loaded. The constructor's
         * token, device type and member id fill the last three slots, with an empty string just
         * before them; the other auth callbacks put their token in that earlier slot instead.
         */
        override fun onCardTokenListLoaded(
            activity: FragmentActivity,
            result: ChargeGetCardTokenListResultBean,
            barcode: String,
            containsCharge: Boolean,
            command: String
        ) {
            // The cast means this callback works only when the card flow runs on
            // AutoChargeSetting.
            val host = activity as AutoChargeSetting
            // If the activity no longer has a model there is nothing to register, so the callback
            // stops quietly.
            val model = host.settingModel ?: return
            val conditions = model.body
            // One-day-later handling is requested when either containsCharge or the body's flag is
            // true; AutoChargeSetCallback then schedules the delayed job and passes it on as done.
            val isOneDay = containsCharge || conditions.flag

            MemberServiceConditions.memberCardCondition(
                host,
                AutoChargeSetCallback(host, isOneDay),
                conditions.label,
                conditions.name,
                ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE,
                model.page,
                model.count,
                model.total,
                "",
                token,
                deviceType,
                memberId
            )
        }

        override fun onDismissed(activity: FragmentActivity) {}

        /**
         * Finishing the card flow clears the password in both the model and the field.
         */
        override fun onCompleted(activity: FragmentActivity) {
            val host = activity as AutoChargeSetting
            clearPasswordField(host)
        }
    }

    /**
     * Edy オンライン認証コールバック
     */
    class EdyOnlineAuthCallback(
        activity: AutoChargeSetting,
        private val idm: String
    ) : ApiAsyncTask.ApiAsyncTaskCallbacks<EdyOnlineAuthRequestBean, EdyOnlineAuthResultBean> {

        /**
         * Held weakly so a pending request does not keep the activity alive; both result methods
         * check the reference before using it.
         */
        private val activityRef: WeakReference<AutoChargeSetting> = WeakReference(activity)

        override fun onStart(context: Context?, request: EdyOnlineAuthRequestBean?, task: ApiAsyncTask<EdyOnlineAuthRequestBean, EdyOnlineAuthResultBean>?) {}

        /**
         * A null response or request makes these casts throw. Otherwise, if the activity is still
         * there, the password is cleared and ErrorHandler shows the response in a dialog.
         */
        override fun onFailure(responseBean: EdyOnlineAuthResultBean?, context: Context?, request: EdyOnlineAuthRequestBean?) {
            val failResp = responseBean as EdyOnlineAuthResultBean
            val failReq = request as EdyOnlineAuthRequestBean
            val host = activityRef.get()
            if (ActivityChecker.isActivityGone(host)) return

            clearPasswordField(host!!)
            ErrorHandler.showErrorWithDialog(host, failResp, null, null)
        }

        override fun onSuccess(
            responseBean: EdyOnlineAuthResultBean?,
            context: Context?,
            request: EdyOnlineAuthRequestBean?
        ) {
            // The response's authToken and the constructor's idm go into the condition request,
            // together with page, count and total from the holder; the body's flag decides
            // one-day-later scheduling.
            val resp = responseBean as EdyOnlineAuthResultBean
            val req = request as EdyOnlineAuthRequestBean
            val host = activityRef.get()
            if (ActivityChecker.isActivityGone(host)) {
                return
            }
            val holder = host!!.settingModel
            if (holder != null) {
                val model = holder.body
                val authToken: String = resp.authToken
                MemberServiceConditions.edyCondition(
                    host.applicationContext,
                    AutoChargeSetCallback(host, model.flag),
                    model.label,
                    model.name,
                    holder.page,
                    holder.count,
                    holder.total,
                    authToken,
                    idm
                )
            }
        }
    }

    /**
     * メンバーサービス認証
     */
    class MemberAuthCallback(
        activity: AutoChargeSetting
    ) : ApiAsyncTask.ApiAsyncTaskCallbacks<MemberServiceAuthRequestBean, MemberServiceAuthResultBean> {

        /**
         * Held weakly for the same reason as in the other request callbacks.
         */
        private val activityRef: WeakReference<AutoChargeSetting> = WeakReference(activity)

        override fun onStart(context: Context?, request: MemberServiceAuthRequestBean?, task: ApiAsyncTask<MemberServiceAuthRequestBean, MemberServiceAuthResultBean>?) {}

        /**
         * Same failure handling as the previous callback: clear the password, then show the
         * response through ErrorHandler.
         */
        override fun onFailure(responseBean: MemberServiceAuthResultBean?, context: Context?, request: MemberServiceAuthRequestBean?) {
            val resp = responseBean as MemberServiceAuthResultBean
            val req = request as MemberServiceAuthRequestBean
            val host = activityRef.get()
            if (ActivityChecker.isActivityGone(host)) {
                return
            }

            clearPasswordField(host!!)
            ErrorHandler.showErrorWithDialog(host, resp, null, null)
        }

        override fun onSuccess(
            responseBean: MemberServiceAuthResultBean?,
            context: Context?,
            request: MemberServiceAuthRequestBean?
        ) {
            val resp = responseBean as MemberServiceAuthResultBean
            val req = request as MemberServiceAuthRequestBean
            val host = activityRef.get()
            if (ActivityChecker.isActivityGone(host)) {
                return
            }
            val holder = host!!.settingModel
            if (holder != null) {
                val model = holder.body
                // The auth token fills the token slot and the three trailing strings are empty;
                // the request type passed is SERVICE_CREDIT_CARD_CHARGE.
                val authToken: String = resp.authToken

                MemberServiceConditions.memberCardCondition(
                    host.applicationContext,
                    AutoChargeSetCallback(host, model.flag),
                    model.label,
                    model.name,
                    ChargeSetting.SERVICE_CREDIT_CARD_CHARGE,
                    holder.page,
                    holder.count,
                    holder.total,
                    authToken,
                    "",
                    "",
                    ""
                )
            }
        }
    }

    /**
     * 自動チャージ設定登録
     */
    class AutoChargeSetCallback(
        activity: AutoChargeSetting,
        private val oneDayLater: Boolean
    ) : ApiAsyncTask.ApiAsyncTaskCallbacks<AutoChargeSetRequestBean, AutoChargeSetResultBean> {

        /**
         * oneDayLater comes from whichever callback built this request and decides both the
         * delayed scheduling and the done flag on success.
         */
        private val activityRef: WeakReference<AutoChargeSetting> = WeakReference(activity)

        override fun onStart(context: Context?, request: AutoChargeSetRequestBean?, task: ApiAsyncTask<AutoChargeSetRequestBean, AutoChargeSetResultBean>?) {}

        /**
         * This callback checks isFinishing itself. On failure it dismisses the progress dialog,
         * lets AutoChargeFlow.handleApiError decide what to show for the body, and then clears the
         * password.
         */
        override fun onFailure(responseBean: AutoChargeSetResultBean?, context: Context?, request: AutoChargeSetRequestBean?) {
            val responseBean = responseBean as AutoChargeSetResultBean
            val requestBean = request as AutoChargeSetRequestBean
            val activity = activityRef.get()
            if (activity != null && !activity.isFinishing) {
                ProgressDialogFragment.dismissIfShowing(activity)

                val model = activity.settingModel!!.body
                AutoChargeFlow.handleApiError(activity, responseBean, model)

                clearPasswordField(activity)
            }
        }

        override fun onSuccess(
            responseBean: AutoChargeSetResultBean?,
            context: Context?,
            request: AutoChargeSetRequestBean?
        ) {
            val responseBean = responseBean as AutoChargeSetResultBean
            val requestBean = request as AutoChargeSetRequestBean
            val activity = activityRef.get()

            // A missing or finishing activity drops a successful result without saving anything
            // locally.
            if (activity == null || activity.isFinishing) {
                return
            }

            val appCtx = activity.applicationContext
            val chargeType = activity.settingModel!!.body.info

            // Work tagged TAG_AUTO_CHARGE is enqueued, and NEXT_ALARM_AC is reset by writing null,
            // before the new settings are stored.
            WorkScheduler.enqueueTask("TAG_AUTO_CHARGE")
            //次回タイマーリセット
            AppPrefs.PrefKey.NEXT_ALARM_AC.manipulator.put(null, AppPrefs.getInstance(appCtx))

            //自動チャージ設定を保存
            activity.settingModel!!.let {
                // Stores the settings locally: true, the holder's page, the type's value, then
                // count and total.
                AutoChargeSettings.saveAutoChargeSettings(
                    appCtx,
                    true,
                    it.page,
                    chargeType.value,
                    it.count,
                    it.total
                )
            }

            // AUTO_CHARGE_1DAY_LATER is scheduled only when oneDayLater is true.
            if (oneDayLater) {
                ChargeScheduler.scheduleIfNeeded(
                    appCtx,
                    ChargeScheduler.ChargeJob.AUTO_CHARGE_1DAY_LATER,
                    true
                )
            }

            // 成功画面へ遷移
            ProgressDialogFragment.dismissIfShowing(activity)
            // The completion body is copied from the current body, with info set explicitly, count
            // forced to 0 and done set to oneDayLater. Because count is 0, the completion screen
            // is started with request code 0.
            val body = activity.settingModel!!.body
            val holder = ResponseHolder.ResponseBody().apply {
                BaseRecord.copyFrom(body, this)
                info = body.info
                count = 0
                done = oneDayLater
            }

            val intent = Intent(activity, AutoChargeSettingComplete::class.java)
            // Same key string as the value of PARAM_AUTO_CHARGE_MODEL.
            intent.putExtra("TRANSITION_PARAMETER", holder)
            activity.startActivityForResult(intent, holder.count)
        }
    }

    /** カスタム許可ダイアログ用 Listener */
    class PermissionDialogListener : SerializableDialogButtonClickListener {
        override fun onButtonClick(
            fragmentActivity: FragmentActivity,
            dialogInterface: DialogInterface,
            i: Int
        ) {
            // The cast assumes the dialog was shown by this activity. The call goes back through
            // RequestNotificationPermission, which either shows a permission dialog again or, when
            // permission is not denied, runs chargeByType.
            val activity = fragmentActivity as AutoChargeSetting
            RequestNotificationPermission(activity)
        }
    }

    /* ====================== Private Small Helpers ========================== */

    fun setupAmountFragment(
        title: String,
        fragmentId: Int,
        defaultAmount: Int,
        showDailyLimit: Boolean
    ): AutoChargeAmountInputFragment {

        // The cast fails unless fragmentId names an AutoChargeAmountInputFragment. The listener
        // keeps only the id, so it can look the fragment up again later without holding it.
        val fragment = supportFragmentManager.findFragmentById(fragmentId) as AutoChargeAmountInputFragment
        fragment.eventListener = AmountFragmentListener(fragmentId)
        fragment.populateAmountSpinner(showDailyLimit, defaultAmount)

        // The title is written into the tv_ac_set_amount view inside the fragment's container,
        // found through the same id.
        findViewById<View>(fragmentId)
            .findViewById<TextView>(R.id.tv_ac_set_amount)
            .text = title

        return fragment
    }

    /**
     * Holds the button weakly; once it is collected, state changes are ignored.
     */
    class ButtonStateListener(button: Button) : ValidationStateListener {
        private val buttonRef = WeakReference(button)
        override fun onValid() { buttonRef.get()?.isEnabled = true }
        override fun onInvalid() { buttonRef.get()?.isEnabled = false }
    }

    class AmountFragmentListener(private val fragmentId: Int) :
        AutoChargeAmountInputFragment.AmountConfirmListener {

        override fun onAmountConfirmed(
            fragmentActivity: FragmentActivity,
            validate: Boolean,
            showDialog: Boolean
        ) {
            val activity = fragmentActivity as AutoChargeSetting
            // Only confirmations without a dialog are validated. The fragment is looked up by id
            // at that moment, so the fragment the manager currently holds is the one validated.
            if (!showDialog) {
                val fragment = activity.supportFragmentManager.findFragmentById(fragmentId) as AutoChargeAmountInputFragment
                activity.amountInputGroup.validateFragment(fragment, validate)
            }
        }
    }

    class PasswordVisibilityListener(editText: EditText) :
        CompoundButton.OnCheckedChangeListener {

        private val editTextRef = WeakReference(editText)

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            val et = editTextRef.get() ?: return
            // The checked state passes false as the second argument and the unchecked state passes
            // true; either way the cursor is moved back to the end of the text, so typing
            // continues there after the input type changes.
            if (isChecked) {
                InputMethod.ALPHABET.setInputMethodTypeToEditText(et, false)
                et.setSelection(et.text.length)
            } else {
                InputMethod.ALPHABET.setInputMethodTypeToEditText(et, true)
                et.setSelection(et.text.length)
            }
        }
    }
}
