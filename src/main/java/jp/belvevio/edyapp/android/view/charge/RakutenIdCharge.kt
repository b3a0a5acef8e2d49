/*
 * Runs a card charge screen. It builds a ChargeRequest from the transfer data in the intent and
 * shows ChargeInputFragment with it, then routes each stage of the charge back through small
 * nested callback classes. The transaction check, card token loading, ThreeDsChargeFlow
 * authentication and verification each report to a callback. That callback closes the progress
 * dialog and re-enables the charge button, or shows a dialog. chargeModel is the state these steps
 * share: it is rebuilt from the intent or restored from the saved bundle in onCreate. Input
 * completion triggers a login whose token and cookie data are observed in onCreate.
 */
package jp.belvevio.edyapp.android.view.charge

import app.analytics.params.Analytics
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.auth3.UserAuthorizationViewModel
import app.auth3.UserAuthorizationViewModel.LoginTokenType
import base.BaseActivity
import app.charge.callback.ChargeExecutionResultHandler
import app.charge.callback.ChargeAuthViewModel as RakutenIdChargeViewModel
import app.charge2.BalanceScreen
import app.charge2.CardChargeFlow
import app.charge2.ChargeDialogListener
import app.charge2.ChargeErrorDialogs
import app.charge2.UucChargeFlow
import app.charge2.ChargeResultHandler
import app.charge2.TransactionCheckCallback as ChargeStartHandler
import app.charge2.DialogClickAdapter
import app.charge2.RecoveryBalanceAction
import app.charge.AppPrefs
import app.charge.ErrorHandler
import app.charge.FelicaHelper
import app.charge.UrlLauncher
import app.crash.ErrorReporter
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.error.DucErrorHandler
import helper.ActivityHelper
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeAuthMethod
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment
import jp.belvevio.edyapp.android.view.top.TopPage
import app.edy.request.ErrorNotifier as ChargeLauncher
import app.dialog2.SerializableDialogButtonClickListener
import app.dialog2.SerializableDialogDismissListener
import livedata.CombinedLiveData
import livedata.LiveDataObserver
import app.model4.ChargeRequest
import app.model4.TransferRequest
import params.ConfirmDialogParams
import params.DialogParams
import payment.model.AuthenticationException
import payment.model.ChargeSetting
import threeds.charge.ThreeDsChargeFlow
import threeds.charge.VerifyParams
import toppage.TopPageParams
import app.util.ClientFactory
import app.util.TransactionState
import java.lang.ref.WeakReference

class RakutenIdCharge :
    BaseActivity(),
    ChargeInputFragment.ChargeInputListener {
    /**
     * Set in onCreate from the intent extra or from the saved bundle. onAuthError,
     * onActivityResult and sendChargeCompleteEvent unwrap it with !!, while onCardTokenListLoaded
     * reports a missing model and returns.
     */
    @JvmField var chargeModel: TransferRequest? = null

    /**
     * Assigned in onCreate; the nested callbacks reach the authorization view model through this
     * field.
     */
    lateinit var chargeViewModel: RakutenIdChargeViewModel

    /**
     * Receives the end states of a charge session. Five handlers close the progress dialog and
     * re-enable the charge button. onChargeFailed shows a dialog instead, and onDismiss only
     * closes the progress dialog.
     */
    class ChargeFlowCallback : UucChargeFlow.ChargeListener {
        override fun onRetryLater(
            activity: FragmentActivity,
            deductAmount: Int,
        ) {
            // Updates the progress dialog with deductAmount instead of closing it.
            ProgressDialogFragment.postProgress(false, activity, deductAmount)
        }

        override fun onChargeFinished(activity: RakutenIdCharge) {
            ProgressDialogFragment.dismissIfShowing(activity)
            // The !! requires ChargeInputFragment to still be in the fragment manager; a null from
            // find throws NullPointerException.
            ChargeInputFragment.find(activity.supportFragmentManager)!!.updateChargeButton(true)
        }

        override fun onChargeCanceled(activity: RakutenIdCharge) {
            ProgressDialogFragment.dismissIfShowing(activity)
            ChargeInputFragment.find(activity.supportFragmentManager)!!.updateChargeButton(true)
        }

        override fun onChargeError(activity: RakutenIdCharge) {
            ProgressDialogFragment.dismissIfShowing(activity)
            ChargeInputFragment.find(activity.supportFragmentManager)!!.updateChargeButton(true)
        }

        override fun onChargeComplete(activity: RakutenIdCharge) {
            ProgressDialogFragment.dismissIfShowing(activity)
            ChargeInputFragment.find(activity.supportFragmentManager)!!.updateChargeButton(true)
        }

        override fun onChargeFailed(activity: RakutenIdCharge) {
            ProgressDialogFragment.dismissIfShowing(activity)
            val alertDialog = DialogParams()
            // All texts come from resource ids. The positive button returns to the top page, the
            // negative one opens the URL in R.string.url_prepaid_contract_faq, and cancelable
            // false makes the user pick one of them.
            alertDialog.title = activity.getString(2131755835)
            alertDialog.positiveText = activity.getString(2131755832)
            alertDialog.positiveListener = CloseTopPageListener()
            alertDialog.negativeText = activity.getString(2131755833)
            alertDialog.negativeListener = MessageDialogListener()
            alertDialog.message = activity.getString(2131755834)
            alertDialog.cancelable = false
            StandardAlertDialogFragment.showDialog(activity, alertDialog)
        }

        override fun onChargeSuccess(activity: RakutenIdCharge) {
            ProgressDialogFragment.dismissIfShowing(activity)
            ChargeInputFragment.find(activity.supportFragmentManager)!!.updateChargeButton(true)
        }

        override fun onDismiss(activity: RakutenIdCharge) {
            ProgressDialogFragment.dismissIfShowing(activity)
        }
    }

    /**
     * Handles the outcome of the transaction check started in onAuthError, which passes an
     * instance to ChargeStartHandler.
     */
    class ChargeInputCallback : ChargeDialogListener {
        override fun onCheckStarted(activity: FragmentActivity) {
            ChargeErrorDialogs.showSupportDialog(activity)
        }

        override fun onStatusFailed(activity: FragmentActivity) {
            // The cast requires the activity to be this class; otherwise ClassCastException is
            // thrown.
            val activity_ = activity as RakutenIdCharge
            val fragment = ChargeInputFragment.find(activity_.supportFragmentManager)!!
            // Asks for both an exchange token and a cookie again, and passes
            // fragment.needsAuthentication() as the third login argument.
            val loginTokenTypes: MutableSet<LoginTokenType> = HashSet()
            loginTokenTypes.add(LoginTokenType.EXCHANGE_TOKEN)
            loginTokenTypes.add(LoginTokenType.RA_COOKIE)
            val initScaShowLoginPage = fragment.needsAuthentication()
            activity_.chargeViewModel.userAuthViewModel.login(loginTokenTypes, false, initScaShowLoginPage, null)
        }

        override fun onErrorDialog(activity: FragmentActivity) {
            // チャージボタンを有効にする．
            ChargeInputFragment.find(activity.supportFragmentManager)!!.updateChargeButton(true)
        }
    }

    /**
     * When the activity is this class, finish runs the overridden slide-out first, so the screen
     * closes after the top page is started.
     */
    class CloseTopPageListener : SerializableDialogButtonClickListener {
        override fun onButtonClick(
            activity: FragmentActivity,
            dialog: DialogInterface,
            which: Int,
        ) {
            // メインメニューに戻る
            TopPage.startTopPage(activity, TopPageParams.TopPageTransition(), false)
            activity.finish()
        }
    }

    class MessageDialogListener : SerializableDialogButtonClickListener {
        override fun onButtonClick(
            activity: FragmentActivity,
            dialog: DialogInterface,
            which: Int,
        ) {
            UrlLauncher.openUrlWithDialog(activity, activity.getString(R.string.url_prepaid_contract_faq), null)
        }
    }

    /**
     * Drives the dialogs of the balance update step. onStart shows a retry progress dialog and
     * onProgress updates it with the retry count. onSuccess, onError and onCancel close it and
     * attach DismissListener, so dismissing their dialog re-enables the charge button.
     */
    class ChargeErrorHandler : BalanceScreen {
        override fun onStart(activity: FragmentActivity) {
            val progressDialog: ConfirmDialogParams = ConfirmDialogParams()
            ErrorHandler.setRetryProgress(progressDialog, activity.applicationContext)
            ProgressDialogFragment.show(activity, progressDialog)
        }

        override fun onProgress(
            activity: FragmentActivity,
            billingRetryCount: Int,
        ) {
            ProgressDialogFragment.postProgress(false, activity, billingRetryCount)
        }

        override fun onFinish(activity: FragmentActivity) {
            // ボタンを有効化する．
            ChargeInputFragment.find(activity.supportFragmentManager)!!.updateChargeButton(true)
        }

        override fun onSuccess(
            activity: FragmentActivity,
            bean: FssGetFssResultResultBean,
        ) {
            ProgressDialogFragment.dismissIfShowing(activity)
            DucErrorHandler.handleError(activity, bean, DismissListener())
        }

        override fun onError(
            activity: FragmentActivity,
            updBalanceError: TransactionState,
        ) {
            // Builds the dialog text from the TransactionState through ErrorHandler, using
            // internal storage mode.
            ProgressDialogFragment.dismissIfShowing(activity)
            val applicationContext = activity.applicationContext
            val exceptionDialog = DialogParams()
            ErrorHandler.setExceptionDialog(
                exceptionDialog,
                updBalanceError,
                applicationContext,
                ClientFactory.StorageMode.INTERNAL,
            )
            exceptionDialog.dismissListener = DismissListener()
            StandardAlertDialogFragment.showDialog(activity, exceptionDialog)
        }

        override fun onCancel(
            activity: FragmentActivity,
            updBalanceError: TransactionState,
        ) {
            // Builds the same dialog as onError; only the callback that reached it differs.
            ProgressDialogFragment.dismissIfShowing(activity)
            val applicationContext = activity.applicationContext
            val exceptionDialog = DialogParams()
            ErrorHandler.setExceptionDialog(
                exceptionDialog,
                updBalanceError,
                applicationContext,
                ClientFactory.StorageMode.INTERNAL,
            )
            exceptionDialog.dismissListener = DismissListener()
            StandardAlertDialogFragment.showDialog(activity, exceptionDialog)
        }

        override fun onCompleted(
            activity: FragmentActivity,
            bean: FssGetFssResultResultBean,
        ) {
            ProgressDialogFragment.dismissIfShowing(activity)

            val completionDialog = DialogParams()
            completionDialog.message = activity.getString(R.string.balanceMsgRakutenUpdateSuccess)
            completionDialog.positiveText = activity.getString(R.string.bc_button_ok)

            // The balance from the result goes into RecoveryBalanceAction. It is set both as
            // dismiss listener and, through DialogClickAdapter, as positive listener, so either
            // way of closing the dialog reaches it.
            val completionDetail = RecoveryBalanceAction(bean.balance)
            completionDialog.dismissListener = completionDetail
            completionDialog.positiveListener = DialogClickAdapter(completionDetail)

            StandardAlertDialogFragment.showDialog(activity, completionDialog)
        }
    }

    /**
     * Handles the card step of the charge. Completion and dismissal re-enable the charge button,
     * and a loaded token list starts authentication.
     */
    class CardChargeFlowCallback : CardChargeFlow.ChargeFlowCallback {
        override fun onCompleted(activity: FragmentActivity) {
            ProgressDialogFragment.dismissIfShowing(activity)
            // ボタンを有効化する．
            ChargeInputFragment.find(activity.supportFragmentManager)!!.updateChargeButton(true)
        }

        override fun onDismissed(activity: FragmentActivity) {
            // ボタンを有効化する．
            ChargeInputFragment.find(activity.supportFragmentManager)!!.updateChargeButton(true)
        }

        /**
         * Starts the authentication step with the amount currently shown in the input fragment,
         * not with chargeModel.chargeAmount.
         */
        override fun onCardTokenListLoaded(
            activity: FragmentActivity,
            bean: ChargeGetCardTokenListResultBean?,
            authToken: String,
            isFromPasswordInput: Boolean,
            absCardId: String,
        ) {
            val activity_: RakutenIdCharge = activity as RakutenIdCharge
            // Without a model the case goes to ErrorReporter, and no charge is started.
            if (activity_.chargeModel == null) {
                val error = UnexpectedCaseException("model is missing")
                error.printStackTrace()
                ErrorReporter.getInstance().report(error)
                return
            }
            val chargeAmount = ChargeInputFragment.find(activity_.supportFragmentManager)!!.getChargeAmount()
            val listener = ChargeFlowCallback()
            val state = UucChargeFlow.ChargeSession()
            val model: TransferRequest = activity_.chargeModel!!
            val transferRecord = model.transferData.record
            val request = model.chargeRequest
            // The session holds the activity only through a WeakReference, so a session that
            // outlives the screen does not keep it in memory.
            state.charge = WeakReference(activity_)
            state.listener = listener
            val params = state.state
            params.amount = chargeAmount
            params.selected = false
            params.method = request
            // Bundles the request's id token and cookie with the authToken from the token list
            // call for startAuth.
            val authException = AuthenticationException(
                request.idToken,
                request.raCookie,
                authToken
            )
            // The charge setting is fixed to RAKUTEN_CREDIT_CARD_CHARGE; priority comes from the
            // transfer record, and the retry count is passed as its decimal string, so 2 becomes
            // "2".
            ThreeDsChargeFlow.startAuth(
                activity_,
                UucChargeFlow.Auth3dsCallback(state, listener),
                chargeAmount,
                false,
                transferRecord.priority,
                transferRecord.retryCount.toString(),
                ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE, transferRecord,
                0,
                authException,
            )
        }
    }

    /**
     * Re-enables the charge button whenever an error dialog it is attached to is dismissed.
     */
    class DismissListener : SerializableDialogDismissListener {
        override fun onDismiss(
            activity: FragmentActivity,
            dialog: DialogInterface,
        ) {
            // ボタンを有効化する．
            ChargeInputFragment.find(activity.supportFragmentManager)!!.updateChargeButton(true)
        }
    }

    /**
     * Shows a non-cancelable progress dialog whose message comes from a resource id. Later
     * dismissIfShowing calls in the callbacks close it.
     */
    override fun onAuthCancelled(activity: FragmentActivity) {
        val progressDialog = ConfirmDialogParams()
        progressDialog.message = activity.getString(2131755527)
        progressDialog.cancelable = false
        ProgressDialogFragment.show(activity, progressDialog)
    }

    /**
     * Begins the charge. It copies the entered amount into chargeModel, which onActivityResult
     * reads later, disables the charge button against a second press, and starts a transaction
     * check. The results of that check go to ChargeInputCallback and ChargeErrorHandler.
     */
    override fun onAuthError(activity: FragmentActivity) {
        TopPage.onChargeStart(chargeModel!!.transferData.record.label)
        val fragment = ChargeInputFragment.find(supportFragmentManager)!!
        chargeModel!!.chargeAmount = fragment.getChargeAmount()
        fragment.updateChargeButton(false)
        ActivityHelper.prepare(activity)
        val transferRecord = chargeModel!!.transferData.record
        val inputCallback = ChargeInputCallback()
        val errorHandler = ChargeErrorHandler()
        ChargeLauncher.checkTransaction(
            activity,
            ChargeStartHandler(activity, inputCallback, errorHandler) as edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks<jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyTransactionCheckRequestBean, jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyTransactionCheckResultBean>,
            transferRecord.label,
            transferRecord.name,
        )
    }

    /**
     * Logs the completion event and then shows the completion dialog for the transfer record. For
     * example, amount 3000 is logged as the string "3000", next to the input fragment's
     * authentication method tag.
     */
    fun sendChargeCompleteEvent(amount: Int) {
        val bundle = HashMap<String, String>()
        bundle["amount"] = amount.toString()

        val param =
            HashMap<String, String>().apply {
                val fragment = ChargeInputFragment.find(supportFragmentManager)!!
                put(
                    "authentication_method",
                    ChargeAuthMethod.create(fragment.requireActivity(), fragment.viewModel).inputTag,
                )
            }
        Analytics.logEvent(
            bundle,
            "[Android_app]charge:comp",
            param,
        )

        // 完了ダイアログを表示．
        val transferRecord = chargeModel!!.transferData.record
        ChargeResultHandler.showCompletion(
            this,
            amount,
            transferRecord.label,
            transferRecord.name,
        )
    }

    /**
     * Every call to finish first slides the fragment out. onSlideOutEnd then calls super.finish,
     * so the activity ends only after the animation.
     */
    override fun finish() {
        val fragment = ChargeInputFragment.find(supportFragmentManager)!!
        fragment.slideOutAndFinish()
    }

    override fun onSlideOutEnd() {
        // Zero animations keep the system transition from playing after the slide-out has already
        // run.
        overridePendingTransition(0, 0)
        super.finish()
    }

    /**
     * Acts only on results for the transfer record's request code; any other code returns with
     * nothing done.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, intent)

        val model = chargeModel!!

        val transferData = model.transferData
        val transferRecord = transferData.record
        when (requestCode) {
            // 記録のリクエストコードと一致する場合
            transferRecord.requestCode -> {
                when (resultCode) {
                    RESULT_OK -> {
                        // Only a non-null VerifyParams continues to verification.
                        val verifyParams = intent!!.getSerializableExtra("RESULT_KEY_DATA") as VerifyParams?
                        if (verifyParams != null) {
                            ProgressDialogFragment.postProgress(false, this, 15)
                            // Uses the amount that onAuthError stored, not the fragment's current
                            // value.
                            val chargeAmount = model.chargeAmount
                            val callback = ChargeFlowCallback()
                            val state = UucChargeFlow.ChargeSession()
                            state.charge = WeakReference(this)
                            state.listener = callback
                            val params = state.state
                            params.amount = chargeAmount
                            params.selected = false
                            params.method = model.chargeRequest
                            ThreeDsChargeFlow.verify(
                                this,
                                transferRecord,
                                verifyParams,
                                ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE,
                                UucChargeFlow.Verify3dsCallback(state),
                            )
                        }
                    }

                    RESULT_CANCELED -> {
                        // 中断したので，チャージボタンを有効にする．
                        ProgressDialogFragment.dismissIfShowing(this)
                        ChargeInputFragment.find(supportFragmentManager)!!.updateChargeButton(true)
                    }

                    else -> {
                        // 他フラグの発生時には特に何もしない．
                    }
                }
                return
            }
            else -> return
        }
    }

    /**
     * Back always leads to the top page; finish then slides this screen out before it closes.
     */
    override fun onBackPressed() {
        TopPage.startTopPage(this, TopPageParams.TopPageTransition(), false)
        finish()
    }

    /**
     * On first start the transfer data comes from the TRANSITION_PARAMETER extra. On recreation
     * the whole model comes from SAVED_KEY_MODEL, which onSaveInstanceState writes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_rakutenidcharge)

        // チャージ情報を作成する．
        if (savedInstanceState == null) {
            // extraからモデルを生成する．
            val model = TransferRequest()
            this.chargeModel = model
            val extra = intent.getSerializableExtra("TRANSITION_PARAMETER")
            model.transferData = extra as TransferRequest.TransferRecordData?
        } else {
            // バンドルから，待避していたモデルを取り出す．
            this.chargeModel = savedInstanceState.getSerializable("SAVED_KEY_MODEL") as TransferRequest?
        }

        // Both view models are scoped to this activity. userAuthViewModel is assigned before
        // beginMediation and the observer below read it.
        chargeViewModel = ViewModelProvider(this).get(RakutenIdChargeViewModel::class.java)
        chargeViewModel.userAuthViewModel = ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
        chargeViewModel.userAuthViewModel.beginMediation(this)

        // Combines the exchange token and cookie data, so that ChargeExecutionResultHandler
        // receives both as one AsyncResult of a pair.
        LiveDataObserver.observe(
            CombinedLiveData(
                applicationContext,
                chargeViewModel.userAuthViewModel.additionalExchangeTokenData,
                chargeViewModel.userAuthViewModel.additionalRaCookieData,
            ),
            this,
            ChargeExecutionResultHandler(chargeViewModel, this) as (livedata.AsyncResult<Pair<r10.one.auth.Token?, String?>>) -> Unit,
        )

        val transferData = chargeModel!!.transferData
        val transferRecord = transferData.record
        val tokenId = transferData.tokenId

        // チャージのリクエストモデルを生成する．
        val request = ChargeRequest(tokenId)
        val startTime = transferRecord.startTime
        // The timeout is computed from priority, end time, start time and timeout count, and is
        // read only by the warning dialog at the end of onCreate.
        val timeout = FelicaHelper.calculateTimeout(
            transferRecord.priority.toLong(),
            transferRecord.endTime,
            startTime,
            transferData.timeoutCount,
        )
        val prefs = AppPrefs.getInstance(applicationContext)
        // The cast requires CHARGE_AMOUNT to hold an Int; that saved amount becomes the request's
        // starting amount.
        val defaultAmount = AppPrefs.PrefKey.CHARGE_AMOUNT.manipulator.get(prefs) as Int
        request.label = transferRecord.label
        request.type = ChargeRequest.ChargeType.RAKUTEN_CREDIT_CARD_CHARGE
        val description = StringBuffer()
        // With useDefaultDescription true, the description is R.string.default_label, while note
        // still receives transferData.description.
        if (transferData.useDefaultDescription) {
            description.append(getString(R.string.default_label))
        } else {
            description.append(transferData.description)
        }
        request.description = description.toString()
        request.isAuto = false
        // 保存済みのチャージ金額を初期値とする．
        request.amount = defaultAmount
        request.orderId = transferData.orderId
        request.priority = transferRecord.priority
        // startTime is narrowed to Int here and widened back to Long for the warning below.
        request.startTime = startTime.toInt()
        request.endTime = transferRecord.endTime
        request.note = transferData.description
        // クレジットカードチャージ入力画面を表示する．
        ChargeInputFragment.show(this, request)
        // Shows the beginner limit warning with the transfer notice, the start time and the
        // timeout, each of the last two passed through Int before Long.
        ChargeErrorDialogs.showBeginnerLimitWarning(DialogParams(), this, transferData.notice, request.startTime.toLong(), timeout.toInt().toLong())
    }

    /**
     * Saves the whole model so that onCreate can restore it instead of reading the intent again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // モデルをバンドルに待避する．
        outState.putSerializable("SAVED_KEY_MODEL", this.chargeModel)
    }

    override fun onFinishInput() {
        // フラグを立ててから認証情報を更新する．
        chargeViewModel.biometricsAuthFlag.value = true
        // Unlike onStatusFailed, this calls login with no arguments.
        chargeViewModel.userAuthViewModel.login()
    }
}
