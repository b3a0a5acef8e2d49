/*
 * Shows the user's current charge source (Rakuten credit card, bank account or service credit
 * card) and starts a charge by a chosen method through a chain of network requests. onCreate
 * builds or restores a ChargeMethodState, shares it with SelectChargeMethodViewModel, fills the
 * info panel from model.detail and attaches the button listeners. dispatchChargeMethod either asks
 * for confirmation through ChargeMethodRetryListener or goes straight to startCreditCardCharge or
 * requestUserAuthorization. The nested callbacks each handle one API reply: the charge-method
 * reply branches into link, authenticate or an unlink confirmation, and the link and auth replies
 * store a token in model.name before calling viewModel.requestCharge. The callbacks reach the
 * activity only through weak references, and pendingRequest lets the progress dialog's cancel
 * action abort a running task.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu

import app.charge.CardUtils
import app.charge.AppUtils
import app.charge.ErrorHandler
import app.charge.NfcUtils
import app.charge.listeners.SelectChargeMethodBankClickListener
import app.charge.listeners.SelectChargeMethodCallback
import app.charge.listeners.SelectChargeMethodErrorClickListener
import app.charge.listeners.SelectChargeMethodInfoClickListener
import app.charge.listeners.SelectChargeMethodRakutenClickListener
import app.charge.listeners.SelectChargeMethodServiceCardClickListener
import app.charge.listeners.SelectChargeMethodViewModel
import app.charge.listeners.TokenResultForwarder
import app.charge2.ChargeErrorDialogs
import app.autocharge.AutoChargeFlow
import app.auth3.UserAuthorizationViewModel
import base.BaseActivity
import app.common.DialogListeners
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.dialog2.SerializableDialogAction
import app.dialog2.SerializableDialogButtonClickListener
import params.ConfirmDialogParams
import params.DialogParams
import app.edy.request.EdyOnlineRequests
import app.edy.request.MemberServiceRequests
import app.model2.BaseRecord
import jp.belvevio.edyapp.android.common.util.StringUtil
import common.TraceAspect
import app.util2.ToastHelper
import dialog.DialogHelper
import edy.net.request.ApiAsyncTask
import edy.net.request.ApiRequest
import edy.net.request.ApiResponse
import charge.state.ChargeMethodState
import charge.state.ChargeRequest
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetChargeMethodRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineAuthRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineLinkRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineUnlinkRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MemberServiceConditionRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineAuthResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineLinkResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineUnlinkResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceConditionResultBean
import payment.model.AccountInfo
import payment.model.BankSettingStatus
import payment.model.ChargeSetting
import payment.model.RegistrationResult
import reflect.signature.Invocation
import reflect.signature.SignatureFactory
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import java.lang.ref.WeakReference

/**
 * チャージ方法選択画面
 */
class SelectChargeMethod : BaseActivity() {

    /**
     * Screen state. onCreate creates it from the intent or restores it from the bundle, and
     * onSaveInstanceState writes it back. The link and auth callbacks overwrite model.name with
     * the returned auth token. It is lateinit, so onCreate must assign it before any listener or
     * callback reads it.
     */
    lateinit var model: ChargeMethodState
    /**
     * Comes from ViewModelProvider, so it outlives activity recreation. onCreate gives it the same
     * ChargeMethodState instance as model and a UserAuthorizationViewModel.
     */
    lateinit var viewModel: SelectChargeMethodViewModel
    /**
     * Null until MemberServiceConditionCallback.onStart or EdyOnlineAuthCallback.onStart stores
     * its task here. CancelDialogListener cancels whatever task it holds at that moment.
     */
    var pendingRequest: ApiAsyncTask<*, *>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Reports entry to TraceAspect with the join point prebuilt in the companion object,
        // before any other work in onCreate.
        TraceAspect.beforeExecution(SignatureFactory.makeJoinPoint(onCreateStaticPart, this, this, savedInstanceState))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_charge_method)

        // A null bundle means a fresh launch, so the detail comes from the intent extra that
        // launchForResult puts under TRANSITION_PARAMETER. Otherwise the whole model saved under
        // SAVED_KEY_MODEL is restored, so a token already written to model.name survives
        // recreation.
        if (savedInstanceState == null) {

            //intent要素からチャージ情報を格納

            val transitionParam = intent
                    .getSerializableExtra("TRANSITION_PARAMETER") as ChargeMethodState.ChargeMethodDetail

            model = ChargeMethodState()
            model.detail = transitionParam

        } else {
            model = savedInstanceState.getSerializable("SAVED_KEY_MODEL") as ChargeMethodState
        }

        // Both view models are fetched with this activity as the owner. The authorization view
        // model is stored on the charge view model before beginMediation is called with this
        // activity, so later fetchToken calls in requestUserAuthorization use that same instance.
        viewModel = ViewModelProvider(this).get(SelectChargeMethodViewModel::class.java)

        viewModel.userAuthorizationViewModel = ViewModelProvider(this)
                .get(UserAuthorizationViewModel::class.java)
        viewModel.userAuthorizationViewModel.beginMediation(this)


        // The view model receives the same object, not a copy. When callbacks change model.name,
        // the change is visible through viewModel.model as well.
        viewModel.model = model

        // paySetting comes from detail.cardInfo and picks which of the three info objects is
        // rendered. The other two may be null, and the selected one can be null too, which falls
        // back to the empty panel.
        val transitionParam = model.detail
        val paySetting = transitionParam.cardInfo
        val cardInfo = transitionParam.creditCardChargeInfo
        val uucCardInfo = transitionParam.uucCardChargeInfo
        val accountInfo = transitionParam.bankChargeInfo

        // Each branch ends with exactly one of bank_info_layout or empty_info_layout visible. Any
        // ChargeSetting other than the three listed shows the empty panel.
        when (paySetting) {
            ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE -> {
                // The card is shown only when the UUC info exists and its last-4 digits are
                // non-empty. For example, a null info or an empty cardLast4Digit shows the empty
                // panel.
                if (uucCardInfo != null
                        && !AppUtils.isEmpty(uucCardInfo.cardLast4Digit)) {
                    val isRakutenCard = uucCardInfo.isRakutenCard
                    val brandCode = uucCardInfo.brandCode
                    val cardNumber = uucCardInfo.cardLast4Digit

                    val bankInfoLayout = findViewById<LinearLayout>(
                            R.id.bank_info_layout)
                    val emptyLayout = findViewById<LinearLayout>(
                            R.id.empty_info_layout)
                    val paymentMethodName = findViewById<TextView>(
                            R.id.payment_method_name)
                    val paymentBrandName = findViewById<TextView>(
                            R.id.payment_brand_name)
                    val lastDigit = findViewById<TextView>(
                            R.id.keta)

                    // Only a Rakuten-issued card gets brand text. Other cards get an empty label,
                    // but the brand icon below is set in both cases from brandCode.
                    if (isRakutenCard) {
                        paymentBrandName.text = getString(
                                R.string.SFO07001150)
                    } else {
                        paymentBrandName.text = ""
                    }

                    paymentBrandName.setCompoundDrawablesWithIntrinsicBounds(
                            CardUtils.getCardIconResId(brandCode, false), 0, 0, 0)

                    // Appends to whatever text payment_method_name already holds from the layout,
                    // so the layout text acts as a prefix to the resource string.
                    paymentMethodName.text = (paymentMethodName.text.toString()
                            + getString(R.string.SFM03001090))
                    lastDigit.text = AppUtils.prefixWithResString(this, cardNumber)
                    bankInfoLayout.visibility = View.VISIBLE
                    emptyLayout.visibility = View.GONE
                } else {
                    showEmptyAccountPanel()
                }
            }
            //--------------------------------------------------------------------------
            ChargeSetting.BANK_CHARGE -> {
                //無効口座情報の場合：口座未登録表示
                if (accountInfo == null) {
                    showEmptyAccountPanel()
                //RPPメンテナンス中の場合、メンテナンス表示用の口座情報を表示
                } else if (BankSettingStatus.NG_RPP_IN_MAINTENANCE == accountInfo.conditionCode) {
                    //表示用口座オブジェクトを作成
                    val m = AccountInfo()
                    m.paymentWayId = null
                    m.accountNumber = getString(R.string.SFO03000570)
                    m.bankName = getString(R.string.SFO03000140)
                    m.branchName = null
                    m.setBankType("NONE")
                    showBankAccount(m)

                //口座無し判定の場合も口座未登録表示
                } else if (!ChargeErrorDialogs.isBankInfoComplete(ChargeErrorDialogs.findRegisteredBank(accountInfo))) {
                    showEmptyAccountPanel()
                //口座存在の場合、口座情報を表示
                } else {
                    val m = ChargeErrorDialogs.findRegisteredBank(accountInfo)
                    if (m != null) {
                        showBankAccount(m)
                    } else {
                        showEmptyAccountPanel()
                    }
                }
            }


            // This branch needs a non-empty creditCardNumber. Unlike the Rakuten branch, the brand
            // text is always cleared and payment_method_name is left unchanged.
            ChargeSetting.SERVICE_CREDIT_CARD_CHARGE -> if (cardInfo != null
                    // かつ、カード番号あり
                    && !AppUtils.isEmpty(cardInfo.creditCardNumber)) {
                val BrandCode = cardInfo.brandCode
                // keta and Number hold the same value. The full creditCardNumber field, not a
                // separately trimmed suffix, is passed to prefixWithResString.
                val keta = cardInfo.creditCardNumber
                val Number = keta

                val bankInfoLayout = findViewById<LinearLayout>(
                        R.id.bank_info_layout)
                val emptyLayout = findViewById<LinearLayout>(R.id.empty_info_layout)
                val paymentBrandName = findViewById<TextView>(
                        R.id.payment_brand_name)
                val lastDigit = findViewById<TextView>(R.id.keta)
                //アイコン名表示
                paymentBrandName.setCompoundDrawablesWithIntrinsicBounds(CardUtils.getCardIconResId(BrandCode, false), 0, 0, 0)
                //ブランド名表示をクリア
                paymentBrandName.text = ""
                lastDigit.text = AppUtils.prefixWithResString(this, Number)
                //レイアウト切り替え
                bankInfoLayout.visibility = View.VISIBLE
                emptyLayout.visibility = View.GONE
            } else {
                showEmptyAccountPanel()
            }

            else -> showEmptyAccountPanel()
        }

        //遷移部アクションリスナーセット
        findViewById<ImageButton>(2131296625).setOnClickListener(SelectChargeMethodInfoClickListener(this))
        // The Rakuten button, like the info button above it, always gets a listener that is handed
        // this activity.
        findViewById<Button>(2131296416).setOnClickListener(SelectChargeMethodRakutenClickListener(this))
        val transitionParam2 = model.detail
        val cardButton = findViewById<Button>(
                R.id.charge_method_card)
        // The service-card charge button appears only when chargeKind is RegistrationResult.OK.
        // For any other result it is hidden and gets no listener.
        if (transitionParam2.chargeKind == RegistrationResult.OK) {
            //サービスカード設定済の場合、チャージボタン表示
            cardButton.visibility = View.VISIBLE
            cardButton.setOnClickListener(SelectChargeMethodServiceCardClickListener(this))
        } else {
            cardButton.visibility = View.GONE
        }

        // The bank button and the error text view always get listeners, whatever charge setting is
        // shown.
        findViewById<Button>(2131296414).setOnClickListener(SelectChargeMethodBankClickListener(this))
        findViewById<TextView>(2131296626).setOnClickListener(SelectChargeMethodErrorClickListener(this))

    } // onCreate

    /**
     * Saves the whole model under SAVED_KEY_MODEL, the key onCreate's restore branch reads.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("SAVED_KEY_MODEL", model)
    }

    /**
     * Hides the account row and shows the empty-state panel. This is the inverse of the visibility
     * pair set in showBankAccount and the card branches.
     */
    fun showEmptyAccountPanel() {
        findViewById<LinearLayout>(R.id.bank_info_layout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.empty_info_layout).visibility = View.VISIBLE
    }

    /**
     * Builds the label from bankName and branchName. A space is appended only to a non-empty
     * bankName, so an empty bankName gets no leading space. branchName is joined with
     * StringUtil.concat only when it is not empty. A null accountNumber is shown as an empty
     * string.
     */
    fun showBankAccount(accountInfo: AccountInfo) {
        val bankInfoLayout = findViewById<LinearLayout>(R.id.bank_info_layout)
        val emptyLayout = findViewById<LinearLayout>(R.id.empty_info_layout)
        val paymentMethodName = findViewById<TextView>(R.id.payment_method_name)
        val lastDigit = findViewById<TextView>(R.id.keta)

        var bankName = accountInfo.bankName
        if (!bankName.equals("")) {
            bankName +=  " "
        }
        val branchName = accountInfo.branchName
        if (!branchName.equals("")) {
            bankName = StringUtil.concat(bankName, branchName)
        }
        paymentMethodName.text = bankName

        lastDigit.text = accountInfo.accountNumber ?: ""

        bankInfoLayout.visibility = View.VISIBLE
        emptyLayout.visibility = View.GONE
    }

    // 通信中ダイアログのキャンセル時に保留中のリクエストを中止する
    class CancelDialogListener : SerializableDialogAction {
        /**
         * Runs as the cancelAction of the progress dialog shown in
         * MemberServiceConditionCallback.onStart. It reaches the activity through the
         * FragmentActivity passed in, casts it to SelectChargeMethod and cancels the task
         * pendingRequest holds.
         */
        override fun onAction(fragment: FragmentActivity, dialog: DialogInterface?) {
            val activity = fragment as SelectChargeMethod?
            activity!!.pendingRequest!!.cancel()
        }
    }

    /**
     * Positive-button handler of the charge-type-change dialog from dispatchChargeMethod. It
     * stores only chargeType and, once confirmed, takes the same branch dispatchChargeMethod takes
     * when no confirmation is needed.
     */
    class ChargeMethodRetryListener(private val chargeType: ChargeSetting) : SerializableDialogButtonClickListener {

        override fun onButtonClick(fragment: FragmentActivity, dialog: DialogInterface?, which: Int) {
            val activity = fragment as SelectChargeMethod?
            if (ChargeSetting.SERVICE_CREDIT_CARD_CHARGE == chargeType) {
                activity!!.startCreditCardCharge()

            } else {
                activity!!.requestUserAuthorization()
            }

        }
    }

    /**
     * Sends the member-service condition request with the detail's name, label, sequence and
     * flags. MemberServiceConditionCallback then shows progress and, for a member, opens the
     * password input screen.
     */
    fun startCreditCardCharge() {
        val transitionParam = model.detail
        val paySetting = transitionParam.chargeKind

        // NG_NO_MEMBER, NG_NO_MEMBER_CREDITCARD and OK each send the identical request. Any other
        // chargeKind sends nothing.
        if (RegistrationResult.NG_NO_MEMBER == paySetting) {
            MemberServiceRequests.memberServiceCondition(this,
                    MemberServiceConditionCallback(this),
                    transitionParam.name, transitionParam.label,
                    transitionParam.sequence, transitionParam.flags)

        } else if (RegistrationResult.NG_NO_MEMBER_CREDITCARD == paySetting) {

            MemberServiceRequests.memberServiceCondition(this,
                    MemberServiceConditionCallback(this),
                    transitionParam.name, transitionParam.label,
                    transitionParam.sequence, transitionParam.flags)

        } else if (RegistrationResult.OK == paySetting) {
            MemberServiceRequests.memberServiceCondition(this,
                    MemberServiceConditionCallback(this),
                    transitionParam.name, transitionParam.label,
                    transitionParam.sequence, transitionParam.flags)

        }
    }

    /**
     * Shows a blocking progress indicator first, then asks the authorization view model for a
     * token. The result goes through TokenResultForwarder to a SelectChargeMethodCallback built
     * with this activity and the application context.
     */
    fun requestUserAuthorization() {
        ErrorHandler.showBlockingProgress(this)

        viewModel.userAuthorizationViewModel.fetchToken(TokenResultForwarder(
                this, SelectChargeMethodCallback(this, applicationContext)))

    }

    /**
     * Handles the charge-method lookup reply. paymentCode and paymentType are only passed on to
     * the link or auth callback, and from there to viewModel.requestCharge.
     */
    class ChargeGetChargeMethodCallback(method: SelectChargeMethod,
            private val paymentCode: String, private val paymentType: String) : ApiAsyncTask.ApiAsyncTaskCallbacks<ChargeGetChargeMethodRequestBean, ChargeGetChargeMethodResultBean> {

        /**
         * Holding the activity weakly lets it be collected while the request runs. get() then
         * returns null, and each handler checks for that before using it.
         */
        private val methodRef: WeakReference<SelectChargeMethod>

        init {
            this.methodRef = WeakReference(method)
        }

        /**
         * Does nothing on start, so this request neither shows a progress dialog nor sets
         * pendingRequest.
         */
        override fun onStart(context: Context, request: ChargeGetChargeMethodRequestBean, task: ApiAsyncTask<ChargeGetChargeMethodRequestBean, ChargeGetChargeMethodResultBean>) {
        }

        override fun onSuccess(response: ChargeGetChargeMethodResultBean, context: Context, request: ChargeGetChargeMethodRequestBean) {
            val pm = response as ChargeGetChargeMethodResultBean?
            // リクエストタスクの送信パラメータ
            @Suppress("UNUSED_VARIABLE")
            val rq = request as ChargeGetChargeMethodRequestBean
            val method = methodRef.get()
            // Drops the reply entirely when the activity is gone, so none of the dialogs or
            // follow-up requests below are started.
            if (NfcUtils.isActivityGone(method)) {
                return
            }
            val fromDetail = method!!.model.detail
            // The bank setting's conditionCode decides the next step: the maintenance and
            // ID-mismatch codes stop with a dialog, and every other code continues to link or
            // authenticate.
            val resultCode = pm!!.bankChargeInfo.conditionCode
            when (resultCode) {
                // One-button notice with no listener. The progress dialog is dismissed first, and
                // no further request is made.
                BankSettingStatus.NG_RPP_IN_MAINTENANCE -> {
                    // RPP メンテナンス中
                    ProgressDialogFragment.dismissIfShowing(method)
                    val params = DialogParams()
                    params.message = method.getString(2131755558)
                    params.positiveText = method.getString(2131756174)
                    StandardAlertDialogFragment.showDialog(method, params)
                }
                // The ID-mismatch dialog has two buttons. The negative button only closes it. The
                // positive button runs UnlinkConfirmListener with the detail captured at this
                // point, which sends the unlink request.
                BankSettingStatus.NG_ID_MISMATCH -> {
                    // IDミスマッチ：紐付け解除の確認ダイアログ
                    ProgressDialogFragment.dismissIfShowing(method)
                    val applicationContext = method.applicationContext
                    val params = DialogParams()
                    params.title = applicationContext.getString(2131756148)
                    params.message = applicationContext.getString(2131756152)
                    params.negativeText = applicationContext.getString(2131756150)
                    params.negativeListener = DialogListeners.CloseDialogListener()
                    params.positiveText = applicationContext.getString(2131756145)
                    params.positiveListener = UnlinkConfirmListener(fromDetail)
                    StandardAlertDialogFragment.showDialog(method, params)
                }
                else -> {
                    // 銀行口座紐付け済み/未の場合、認証or紐付けへ移動
                    val requiresAuth = BankSettingStatus.NG_NO_RPP_SETTING != resultCode
                    val transitionParam = method.model.detail
                    if (!requiresAuth) {
                        // 紐付け
                        EdyOnlineRequests.link(method.applicationContext,
                                EdyOnlineLinkCallback(method, paymentCode, paymentType),
                                transitionParam.label, transitionParam.name, paymentType)

                    } else {
                        // 認証
                        EdyOnlineRequests.authenticate(method.applicationContext,
                                EdyOnlineAuthCallback(method, paymentCode, paymentType),
                                transitionParam.label, transitionParam.name, paymentType)

                    }
                }
            }
        }

        /**
         * Passes the failed response to ErrorHandler.showErrorWithDialog. If the activity has
         * already been collected, nothing is shown.
         */
        override fun onFailure(response: ChargeGetChargeMethodResultBean, context: Context, request: ChargeGetChargeMethodRequestBean) {
            val pm = response as ChargeGetChargeMethodResultBean?
            // リクエストタスクの送信パラメータ
            @Suppress("UNUSED_VARIABLE")
            val rq = request as ChargeGetChargeMethodRequestBean
            val method = methodRef.get()
            ErrorHandler.showErrorWithDialog(method ?: return, pm!!, null, null)
        }
    }

    // 銀行口座紐付け
    class EdyOnlineLinkCallback(method: SelectChargeMethod, private val paymentCode: String,
                                private val paymentType: String) : ApiAsyncTask.ApiAsyncTaskCallbacks<EdyOnlineLinkRequestBean, EdyOnlineLinkResultBean> {

        private val methodRef: WeakReference<SelectChargeMethod>

        init {
            this.methodRef = WeakReference(method)
        }

        override fun onStart(context: Context, request: EdyOnlineLinkRequestBean, task: ApiAsyncTask<EdyOnlineLinkRequestBean, EdyOnlineLinkResultBean>) {
        }

        /**
         * Stores the new token in model.name before calling requestCharge, so the view model,
         * which holds the same ChargeMethodState, sees the token when the charge is requested. A
         * toast confirms the link first.
         */
        override fun onSuccess(response: EdyOnlineLinkResultBean, context: Context, request: EdyOnlineLinkRequestBean) {
            val pm = response as EdyOnlineLinkResultBean?
            // リクエストタスクの送信パラメータ
            @Suppress("UNUSED_VARIABLE")
            val rq = request as EdyOnlineLinkRequestBean
            val method = methodRef.get()
            // Everything is skipped if the activity was collected or is finishing, including the
            // token update.
            if (method != null && !method.isFinishing && method.model != null) {
                // 紐付け後の認証トークンをセット
                method.model.name = pm!!.authToken
                // 紐付けできましたメッセージ
                ToastHelper.showMessage(method, method.getString(R.string.SFM07001300))
                // チャージ確認へ遷移
                method.viewModel.requestCharge(method, paymentCode, paymentType)
            }
        }

        override fun onFailure(response: EdyOnlineLinkResultBean, context: Context, request: EdyOnlineLinkRequestBean) {
            val pm = response as EdyOnlineLinkResultBean?
            // リクエストタスクの送信パラメータ
            @Suppress("UNUSED_VARIABLE")
            val rq = request as EdyOnlineLinkRequestBean
            val method = methodRef.get()
            ErrorHandler.showErrorWithDialog(method ?: return, pm!!, null, null)
        }
    }

    // 銀行口座認証
    class EdyOnlineAuthCallback(method: SelectChargeMethod, private val paymentCode: String,
                                private val paymentType: String) : ApiAsyncTask.ApiAsyncTaskCallbacks<EdyOnlineAuthRequestBean, EdyOnlineAuthResultBean> {

        private val methodRef: WeakReference<SelectChargeMethod>

        init {
            this.methodRef = WeakReference(method)
        }

        /**
         * The task is kept as pendingRequest only when the FROM intent extra differs from
         * "SELECT". When FROM is "SELECT", pendingRequest keeps whatever value it had before.
         */
        override fun onStart(context: Context, request: EdyOnlineAuthRequestBean, task: ApiAsyncTask<EdyOnlineAuthRequestBean, EdyOnlineAuthResultBean>) {
            val method = methodRef.get()
            if (method != null && !method.isFinishing) {
                val fromKey = method.intent.getStringExtra("FROM")
                val needsAuth = !AppUtils.equalsNullSafe(fromKey, "SELECT")
                if (needsAuth) {
                    // キャンセル用にRequestを保存
                    method.pendingRequest = task
                }
            }
        }

        /**
         * Same token hand-off as the link callback, without the toast: model.name is set to the
         * returned authToken, then requestCharge continues.
         */
        override fun onSuccess(response: EdyOnlineAuthResultBean, context: Context, request: EdyOnlineAuthRequestBean) {
            val pm = response as EdyOnlineAuthResultBean?
            // リクエストタスクの送信パラメータ
            @Suppress("UNUSED_VARIABLE")
            val rq = request as EdyOnlineAuthRequestBean
            val method = methodRef.get()
            if (method != null && !method.isFinishing && method.model != null) {
                // 認証後の情報をセット
                method.model.name = pm!!.authToken
                // チャージ確認へ遷移
                method.viewModel.requestCharge(method, paymentCode, paymentType)
            }
        }

        override fun onFailure(response: EdyOnlineAuthResultBean, context: Context, request: EdyOnlineAuthRequestBean) {
            val pm = response as EdyOnlineAuthResultBean?
            // リクエストタスクの送信パラメータ
            @Suppress("UNUSED_VARIABLE")
            val rq = request as EdyOnlineAuthRequestBean
            val method = methodRef.get()
            ErrorHandler.showErrorWithDialog(method ?: return, pm!!, null, null)
        }
    }

    /**
     * Carries only the transition detail, whose label and name identify what to unlink. On click
     * it shows a dialog through DialogHelper and sends the unlink request, with the result going
     * to EdyOnlineUnlinkCallback bound to the same FragmentActivity.
     */
    class UnlinkConfirmListener(private val transitionParam: ChargeMethodState.ChargeMethodDetail) : SerializableDialogButtonClickListener {

        override fun onButtonClick(fragment: FragmentActivity, dialog: DialogInterface?, which: Int) {
            DialogHelper.showDialog(fragment)
            val applicationContext = fragment.applicationContext
            EdyOnlineRequests.unlink(applicationContext,
                    EdyOnlineUnlinkCallback(fragment),
                    transitionParam.label, transitionParam.name)
        }
    }

    /**
     * Receives the member-service condition reply started by startCreditCardCharge. The activity
     * reference may be null.
     */
    class MemberServiceConditionCallback(method: SelectChargeMethod?) : ApiAsyncTask.ApiAsyncTaskCallbacks<MemberServiceConditionRequestBean, MemberServiceConditionResultBean> {

        private val methodRef: WeakReference<SelectChargeMethod?>

        init {
            this.methodRef = WeakReference(method)
        }

        /**
         * Shows a blocking progress dialog whose cancel action is CancelDialogListener, then
         * records this task in pendingRequest, so cancelling that dialog aborts this request.
         */
        override fun onStart(context: Context, request: MemberServiceConditionRequestBean, task: ApiAsyncTask<MemberServiceConditionRequestBean, MemberServiceConditionResultBean>) {
            val req = request as MemberServiceConditionRequestBean
            val method = methodRef.get()
            if (method != null && !method.isFinishing) {
                val params = ConfirmDialogParams()
                ErrorHandler.setBlockingProgress(params, context)

                params.cancelAction = CancelDialogListener()

                ProgressDialogFragment.show(method, params)

                method.pendingRequest = task
            }
        }

        /**
         * Dismisses the progress dialog, then branches on membership. A member continues to
         * password input with a ChargeRequestDetail copied from model.detail. A non-member gets
         * the completion error dialog.
         */
        override fun onSuccess(response: MemberServiceConditionResultBean, context: Context, request: MemberServiceConditionRequestBean) {
            val pm = response as MemberServiceConditionResultBean?
            // リクエストタスクの送信パラメータ
            val rq = request as MemberServiceConditionRequestBean
            val method = methodRef.get()
            if (method == null || method.isFinishing || method.model == null) {
                return
            }
            ProgressDialogFragment.dismissIfShowing(method)

            if (pm!!.isMember) {
                val transitionParam = ChargeRequest.ChargeRequestDetail()
                BaseRecord.copyFrom(method.model.detail, transitionParam)
                // count is reset to 0 and also used as the request code. For example,
                // startActivityForResult here always receives 0.
                transitionParam.count = 0
                val i = Intent(method, ChargeConfigUserInfoPasswordInput::class.java)
                i.putExtra("TRANSITION_PARAMETER", transitionParam)
                method.startActivityForResult(i, transitionParam.count)

            } else {
                ChargeErrorDialogs.showCompletionError(method)
            }
        }

        /**
         * Same error path as the other callbacks: the response goes to
         * ErrorHandler.showErrorWithDialog unless the activity is gone.
         */
        override fun onFailure(response: MemberServiceConditionResultBean, context: Context, request: MemberServiceConditionRequestBean) {
            val pm = response as MemberServiceConditionResultBean?
            // リクエストタスクの送信パラメータ
            val rq = request as MemberServiceConditionRequestBean
            val method = methodRef.get()
            ErrorHandler.showErrorWithDialog(method ?: return, pm!!, null, null)
        }
    }

    /**
     * Bound to a plain FragmentActivity because UnlinkConfirmListener only has the activity passed
     * to its button handler, not a SelectChargeMethod.
     */
    class EdyOnlineUnlinkCallback(activity: FragmentActivity) : ApiAsyncTask.ApiAsyncTaskCallbacks<EdyOnlineUnlinkRequestBean, EdyOnlineUnlinkResultBean> {

        private val activityRef: WeakReference<FragmentActivity>

        init {
            this.activityRef = WeakReference(activity)
        }

        override fun onStart(context: Context, request: EdyOnlineUnlinkRequestBean, task: ApiAsyncTask<EdyOnlineUnlinkRequestBean, EdyOnlineUnlinkResultBean>) {
        }

        /**
         * On success it only shows a toast and dismisses the progress dialog. No follow-up request
         * is made, and the screen stays as it is.
         */
        override fun onSuccess(response: EdyOnlineUnlinkResultBean, context: Context, request: EdyOnlineUnlinkRequestBean) {
            val pm = response as EdyOnlineUnlinkResultBean?
            // リクエストタスクの送信パラメータ
            val rq = request as EdyOnlineUnlinkRequestBean
            val activity = activityRef.get()
            if (NfcUtils.isActivityGone(activity)) {
                // 処理中に既に非表示になっていた
                return
            }
            ToastHelper.showMessage(activity, activity!!.getString(R.string.SFM07001310))
            ProgressDialogFragment.dismissIfShowing(activity)
        }

        override fun onFailure(response: EdyOnlineUnlinkResultBean, context: Context, request: EdyOnlineUnlinkRequestBean) {
            val pm = response as EdyOnlineUnlinkResultBean?
            // リクエストタスクの送信パラメータ
            val rq = request as EdyOnlineUnlinkRequestBean
            val activity = activityRef.get()
            ErrorHandler.showErrorWithDialog(activity ?: return, pm!!, null, null)
        }
    }

    companion object {
        /**
         * Built once when the class loads, from SelectChargeMethod's onCreate signature.
         * onCreate's trace call passes it on every run.
         */
        @JvmField
        val onCreateStaticPart: Invocation.InvocationTarget

        init {
            val factory = SignatureFactory(SelectChargeMethod::class.java, "SelectChargeMethod.java")
            onCreateStaticPart = factory.createMethodExecution(factory.makeMethodSignature("4",
                    "onCreate", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod",
                    "android.os.Bundle", "savedInstanceState", "void"))
        }

        /**
         * Puts the detail under TRANSITION_PARAMETER, the key onCreate reads on a fresh launch,
         * and uses detail.count as the request code.
         */
        @JvmStatic
        fun launchForResult(activity: Activity, transitionParam: ChargeMethodState.ChargeMethodDetail) {
            val i = Intent(activity, SelectChargeMethod::class.java)
            i.putExtra("TRANSITION_PARAMETER", transitionParam)
            activity.startActivityForResult(i, transitionParam.count)
        }

        @JvmStatic
        fun dispatchChargeMethod(method: SelectChargeMethod?, chargeType: ChargeSetting) {

            if (AutoChargeFlow.isChargeTypeChanged(method!!.applicationContext, chargeType)) {
                // 確認ダイアログで了承後に、選択したチャージ方法の処理を行う
                val listener = ChargeMethodRetryListener(chargeType)

                val params = DialogParams()
                val message = method.getString(R.string.SFM04000500)
                val positiveText = method.getString(R.string.SFM04000490)
                val negativeText = method.getString(R.string.SFM04000060)

                params.title = method.getString(R.string.SFM04000503)
                val montext = method.getString(R.string.SFM03000390)
                params.message = message
                params.positiveText = positiveText
                params.negativeText = negativeText
                params.positiveListener = listener
                StandardAlertDialogFragment.showDialog(method, params)

            } else if (ChargeSetting.SERVICE_CREDIT_CARD_CHARGE == chargeType) {
                method.startCreditCardCharge()

            } else {
                method.requestUserAuthorization()
            }
        }
    }
}
