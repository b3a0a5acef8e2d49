/*
 * Routes auto-charge setup from a loaded charge-method result: most bank types open the
 * AutoChargeSetting screen at once, while a first-time bank type first shows a warning whose
 * continue button fetches approval info. That approval info then leads either to an
 * internal-browser POST or to the same setup screen. API errors are turned into dialogs, some with
 * listeners that retry the charge-method load, open support pages or cancel work. The nested
 * listener classes are serializable dialog callbacks, so each keeps its inputs as fields. The only
 * shared state is progressDialog: a failed charge-method request stores its task there, and
 * DialogDismissListener cancels that task when the progress dialog is dismissed.
 */
package app.autocharge

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.text.Html
import android.view.View
import android.widget.Spinner
import app.charge.AppPrefs
import app.charge.AutoChargeSettings
import app.charge.ErrorHandler
import app.charge.UrlLauncher
import app.charge.fragments.RbApprovingInfoFragment
import app.charge2.ChargeErrorDialogs
import app.charge2.ChargeMethodHelper
import app.charge2.MemberRank
import params.ConfirmDialogParams
import params.DialogParams
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import model.DetailHolder.DetailBody as IssuedParam
import app.autocharge2.SelectChargeSettingController.SelectChargeSettingOperationContext
import app.autocharge2.OperationViewModel as ChargeViewModel
import app.model2.BaseRecord
import app.model2.StateHolder
import payment.model.AccountInfo
import payment.model.BankType
import payment.model.ChargeSetting
import payment.model.FirstAuthTrigger
import edy.net.request.ApiAsyncTask
import jp.belvevio.edyapp.android.common.activity.InternalBrowser
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse
import edy.net.request.ApiRequestExecutor.ErrorKind as CommunicateErrorKind
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetRbApprovingInfoResultBean
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting
import jp.belvevio.edyapp.android.view.autocharge.fragment.AutoChargeAmountInputFragment
import app.dialog2.SerializableDialogDismissListener as EventTracker
import app.dialog2.SerializableDialogAction
import app.dialog2.SerializableDialogButtonClickListener
import androidx.fragment.app.FragmentActivity
import app.charge.DesignUtils
import jp.belvevio.edyapp.R

object AutoChargeFlow {
    /**
     * Shared between AutoChargeSetupCallback, which stores the task when a charge-method request
     * fails, and DialogDismissListener, which cancels whatever task is stored. Nothing in this
     * object resets it to null.
     */
    var progressDialog: ApiAsyncTask<*, *>? = null

    fun launchChargeSetup(p: FragmentActivity, baseIr: BaseRecord, ir: ChargeGetChargeMethodResultBean) {
        // Looks up the registered bank account from the result. It must be non-null, since the !!
        // on the next line throws NullPointerException otherwise.
        val cd = ChargeErrorDialogs.findRegisteredBank(ir.bankChargeInfo)
        // A first-time bank type does not go straight to setup. The user first sees a warning, and
        // its continue button (ApprovalStartListener) starts the approval step with the same
        // inputs.
        if (cd!!.bankType == BankType.RAKUTEN_FIRST_TIME) {
            val params = DialogParams()
            val al = ApprovalStartListener(baseIr, ir, cd)
            val title = p.getString(R.string.charge_setting_buy_first_warning_title)
            val message = p.getString(R.string.charge_setting_buy_first_warning_msg)
            val actionLabel = p.getString(R.string.charge_setting_buy_first_warning_continue)
            params.title = title
            params.message = message
            params.positiveListener = al
            params.actionLabel = actionLabel
            StandardAlertDialogFragment.showDialog(p, params)
            return
        }
        val chargeMethodType = ir.chargeMethodType
        // Every other bank type opens the setup screen at once. The record is a copy of the base
        // record plus the charge method type, the bank account as price and count reset to 0.
        // ApprovalResultListener builds the same record when no browser step is needed.
        val outIr = IssuedParam()
        BaseRecord.copyFrom(baseIr, outIr)
        outIr.info = chargeMethodType
        outIr.price = cd
        outIr.count = 0
        AutoChargeSetting.start(p, outIr)
    }

    /**
     * Credit-card form of the direct path: the record is built the same way, but the card number
     * goes into subtitle and price is left unset.
     */
    fun launchCreditCardSetup(p: Activity, baseIr: BaseRecord, ir: ChargeGetChargeMethodResultBean) {
        val chargeMethodType = ir.chargeMethodType
        val outIr = IssuedParam()
        BaseRecord.copyFrom(baseIr, outIr)
        outIr.info = chargeMethodType
        outIr.subtitle = ir.creditCardChargeInfo.creditCardNumber
        outIr.count = 0
        AutoChargeSetting.start(p, outIr)
    }

    @JvmStatic
    fun showChargeTypeError(p: FragmentActivity, typeTmp: Int) {
        val params = DialogParams()
        val ctx = p.applicationContext
        // The title takes the MemberRank name resolved from typeTmp as its format argument.
        val title = p.getString(R.string.charge_setting_unregister_alert_title, *arrayOf(MemberRank.getEnum(typeTmp).getName()))
        val message = ctx.getString(R.string.charge_setting_unregister_alert_msg)
        params.title = title
        params.message = message
        StandardAlertDialogFragment.showReplacing(p, params)
    }

    /**
     * Returns true only when auto-charge is enabled and the stored CHARGE_TYPE string differs from
     * chargeSetting.value. A stored null against any non-null value counts as changed; with
     * auto-charge disabled the result is false whatever is stored.
     */
    @JvmStatic
    fun isChargeTypeChanged(ctx: Context, chargeSetting: ChargeSetting): Boolean {
        val prefs = AppPrefs.getInstance(ctx)
        val storedCharge = AppPrefs.PrefKey.CHARGE_TYPE.manipulator.read(prefs) as String?
        val target = chargeSetting.value
        return AutoChargeSettings.isAutoChargeEnabled(ctx) && storedCharge != target
    }

    /**
     * Fills caller-supplied params with the cancel-registration title and the unregister message,
     * and sets tracker as the dismiss listener. params must be non-null, or the !! throws.
     */
    @JvmStatic
    fun fillErrorDialog(params: DialogParams?, ctx: Context, tracker: EventTracker?) {
        val title = ctx.getString(R.string.cancel_register_err_title)
        val message = ctx.getString(R.string.charge_setting_unregister_alert_msg)
        params!!.title = title
        params.message = message
        params.dismissListener = tracker
    }

    fun handleApiError(p: FragmentActivity, response: ApiResponse, baseIr: BaseRecord) {
        // Non-dialog error actions are handed back to ErrorHandler, and only ERROR_DIALOG
        // responses are routed by error code below.
        val action = ErrorHandler.resolveErrorAction(response)
        if (action !== ErrorHandler.ErrorAction.ERROR_DIALOG) {
            ErrorHandler.showError(p, response, action)
            return
        }
        val errorInfo = response.errorInfo
        // Code and message stay empty strings when the response has no errorInfo. An empty code
        // falls through to the final else branch, and an empty message gives the default title.
        var code = ""
        var message = ""
        if (errorInfo != null) {
            code = errorInfo.errorCode
        }
        if (errorInfo != null) {
            message = errorInfo.errorMessage
        }
        val title: String
        // The server message may contain HTML, so the title is its tag-stripped text; e.g.
        // "<b>Failed</b>" becomes "Failed".
        title = if (!DesignUtils.isEmpty(message)) {
            Html.fromHtml(message).toString()
        } else {
            p.getString(R.string.dialog_alert_default_title)
        }
        // These two codes get the shared charge error dialog filled with ChargeSetting.NONE, and
        // the computed title is not used.
        if ("10700002001" == code || "10700002003" == code) {
            val params = DialogParams()
            ChargeErrorDialogs.fillChargeErrorDialog(params, p.applicationContext, baseIr, ChargeSetting.NONE)
            StandardAlertDialogFragment.showDialog(p, params)
        } else if ("10502012002" == code) {
            val params = DialogParams()
            val ctx = p.applicationContext
            val l = OpenSupportListener()
            val msg = ctx.getString(R.string.charge_setting_unregister_alert_msg)
            val label = ctx.getString(R.string.dialog_msg_of_contact)
            params.title = title
            params.message = msg
            params.actionLabel = label
            params.positiveListener = l
            StandardAlertDialogFragment.showReplacing(p, params)
        } else if ("10500032002" == code) {
            val params = DialogParams()
            val rl = RetryListener(baseIr)
            val msg = p.getString(R.string.dialog_msg_user_authorization_missing)
            params.title = title
            params.message = msg
            params.positiveListener = rl
            StandardAlertDialogFragment.showReplacing(p, params)
        } else {
            val params = DialogParams()
            // A response-body error keeps the computed title with the fixed unregister message.
            // Every other communication error kind lets ErrorHandler fill the dialog.
            when (response.communicateErrorKind) {
                CommunicateErrorKind.ERROR_RES_BODY -> {
                    val msg = p.getString(R.string.charge_setting_unregister_alert_msg)
                    params.title = title
                    params.message = msg
                }
                else -> ErrorHandler.setErrorDialog(params, response, p.applicationContext)
            }
            StandardAlertDialogFragment.showReplacing(p, params)
        }
    }

    /**
     * Shows a blocking progress dialog. With a null action it cannot be cancelled; otherwise
     * dismissing it runs the action, e.g. DialogDismissListener cancelling the stored task.
     */
    @JvmStatic
    fun showAutoChargeDialog(p: FragmentActivity, action: SerializableDialogAction?) {
        val params = ConfirmDialogParams()
        ErrorHandler.setBlockingProgress(params, p.applicationContext)
        params.dismissAction = action
        if (action == null) {
            params.cancelable = false
        }
        ProgressDialogFragment.show(p, params)
    }

    /**
     * Selects the spinner entry, in the fragment at buttonId, that equals the Int stored under
     * prefKey, falling back to position 0 when none matches. E.g. items 1000, 3000, 5000 with 3000
     * stored selects position 1. The fragment and its view must exist and the stored value must be
     * a non-null Int, or the casts and !! throw.
     */
    fun restoreSpinnerSelection(p: FragmentActivity, buttonId: Int, prefKey: AppPrefs.PrefKey) {
        val fm = p.supportFragmentManager
        val fragment = fm.findFragmentById(buttonId) as AutoChargeAmountInputFragment?
        val prefs = AppPrefs.getInstance(p.applicationContext)
        val type = prefKey.manipulator.read(prefs) as Int
        val view = fragment!!.view!!
        val spinner: Spinner = view.findViewById<View>(R.id.spinner) as Spinner
        val adapter = spinner.adapter
        var position = 0
        for (i in 0 until adapter.count) {
            if (adapter.getItem(i).equals(type)) {
                position = i
                break
            }
        }
        spinner.setSelection(position)
    }

    /**
     * The positive button runs the caller's listener, and the negative button opens the
     * url_autorecharge_confirm page through OpenFaqListener.
     */
    @JvmStatic
    fun showConfirmDialog(p: FragmentActivity, al: SerializableDialogButtonClickListener?) {
        val params = DialogParams()
        val title = p.getString(R.string.autocharge_setting_confirm_dialog_title)
        val message = p.getString(R.string.autocharge_setting_confirm_dialog_msg)
        val actionLabel = p.getString(R.string.charge_setting_acquire_new_card_detail_alert_ok)
        val l = OpenFaqListener()
        params.title = title
        params.message = message
        params.positiveListener = al
        params.actionLabel = actionLabel
        params.negativeListener = l
        StandardAlertDialogFragment.showReplacing(p, params)
    }

    class OpenSupportListener : SerializableDialogButtonClickListener {
        override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface, which: Int) {
            // Opens the url_support URL with UrlLauncher.openUrlWithDialog.
            val url = activity.getString(R.string.url_support)
            UrlLauncher.openUrlWithDialog(activity, url, null)
        }
    }

    class AutoChargeSetupCallback : ChargeMethodHelper.ChargeMethodCallback {
        /**
         * Runs when charge methods load after a retry, and does nothing unless the host activity
         * is an AutoChargeSetting.
         */
        override fun onChargeMethodResult(p: FragmentActivity, ir: ChargeGetChargeMethodResultBean) {
            var activity = p
            if (activity !is AutoChargeSetting) {
                return
            }
            val request1: IssuedParam = activity.settingModel!!.body
            val acvm: ChargeViewModel = activity.autoChargeViewModel
            // The operation context starts with an empty id token and cookie and with both auth
            // flags false. It is published to the view model before authenticate is called on that
            // view model.
            val idToken: String = ""
            val raCookie: String = ""
            val isFirstAuthTriggered = false
            val isNeedsAuth = false
            val ctx = SelectChargeSettingOperationContext(request1, ir, idToken, raCookie, isFirstAuthTriggered, isNeedsAuth)
            acvm.operationContext.value = ctx
            acvm.userAuthorizationViewModel.authenticate(activity)
        }

        /**
         * Keeps the failed task in the shared field so that a later progress-dialog dismissal
         * through DialogDismissListener can cancel it.
         */
        override fun onChargeMethodRequestError(p: FragmentActivity, task: ApiAsyncTask<*, *>) {
            progressDialog = task
        }
    }

    class DialogDismissListener : SerializableDialogAction {
        override fun onAction(p: FragmentActivity, dialog: DialogInterface) {
            // Cancels the task last stored by AutoChargeSetupCallback, if any.
            val task = progressDialog
            if (task != null) {
                task.cancel()
            }
        }
    }

    /**
     * Keeps the base record so that the retry can rerun the charge-method load with it.
     */
    class RetryListener(baseIr: BaseRecord) : SerializableDialogButtonClickListener {
        val request: BaseRecord

        init {
            request = baseIr
        }

        override fun onButtonClick(p: FragmentActivity, dialog: DialogInterface, which: Int) {
            // The progress dialog is shown before the load starts, and dismissing it cancels any
            // task stored in progressDialog.
            showAutoChargeDialog(p, DialogDismissListener())
            val callback = AutoChargeSetupCallback()
            ChargeMethodHelper.loadChargeMethods(p, request, callback)
        }
    }

    /**
     * Continue button of the first-time bank warning. It keeps the inputs needed to finish setup
     * once approval info arrives.
     */
    class ApprovalStartListener(val request: BaseRecord, val bean: ChargeGetChargeMethodResultBean, val bankChargeInfo: AccountInfo) : SerializableDialogButtonClickListener {

        /**
         * Shows a blocking progress dialog that cancels the load when dismissed, and resets
         * earlier RbApprovingInfoFragment state. It then adds that fragment to load approval info
         * for this payment way with the AUTO_CHARGE trigger, and the result goes to
         * ApprovalResultListener.
         */
        override fun onButtonClick(p: FragmentActivity, dialog: DialogInterface, which: Int) {
            val fm = p.supportFragmentManager
            val ft = fm.beginTransaction()
            val name = request.name
            val label = request.getLabel()
            val regPayId = bean.bankChargeInfo.registeredPaymentWayId
            val params = ConfirmDialogParams()
            ErrorHandler.setBlockingProgress(params, p.applicationContext)
            params.dismissAction = ApprovalCancelListener()
            ProgressDialogFragment.showReplacing(p, params)
            RbApprovingInfoFragment.resetInfoState(fm!!)
            RbApprovingInfoFragment.show(fm, ft, name, label, ApprovalResultListener(request, bean, bankChargeInfo), regPayId,
                    FirstAuthTrigger.AUTO_CHARGE)
            // commitAllowingStateLoss commits even after the activity has saved its state; the
            // change is then not kept if that saved state is restored.
            ft.commitAllowingStateLoss()
        }

    }

    class ApprovalCancelListener : SerializableDialogAction {

        override fun onAction(p: FragmentActivity, dialog: DialogInterface) {
            // Stops the approval-info load when its progress dialog is dismissed.
            RbApprovingInfoFragment.cancelLoading(p)
        }
    }

    class ApprovalResultListener(val request: BaseRecord, val bean: ChargeGetChargeMethodResultBean, val bankChargeInfo: AccountInfo) : RbApprovingInfoFragment.ApprovingInfoListener {

        override fun onInfoLoaded(p: FragmentActivity, approvingInfo: ChargeGetRbApprovingInfoResultBean) {
            // On failure ErrorHandler shows the error, and the method returns before the progress
            // dialog is dismissed.
            if (!approvingInfo.isSuccess) {
                ErrorHandler.showErrorWithDialog(p, approvingInfo, null, null)
                return
            }
            ProgressDialogFragment.dismissIfShowing(p)
            // When isResult is true, the approval page is opened in the internal browser;
            // otherwise setup starts directly.
            if (approvingInfo.isResult) {
                val raInfo = approvingInfo.rakutenBankApprovingInfo
                val url = raInfo!!.url
                // raInfo must be non-null. appendQueryParameter URL-encodes each value, and the
                // resulting encoded query CMD=..&CID=..&ID=..&ENCP=..&SESSIONID=.. becomes the
                // POST body below.
                val uriBuilder = Uri.parse(url).buildUpon()
                uriBuilder.appendQueryParameter("CMD", raInfo.cmd)
                uriBuilder.appendQueryParameter("CID", raInfo.cid)
                uriBuilder.appendQueryParameter("ID", raInfo.id)
                uriBuilder.appendQueryParameter("ENCP", raInfo.encp)
                uriBuilder.appendQueryParameter("SESSIONID", raInfo.sessionId)
                val browserUri = uriBuilder.build()
                // The browser state carries the bare url in edyNumber, registered set to true and
                // a copy of the base record.
                val baseMessage = StateHolder.ConnectionState()
                val openBody = BaseRecord()
                BaseRecord.copyFrom(request, openBody)
                baseMessage.edyNumber = url
                baseMessage.registered = true
                baseMessage.baseRecord = openBody
                val messageHolder = StateHolder.MessageHolder()
                messageHolder.body = browserUri.getEncodedQuery()
                InternalBrowser.launchForPost(p, baseMessage, messageHolder)
            } else {
                // Builds the same record as the direct path in launchChargeSetup: copied base
                // record, charge method type, bank account as price and count 0.
                val setting = IssuedParam()
                val chargeMethodType = bean.chargeMethodType
                BaseRecord.copyFrom(request, setting)
                setting.info = chargeMethodType
                setting.price = bankChargeInfo
                setting.count = 0
                AutoChargeSetting.start(p, setting)
            }
        }

    }

    class OpenFaqListener : SerializableDialogButtonClickListener {

        override fun onButtonClick(p: FragmentActivity, dialog: DialogInterface, which: Int) {
            // Opens the url_autorecharge_confirm URL; showConfirmDialog uses this as its negative
            // button.
            val url = p.getString(R.string.url_autorecharge_confirm)
            UrlLauncher.openUrlWithDialog(p, url, null)
        }
    }
}
