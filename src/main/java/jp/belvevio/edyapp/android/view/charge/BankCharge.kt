/*
 * Runs a bank-account charge screen. It restores or builds the transfer record, shows the charge
 * input fragment, and runs user authorization once input is finished. executeCharge disables the
 * charge button and, for SHINKIN banks with the notice flag on, first fetches a commission notice.
 * requestCharge then checks the transaction through TransactionCheckCallback, whose credential and
 * FSS callbacks show progress, balance-recovery and error dialogs. Most failure and dismiss paths
 * end in enableChargeButton so the user can try again. An eKYC status callback chooses between
 * charging, identity verification and status dialogs. finish is routed through the fragment's
 * slide-out animation.
 */
package jp.belvevio.edyapp.android.view.charge

import app.analytics.params.Analytics
import app.auth3.UserAuthorizationViewModel
import payment.model.BankType
import base.BaseActivity
import app.charge2.BalanceScreen
import app.charge2.NavigationHelper
import app.charge2.ChargeDialogListener
import app.charge2.ChargeErrorDialogs as ChargeDialogs
import app.charge2.BankChargeHelper
import app.charge2.DialogClickAdapter
import app.charge2.RecoveryBalanceAction
import app.charge2.TransactionCheckCallback
import app.model4.ChargeRequest
import app.model4.TransferHistory
import app.charge.callback.BankChargeConfirmAction
import app.charge.callback.BankChargeDialogListener
import app.charge.callback.BankChargeResultHandler
import app.charge.callback.ChargeResultHandler
import app.charge.callback.ChargeViewModel
import app.charge.callback.CommissionNotificationToggle
import common.CreateTracker
import app.charge.AppPrefs
import app.charge.AppUtils
import app.charge.ErrorHandler
import app.charge.FelicaHelper
import app.charge.NfcUtils
import app.charge.UrlLauncher
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.dialog2.DialogButtonClickAdapter
import app.dialog2.SerializableDialogButtonClickListener
import app.dialog2.SerializableDialogDismissListener
import params.ConfirmDialogParams
import params.DialogParams
import ekyc.EkycDialogFiller
import app.error.DucErrorHandler
import app.util.ClientFactory
import app.util.TransactionState
import idverifymodel.IdVerifyModel
import livedata.LiveDataObserver
import edy.net.request.ApiAsyncTask
import review.ReviewPrompt
import toppage.TopPageParams
import reflect.signature.SignatureFactory
import reflect.signature.Invocation
import tracking.BackPressTracker
import app.edy.request.ErrorNotifier
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetSinkinCommisionInfoRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.RcashEkycGetEkycAuthRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetSinkinCommisionInfoResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean.EkycAuthStatus
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeAuthMethod
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment
import jp.belvevio.edyapp.android.view.idverify.IdVerify
import jp.belvevio.edyapp.android.view.top.TopPage

import android.content.Context
import android.content.DialogInterface
import android.os.AsyncTask
import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.HashSet

/**
 * The activity is the ChargeInputListener for its own input fragment. Many nested callbacks cast
 * the FragmentActivity they receive back to BankCharge, so they only work when attached to this
 * screen.
 */
class BankCharge : BaseActivity(), ChargeInputFragment.ChargeInputListener {

    /**
     * Assigned in onCreate before anything else reads it. It comes from ViewModelProvider, so the
     * same instance survives configuration changes.
     */
    lateinit var viewModel: ChargeViewModel
    /**
     * The one piece of screen state written to the saved-instance bundle. It holds the record
     * whose header and detail drive every request and navigation call below.
     */
    lateinit var history: TransferHistory

    /** The screen's transfer history under the name its result handlers and view model read. */
    val transferHistory: TransferHistory
        get() = history

    /** The charge view model under the name the dialog listeners read. */
    val chargeViewModel: ChargeViewModel
        get() = viewModel

    /** The fragment manager that holds the charge input fragment (read under both names). */
    val inputFragmentManager: androidx.fragment.app.FragmentManager
        get() = supportFragmentManager

    val chargeFragmentManager: androidx.fragment.app.FragmentManager
        get() = supportFragmentManager

    /** The commission notice was agreed to: the charge request goes out. */
    fun startCharge() {
        requestCharge()
    }

    /** A charge that went through: the completion event is sent and the completion screen shown. */
    fun showChargeResult(amount: Int) {
        trackChargeCompleted(amount)
    }

    /** A charge that cannot go on: the input screen is reset for another try. */
    fun closeCharge() {
        // The !! relies on the input fragment added in onCreate still being in the fragment
        // manager. If it is gone, this throws instead of doing nothing.
        ChargeInputFragment.find(supportFragmentManager)!!.onChargeCancel()
    }

    /** A charge that failed: the charge button is usable again for another try. */
    fun onChargeFailed() {
        enableChargeButton()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Recorded before super.onCreate, so the tracker sees every creation, including restores,
        // before any view or fragment work.
        CreateTracker.record(SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this, savedInstanceState))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_charge)

        val record: TransferHistory.TransferRecord
        // On a fresh start the record must arrive as a TransferRecord extra, or the cast throws.
        // On a restore the whole history comes back from the key onSaveInstanceState writes, so
        // the intent is not read again.
        if (savedInstanceState == null) {
            history = TransferHistory()
            record = intent.getSerializableExtra("TRANSITION_PARAMETER") as TransferHistory.TransferRecord
            history.record = record
        } else {
            history = savedInstanceState.getSerializable("SAVED_KEY_MODEL") as TransferHistory
            record = history.record
        }

        // Both view models are scoped to this activity. The authorization one is attached to the
        // charge view model so dialog listeners and callbacks can reach login through it.
        viewModel = ViewModelProvider(this).get(ChargeViewModel::class.java)
        val userAuthViewModel = ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
        viewModel.userAuthViewModel = userAuthViewModel
        userAuthViewModel.beginMediation(this)
        // Extra cookie data delivered by the authorization flow is handed to
        // BankChargeResultHandler for as long as this activity's lifecycle is active.
        LiveDataObserver.observe(userAuthViewModel.additionalRaCookieData, this, BankChargeResultHandler(this, viewModel))

        // Build charge request from record
        val req = ChargeRequest(record.title)
        val h = record.header

        // Get saved charge amount
        val pref = AppPrefs.getInstance(applicationContext)
        // The amount is whatever was last stored under CHARGE_AMOUNT. The cast to Int throws if
        // the stored value has another type.
        val amount = AppPrefs.PrefKey.CHARGE_AMOUNT.manipulator.read(pref) as Int
        req.label = record.header.label
        req.type = ChargeRequest.ChargeType.BANK_CHARGE

        val detail = record.detail
        val message = getString(R.string.f_charge_balance_fetch_text, detail.bankName, detail.branchName)
        req.message = message
        // skipConfirm is set to false, so the fragment is given a request that does not skip
        // confirmation.
        req.skipConfirm = false
        req.amount = amount

        val accountNumber = record.detail.accountNumber
        val len = accountNumber.length
        // Only the last three characters of the account number are passed on. For example
        // "1234567" gives "567", while "12" or "123" are kept whole because substring is only
        // taken when the length is over three.
        val slug = if (len > 3) accountNumber.substring(len - 3, len) else accountNumber

        req.accountNumber = slug

        req.priority = h.priority
        // startTime is narrowed to Int for the request but used at full width in the timeout
        // calculation below.
        req.startTime = h.startTime.toInt()
        req.endTime = h.endTime

        ChargeInputFragment.show(this, req)

        val errorParams = DialogParams()
        // The warning gets the record's finished flag, its start time and a timeout worked out
        // from the header's priority, end time, start time and the record's count. Whether
        // anything is shown is decided inside ChargeDialogs.
        ChargeDialogs.showBeginnerLimitWarning(errorParams, this, history.record.finished, history.record.header.startTime, FelicaHelper.calculateTimeout(history.record.header.priority.toLong(), history.record.header.endTime, history.record.header.startTime, history.record.count))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the full history, record included, under the key onCreate reads back when
        // savedInstanceState is non-null.
        outState.putSerializable("SAVED_KEY_MODEL", history)
    }

    override fun onFinishInput() {
        // The biometrics setting is switched on before login so the authorization flow already
        // sees it when login starts.
        viewModel.biometricsAuthSetting.value = true
        viewModel.userAuthViewModel.login()
    }

    override fun onAuthCancelled(activity: FragmentActivity) {
        val params = ConfirmDialogParams()
        // The progress dialog can't be dismissed by tapping outside it, so the user cannot skip
        // past it.
        params.dialogMessage = activity.getString(2131755527)
        params.canceledOnTouchOutside = false
        ProgressDialogFragment.show(activity, params)
    }

    override fun onAuthError(activity: FragmentActivity) {
        // If the record is visible, the flow first fetches an artifact string whose result goes to
        // ChargeResultHandler. Otherwise the charge starts straight away.
        if (history.record.isVisible) {
            viewModel.userAuthViewModel.fetchArtifactString(ChargeResultHandler(this, viewModel))
        } else {
            executeCharge()
        }
    }

    /**
     * Called after authorization and from the eKYC callback. It disables the charge button first,
     * and each later path either re-enables it or leaves the screen.
     */
    fun executeCharge() {
        TopPage.setPendingEdyNo(history.record.header.label)
        // Disabling the button here blocks a second tap while the commission lookup or the
        // transaction check runs.
        ChargeInputFragment.find(supportFragmentManager)!!.updateChargeButton(false)
        ReviewPrompt.updateCautionDate(this)

        val record = history.record
        val h = record.header
        val detail = record.detail

        if (detail.bankType == BankType.SHINKIN) {
            val appContext = applicationContext
            val prefs = AppPrefs.getInstance(appContext)
            val enabled = AppPrefs.PrefKey.SINKIN_CHARGE_COMMISSION_FEE_NOTIFICATION_FLAG.manipulator.read(prefs) as Boolean
            // With the flag off, or for any other bank type, the code falls through to
            // requestCharge with no commission lookup.
            if (enabled) {
                val callback = CommissionInfoCallback(this)
                val label = h.label
                val charaName = h.name
                val payId = detail.paymentWayId
                val reqBean = ChargeGetSinkinCommisionInfoRequestBean(this, charaName, label)
                reqBean.setPaymentWayId(payId)
                // Runs on the thread-pool executor so this request doesn't wait behind other
                // AsyncTasks on the serial executor. Its result comes back through
                // CommissionInfoCallback.
                ApiAsyncTask<ChargeGetSinkinCommisionInfoRequestBean, ChargeGetSinkinCommisionInfoResultBean>(
                    this,
                    reqBean,
                    ApiTransformer<ChargeGetSinkinCommisionInfoRequestBean, ChargeGetSinkinCommisionInfoResultBean>() as edy.net.request.ApiRequestExecutor.RequestSpec<ChargeGetSinkinCommisionInfoRequestBean, ChargeGetSinkinCommisionInfoResultBean>,
                    ChargeGetSinkinCommisionInfoResultBean(),
                    callback
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                // The return stops requestCharge from running here. The callback either calls
                // requestCharge itself or shows the notice dialog first.
                return
            }
        }

        requestCharge()
    }

    /**
     * A static nested class holding only a weak reference, so the running task doesn't keep a
     * finished activity alive. Every callback checks isActivityGone before touching the UI.
     */
    class CommissionInfoCallback(activity: BankCharge)
        : ApiAsyncTask.ApiAsyncTaskCallbacks<ChargeGetSinkinCommisionInfoRequestBean, ChargeGetSinkinCommisionInfoResultBean> {

        val activityRef = WeakReference(activity)

        override fun onStart(app: Context, bean: ChargeGetSinkinCommisionInfoRequestBean, task: ApiAsyncTask<ChargeGetSinkinCommisionInfoRequestBean, ChargeGetSinkinCommisionInfoResultBean>) {
            val a = activityRef.get()
            if (!NfcUtils.isActivityGone(a)) {
                ChargeDialogs.showProgress(a)
            }
        }

        override fun onSuccess(
            resp: ChargeGetSinkinCommisionInfoResultBean,
            app: Context,
            bean: ChargeGetSinkinCommisionInfoRequestBean
        ) {
            val a = activityRef.get()
            if (NfcUtils.isActivityGone(a)) {
                return
            }

            val commInfo = resp.getCommissionInfo()
            // Non-empty commission text leads to a confirmation dialog with a checkbox handled by
            // CommissionNotificationToggle. Empty text means there is nothing to confirm, so the
            // charge request goes out directly.
            if (!AppUtils.isEmpty(commInfo)) {
                ProgressDialogFragment.dismissIfShowing(a)
                // The button is re-enabled before the dialog opens, so choosing cancel leaves the
                // screen ready for another try.
                a!!.enableChargeButton()

                val params = DialogParams()
                params.message = commInfo
                params.title = a.getString(R.string.f_charge_sinkin_notification_confirm)
                params.checkedChangeListener = CommissionNotificationToggle()
                params.positiveText = a.getString(R.string.f_charge_sinkin_notification_agree_button)
                params.positiveListener = BankChargeConfirmAction()
                params.negativeText = a.getString(R.string.b_cancel)
                params.visibleCheckBox = true
                StandardAlertDialogFragment.showDialog(a, params)
                return
            }

            a!!.requestCharge()
        }

        override fun onFailure(resp: ChargeGetSinkinCommisionInfoResultBean, app: Context, bean: ChargeGetSinkinCommisionInfoRequestBean) {
            val a = activityRef.get()
            if (NfcUtils.isActivityGone(a)) {
                return
            }

            val action = ErrorHandler.resolveErrorAction(resp)
            // Only the ERROR_DIALOG action re-enables the button. For other actions the button
            // stays disabled while ErrorHandler shows the error.
            if (action == ErrorHandler.ErrorAction.ERROR_DIALOG) {
                a!!.enableChargeButton()
            }

            ErrorHandler.showError(a!!, resp, action)
        }
    }

    /**
     * Bundles the credential and FSS callbacks into one TransactionCheckCallback and sends it with
     * the header's label and name. Its results come back through those two callbacks.
     */
    fun requestCharge() {
        val h = history.record.header
        val authCallback = CredentialAuthCallback()
        val fssCallback = FssResultCallback()
        val callback = TransactionCheckCallback(this, authCallback, fssCallback)
        ErrorNotifier.send(this, callback, h.label, h.name)
    }

    /**
     * Progress, re-authorization and error hooks for the transaction check. They hold no state, so
     * each call works only on the activity passed in.
     */
    class CredentialAuthCallback : ChargeDialogListener {
        override fun onCheckStarted(charge: FragmentActivity) {
            ChargeDialogs.showProgress(charge)
        }

        override fun onStatusFailed(a: FragmentActivity) {
            val fragment = ChargeInputFragment.find(a.supportFragmentManager)!!

            val authType = HashSet<UserAuthorizationViewModel.LoginTokenType>()
            // Only the RA_COOKIE token type is requested here, and whether extra authentication is
            // needed comes from the input fragment's needsAuthentication.
            authType.add(UserAuthorizationViewModel.LoginTokenType.RA_COOKIE)

            val vm = (a as BankCharge).viewModel
            val isAgm = fragment.needsAuthentication()
            vm.userAuthViewModel.login(authType, false, isAgm, null)
        }

        override fun onErrorDialog(a: FragmentActivity) {
            (a as BankCharge).enableChargeButton()
        }
    }

    class EmptyAuthCallback : BankChargeHelper.ChargeCallback

    /**
     * Drives the progress and result dialogs of the FSS step. Every UI method takes the activity
     * as a parameter instead of keeping a reference to it.
     */
    class FssResultCallback : BalanceScreen {

        override fun onStart(activity: FragmentActivity) {
            val params = ConfirmDialogParams()
            // The retry-progress text is filled in by ErrorHandler before the dialog is shown.
            ErrorHandler.setRetryProgress(params, activity.applicationContext)
            ProgressDialogFragment.show(activity, params)
        }

        override fun onFinish(activity: FragmentActivity) {
            val charge = activity as BankCharge
            charge.enableChargeButton()
        }

        override fun onSuccess(a: FragmentActivity, bean: FssGetFssResultResultBean) {
            ProgressDialogFragment.dismissIfShowing(a)

            val listener = UpdateOnDismissListener()
            // The bean goes to DucErrorHandler with a dismiss listener, so when the resulting
            // dialog closes the charge button becomes usable again.
            DucErrorHandler.handleError(a, bean, listener)
        }

        override fun onProgress(activity: FragmentActivity, progress: Int) {
            // Each progress value is posted to the dialog opened in onStart.
            ProgressDialogFragment.postProgress(false, activity, progress)
        }

        override fun onCompleted(activity: FragmentActivity, bean: FssGetFssResultResultBean) {
            ProgressDialogFragment.dismissIfShowing(activity)

            val params = DialogParams()
            params.message = activity.getString(R.string.f_balance_atm_balance_fetch_completed)
            params.positiveText = activity.getString(R.string.b_recovery_btn)

            val balance = bean.balance
            // The same RecoveryBalanceAction instance is stored as the dialog payload and wrapped
            // as its positive-button listener, so both refer to one balance value.
            val action = RecoveryBalanceAction(balance)
            params.payload = action

            val listener = DialogClickAdapter(action)
            params.positiveListener = listener
            StandardAlertDialogFragment.showDialog(activity, params)
        }

        /**
         * onError and onCancel build the same exception dialog from the transaction state, with
         * UpdateOnDismissListener as its payload.
         */
        override fun onError(activity: FragmentActivity, state: TransactionState) {
            ProgressDialogFragment.dismissIfShowing(activity)

            val appContext = activity.applicationContext
            val params = DialogParams()
            ErrorHandler.setExceptionDialog(params, state, appContext, ClientFactory.StorageMode.INTERNAL)

            val dismissListener = UpdateOnDismissListener()
            params.payload = dismissListener
            StandardAlertDialogFragment.showDialog(activity, params)
        }

        override fun onCancel(activity: FragmentActivity, state: TransactionState) {
            ProgressDialogFragment.dismissIfShowing(activity)

            val appContext = activity.applicationContext
            val params = DialogParams()
            ErrorHandler.setExceptionDialog(params, state, appContext, ClientFactory.StorageMode.INTERNAL)

            val dismissListener = UpdateOnDismissListener()
            params.payload = dismissListener
            StandardAlertDialogFragment.showDialog(activity, params)
        }
    }

    /**
     * The shared retry path used by the dialog, dismiss and error callbacks. Like the other
     * fragment lookups, it requires the input fragment to be present.
     */
    fun enableChargeButton() {
        val fragment = ChargeInputFragment.find(supportFragmentManager)!!
        fragment.updateChargeButton(true)
    }

    fun trackChargeCompleted(amount: Int) {
        val params = HashMap<String, String>()
        // The amount is sent as a decimal string, for example 3000 becomes "3000".
        params["amount"] = amount.toString()

        val metadata = HashMap<String, String>()
        val fragment = ChargeInputFragment.find(supportFragmentManager)!!
        // The authentication-method tag is worked out from the input fragment's activity and view
        // model at the moment of completion.
        val method = ChargeAuthMethod.create(fragment.requireActivity(), fragment.viewModel)
        metadata["authentication_method"] = method.inputTag
        Analytics.sendEvent(params, "[Android_app]charge:comp", metadata)

        val h = history.record.header
        // After the analytics event is sent, the completion screen is started with the amount and
        // the header's label and name.
        NavigationHelper.startChargeCompleteTaA(this, amount, h.label, h.name)
    }

    /**
     * Dialog click listeners in this class receive the activity when the button is clicked instead
     * of capturing it, so they can be stored in dialog params.
     */
    class FinishOnClickListener : SerializableDialogButtonClickListener {
        override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface, which: Int) {
            // On this screen, finish runs the fragment slide-out first, not an immediate close.
            activity.finish()
        }
    }

    override fun onBackPressed() {
        // Recorded before any branch, so every back press is tracked whichever path follows.
        BackPressTracker.record(SignatureFactory.createInvocation(onBackPressedJoinPoint, this, this))

        // A record that is not hidden leaves straight away for the top page. A hidden one asks for
        // confirmation, and only the positive button finishes the screen.
        if (!history.record.isHidden) {
            TopPage.startTopPage(this, TopPageParams.TopPageTransition(), false)
            finish()
        } else {
            val params = DialogParams()
            val appContext = applicationContext
            val listener = FinishOnClickListener()
            params.message = appContext.getString(R.string.f_charge_back_confirm_text)
            params.positiveText = appContext.getString(R.string.b_finish)
            params.positiveListener = listener
            StandardAlertDialogFragment.showDialog(this, params)
        }
    }

    /**
     * Every finish call, including those from dialog listeners and startIdVerify, only starts the
     * fragment's slide-out. The activity actually closes in onSlideOutEnd.
     */
    override fun finish() {
        ChargeInputFragment.find(supportFragmentManager)!!.slideOutAndFinish()
    }

    override fun onSlideOutEnd() {
        // The window animation is switched off so it doesn't play on top of the slide-out that
        // just ended, and then the real finish runs.
        overridePendingTransition(0, 0)
        super.finish()
    }

    /**
     * This is an inner class because onSuccess calls executeCharge on the enclosing activity.
     */
    inner class EkycAuthCallback(charge: BankCharge) :
        ApiAsyncTask.ApiAsyncTaskCallbacks<RcashEkycGetEkycAuthRequestBean, RcashEkycGetEkycAuthResultBean> {

        /**
         * Held weakly and checked for null or isFinishing in each callback, so a response that
         * arrives after the screen closed does nothing.
         */
        val activityRef: WeakReference<FragmentActivity> = WeakReference<FragmentActivity>(charge)

        override fun onStart(
            app: Context,
            bean: RcashEkycGetEkycAuthRequestBean,
            task: ApiAsyncTask<RcashEkycGetEkycAuthRequestBean, RcashEkycGetEkycAuthResultBean>,
        ) {
            val activity = activityRef.get()
            if (activity != null && !activity.isFinishing) {
                val params = ConfirmDialogParams()
                // A blocking progress dialog that can't be dismissed by tapping outside covers the
                // screen while eKYC status is fetched.
                ErrorHandler.setBlockingProgress(params, activity)
                params.canceledOnTouchOutside = false
                ProgressDialogFragment.show(activity, params)
            }
        }

        override fun onSuccess(
            resp: RcashEkycGetEkycAuthResultBean,
            app: Context,
            bean: RcashEkycGetEkycAuthRequestBean,
        ) {
            val activity = activityRef.get()
            if (activity == null || activity.isFinishing) {
                return
            }
            // The progress dialog is dismissed before any branch, so each outcome below starts
            // without it.
            ProgressDialogFragment.dismissIfShowing(activity)
            val params = DialogParams()
            val status = resp.ekycAuthStatus
            val graceDeadline = resp.graceDeadline
            val device = resp.isEkycCompletedDevice
            // Charging goes on when eKYC is settled on this device or a grace deadline is still set
            if (status == EkycAuthStatus.COMPLETED
                || status == EkycAuthStatus.RECONFIRMATION_REQUIRED && device == IsEkycCompletedDevice.COMPLETED_DEVICE
                || status == EkycAuthStatus.APPLYING && device == IsEkycCompletedDevice.COMPLETED_DEVICE
                || status == EkycAuthStatus.REJECTED && device == IsEkycCompletedDevice.COMPLETED_DEVICE
            ) {
                executeCharge()
            } else if (status == EkycAuthStatus.UNAPPLIED
                || status == EkycAuthStatus.DEVICE_UNCONFIRMED
                || (status == EkycAuthStatus.RECONFIRMATION_REQUIRED
                        && device == IsEkycCompletedDevice.NOT_COMPLETED_DEVICE)
            ) {
                if (graceDeadline != null) {
                    executeCharge()
                    return
                }
                startIdVerify()
            } else if (status == EkycAuthStatus.APPLYING
                && device == IsEkycCompletedDevice.NOT_COMPLETED_DEVICE
            ) {
                if (graceDeadline != null) {
                    executeCharge()
                    return
                }
                EkycDialogFiller.fillApplyingDialog(params, activity)
                StandardAlertDialogFragment.showReplacing(activity, params)
            } else if (status == EkycAuthStatus.REJECTED
                && device == IsEkycCompletedDevice.NOT_COMPLETED_DEVICE
            ) {
                startIdVerify()
            } else if (status == EkycAuthStatus.BLOCKED) {
                EkycDialogFiller.fillBlockedDialog(params, activity)
                StandardAlertDialogFragment.showReplacing(activity, params)
            } else {
                EkycDialogFiller.fillUnknownStatusDialog(params, activity, DialogButtonClickAdapter(BankChargeDialogListener()))
                StandardAlertDialogFragment.showReplacing(activity, params)
            }
        }

        override fun onFailure(
            resp: RcashEkycGetEkycAuthResultBean,
            app: Context,
            bean: RcashEkycGetEkycAuthRequestBean,
        ) {
            val activity = activityRef.get()
            if (activity == null || activity.isFinishing) {
                return
            }
            ProgressDialogFragment.dismissIfShowing(activity)
            // Two specific error codes each get their own dialog builder. Any other code falls
            // back to ErrorHandler's generic dialog.
            val errorCode = resp.errorInfo.errorCode
            val params = DialogParams()
            if ("13900012001" == errorCode) {
                EkycDialogFiller.fillRegistrationErrorDialog(params, activity)
                StandardAlertDialogFragment.showDialog(activity, params)
            } else if ("15101012001" == errorCode) {
                EkycDialogFiller.fillErrorMessageDialog(activity, resp.errorInfo.errorMessage, params)
                StandardAlertDialogFragment.showDialog(activity, params)
            } else {
                ErrorHandler.showErrorWithDialog(
                    activity,
                    resp,
                    null,
                    null
                )
            }
        }

        /**
         * Starts identity verification, records the header label as pending for the top page, then
         * finishes this screen through the slide-out path.
         */
        fun startIdVerify() {
            val activity = activityRef.get()
            if (activity != null && !activity.isFinishing) {
                val params = IdVerifyModel.IdVerifyParams()
                IdVerify.start(activity, params)
                TopPage.setPendingEdyNo((activity as BankCharge).history.record.header.label)
                activity.finish()
            }
        }
    }

    /**
     * Used as a dialog dismiss payload. Dismissal re-enables the charge button, and the cast means
     * it only fits this activity.
     */
    class UpdateOnDismissListener : SerializableDialogDismissListener {
        override fun onDismiss(activity: FragmentActivity, dialog: DialogInterface) {
            val charge = activity as BankCharge
            charge.enableChargeButton()
        }
    }

    /**
     * The invocation targets are built once, when the class is first loaded, and reused by the
     * trackers in onCreate and onBackPressed.
     */
    companion object {
        @JvmField
        val onCreateJoinPoint: Invocation.InvocationTarget

        @JvmField
        val onBackPressedJoinPoint: Invocation.InvocationTarget

        init {
            // Each target describes a method by name, declaring class, parameter type and name,
            // and return type. The onBackPressed one passes empty strings because the method has
            // no parameters.
            val factory = SignatureFactory(BankCharge::class.java, "BankCharge.java")
            onCreateJoinPoint = factory.createMethodExecution(
                factory.getConstructor(
                    "4",
                    "onCreate",
                    "jp.belvevio.edyapp.android.view.charge.BankCharge",
                    "android.os.Bundle",
                    "savedInstanceState",
                    "void"
                )
            )
            onBackPressedJoinPoint = factory.createMethodExecution(
                factory.getConstructor(
                    "1",
                    "onBackPressed",
                    "jp.belvevio.edyapp.android.view.charge.BankCharge",
                    "",
                    "",
                    "void"
                )
            )
        }
    }

    /**
     * Sends the user to the top page and finishes this screen. As with other finish calls here,
     * the slide-out runs first.
     */
    class ReturnToTopListener : SerializableDialogButtonClickListener {
        override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface, which: Int) {
            TopPage.startTopPage(activity, TopPageParams.TopPageTransition(), false)
            activity.finish()
        }

    }

    /**
     * Opens the shared help URL through UrlLauncher with no extra listener, and this screen stays
     * open.
     */
    class HelpDialogListener : SerializableDialogButtonClickListener {
        override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface, which: Int) {
            UrlLauncher.openUrlWithDialog(activity, activity.getString(R.string.f_common_help_url), null)
        }

    }
}
