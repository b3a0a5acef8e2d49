/*
 * Builds and shows the alert dialogs of the charge flow. Most helpers fill a DialogParams starting
 * from fillDefaultAlert (title, alert icon, cancelable, OK text), then overwrite the message and
 * buttons and hand it to StandardAlertDialogFragment or ProgressDialogFragment. The click and
 * dismiss listeners are separate serializable classes. When a button is clicked, they open a
 * blacklist screen or the top page. When a warning is dismissed, they clear its reminder flag in
 * AppPrefs so that the warning is not shown again. getChargeWarningType sorts a bank charge reply
 * by whether the registered account has bank and branch names and whether another complete account
 * exists.
 */
package app.charge2

import android.content.Context
import jp.belvevio.edyapp.android.view.charge.BlackListUserError
import jp.belvevio.edyapp.android.view.charge.BlackListUserErrorRakutenId
import jp.belvevio.edyapp.android.view.charge.BlackListUserErrorBank
import android.content.DialogInterface
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import base.BaseActivity
import app.charge.AppPrefs
import app.charge.AppUtils
import app.charge.ErrorHandler
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import params.ConfirmDialogParams
import params.DialogParams
import app.dialog2.SerializableDialogButtonClickListener
import app.dialog2.SerializableDialogDismissListener
import app.model2.BaseRecord
import app.model4.PaymentHistory
import toppage.TopPageParams
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean
import jp.belvevio.edyapp.android.view.charge.CommonIssuedStateViewModel
import jp.belvevio.edyapp.android.view.charge.CommonIssuedViewModel
import jp.belvevio.edyapp.android.view.top.TopPage
import payment.model.AccountInfo
import payment.model.ChargeSetting

/**
 * チャージエラー時に表示するダイアログ
 */
object ChargeErrorDialogs {
    /**
     * Opens a blacklist error screen on click, passing a copy of bankChargeParameter in a
     * parameter type that matches the chosen screen.
     */
    class ChargeErrorClickListener(
            private val bankChargeParameter: BaseRecord,
            private val chargeMethod: ChargeSetting?) : SerializableDialogButtonClickListener {

        override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface, which: Int) {
            // dispatched on the declaration position of the charge method
            when (chargeMethod?.ordinal) {
                // Ordinal 3 opens BlackListUserErrorBank with a CommonIssuedParameter under the
                // COMMON_ISSUED_PARAMETER key.
                3 -> {
                    val intent: Intent?
                    run {
                        val param = CommonIssuedViewModel.CommonIssuedParameter().apply {
                            BaseRecord.copyFrom(bankChargeParameter, this)
                        }
                        intent = Intent(activity, BlackListUserErrorBank::class.java)
                        intent.putExtra("COMMON_ISSUED_PARAMETER", param)
                        activity.startActivity(intent)
                    }
                }
                // Ordinal 2 opens BlackListUserErrorRakutenId. It uses the same extra key, but the
                // parameter is a CommonIssuedStateParameter.
                2 -> {
                    val intent: Intent?
                    run {
                        val param = CommonIssuedStateViewModel.CommonIssuedStateParameter().apply {
                            BaseRecord.copyFrom(bankChargeParameter, this)
                        }
                        intent = Intent(activity, BlackListUserErrorRakutenId::class.java)
                        intent.putExtra("COMMON_ISSUED_PARAMETER", param)
                        activity.startActivity(intent)
                    }
                }
                else -> {
                    // A null chargeMethod or any other ordinal ends here.
                    val intent: Intent?
                    run {
                        val param = PaymentHistory.PaymentEntry().apply {
                            BaseRecord.copyFrom(bankChargeParameter, this)
                        }
                        intent = Intent(activity, BlackListUserError::class.java)
                        intent.putExtra("TRANSITION_PARAMETER", param)
                        // Unlike the other two branches, this one starts the screen for a result
                        // and uses the copied entry's count as the request code.
                        activity.startActivityForResult(intent, param.count)
                    }
                }
            }
        }
    }

    /** Told the point programme state the member chose in a dialog (the point charge goes on with it). */
    interface Listener {
        fun onStateSelected(activity: FragmentActivity, newState: point.linkage.ActivePointStatus)
    }

    /** The point charge's notice of the card's point programme (messageId), closed by dismiss when given. */
    private fun showPointState(activity: FragmentActivity, messageId: Int, dismiss: SerializableDialogDismissListener?) {
        // A running progress dialog is closed first so the notice is not left behind it.
        ProgressDialogFragment.dismissIfShowing(activity)
        val params = DialogParams()
        // This fills the title, icon, cancelable flag and OK text; the message is set after it.
        fillDefaultAlert(params, activity)
        params.message = activity.getString(messageId)
        params.dismissListener = dismiss
        StandardAlertDialogFragment.showDialog(activity, params)
    }

    /** Not linked to a programme: linking it to the member's points goes on when the notice closes. */
    @JvmStatic
    fun showConfirmUnset(activity: FragmentActivity, dismiss: SerializableDialogDismissListener) =
        showPointState(activity, R.string.point_charge_state_confirm_unset, dismiss)

    /** Not linked, and the phone's card is not known to the service: it is to be registered first. */
    @JvmStatic
    fun showMobileRegister(activity: FragmentActivity) = showPointState(activity, R.string.point_charge_state_mobile_register, null)

    /** Not linked, and the card is not known to the service: it is to be registered first. */
    @JvmStatic
    fun showRegister(activity: FragmentActivity) = showPointState(activity, R.string.point_charge_state_register, null)

    /** Linked to another programme: switching it to the member's points goes on when the notice closes. */
    @JvmStatic
    fun showConfirmSetOther(activity: FragmentActivity, dismiss: SerializableDialogDismissListener) =
        showPointState(activity, R.string.point_charge_state_confirm_set_other, dismiss)

    /** Linked to another programme, with no card to switch. */
    @JvmStatic
    fun showSetOther(activity: FragmentActivity) = showPointState(activity, R.string.point_charge_state_set_other, null)

    /** The card's link is being ended. */
    @JvmStatic
    fun showDeleting(activity: FragmentActivity) = showPointState(activity, R.string.point_charge_state_deleting, null)

    /**
     * On click, returns to the top page with a new transition parameter.
     */
    class ToTopPageListener : SerializableDialogButtonClickListener {
        override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface, which: Int) {
            TopPage.startTopPage(activity, TopPageParams.TopPageTransition(), false)
        }
    }

    /**
     * Two independent facts give four values: whether the registered account has both bank and
     * branch names, and whether another account with both names exists. UNKNOWN covers a missing
     * reply, an empty account list, or no account matching the registered id.
     */
    enum class ChargeWarningType {
        WITH_BANK_NAME_USABLE_ANOTHER_WAY,
        WITH_BANK_NAME_UNUSABLE_ANOTHER_WAY,
        WITHOUT_BANK_NAME_USABLE_ANOTHER_WAY,
        WITHOUT_BANK_NAME_UNUSABLE_ANOTHER_WAY,
        UNKNOWN
    }

    /**
     * Dismissing the beginner limit warning turns its remind flag off, so showBeginnerLimitWarning
     * skips that warning from then on.
     */
    class BeginnerLimitCancelListener : SerializableDialogDismissListener {
        override fun onDismiss(activity: FragmentActivity, dialog: DialogInterface) {
            AppPrefs.getInstance(activity.applicationContext).let {
                AppPrefs.PrefKey.WARNING_CHARGE_BEGINNER_LIMIT_REMIND_FLAG.manipulator.set(false, it)
            }
        }
    }

    /**
     * Dismissing the reduced maximum amount warning turns its remind flag off, so the warning is
     * shown only until it is first dismissed.
     */
    class MaxAmountReduceCancelListener : SerializableDialogDismissListener {
        override fun onDismiss(activity: FragmentActivity, dialog: DialogInterface) {
            AppPrefs.getInstance(activity.applicationContext).let {
                AppPrefs.PrefKey.WARNING_CHARGE_MAX_AMOUNT_REDUCE_REMIND_FLAG.manipulator.set(false, it)
            }
        }
    }

    /**
     * A blocking progress dialog while a charge request runs; nothing is shown for a screen that is
     * gone.
     */
    @JvmStatic
    fun showProgress(activity: FragmentActivity?) {
        if (activity == null || activity.isFinishing) return
        ConfirmDialogParams().also {
            // The dialog is made non-cancelable after ErrorHandler fills it, so the member cannot
            // close it while the request runs.
            ErrorHandler.setBlockingProgress(it, activity)
            it.cancelable = false
        }.let { ProgressDialogFragment.show(activity, it) }
    }

    @JvmStatic
    fun showSupportDialog(activity: FragmentActivity) {
        // The application context is used to fill the parameters, and the activity is needed only
        // to show the dialog.
        val appContext = activity.applicationContext

        ConfirmDialogParams().also {
            // The retry progress setup comes first, and the support message then replaces whatever
            // message it set. The dialog goes through showReplacing, not show.
            ErrorHandler.setRetryProgress(it, appContext)
            it.message = appContext.getString(R.string.charge_error_too_many_request_support_message)
        }.let { ProgressDialogFragment.showReplacing(activity, it) }
    }

    @JvmStatic
    fun findRegisteredBank(res: ChargeGetChargeMethodResultBean.BankChargeInfo): AccountInfo? {
        // Linear search that returns the first account whose paymentWayId equals the registered
        // one. It returns null when none match, including for an empty list.
        val registeredPaymentWayId = res.registeredPaymentWayId
        for (bankInfo in res.bankInfoList) if (bankInfo.paymentWayId == registeredPaymentWayId) return bankInfo
        return null
    }

    /**
     * True only for a non-null account whose bankName and branchName are both non-empty as judged
     * by AppUtils.isEmpty.
     */
    @JvmStatic
    fun isBankInfoComplete(bankInfo: AccountInfo?) =
            !(bankInfo == null || AppUtils.isEmpty(bankInfo.bankName) || AppUtils.isEmpty(bankInfo.branchName))

    /**
     * 登録済み銀行口座の情報の完全性の有無および予備の銀行口座の有無に応じた種別を取得する。
     *
     * @param res 通信情報
     * @return 種別
     */
    @JvmStatic
    fun getChargeWarningType(res: ChargeGetChargeMethodResultBean.BankChargeInfo?): ChargeWarningType {
        // Example: the registered account A has both names, and the list is [A, B]. A is skipped
        // because its id matches. If B is incomplete, the loop ends and the result is
        // WITH_BANK_NAME_UNUSABLE_ANOTHER_WAY. If B is complete, the result is
        // WITH_BANK_NAME_USABLE_ANOTHER_WAY.
        if (res == null) return ChargeWarningType.UNKNOWN
        val bankInfoList = res.bankInfoList
        if (bankInfoList.isEmpty()) return ChargeWarningType.UNKNOWN
        val requireBankInfo = findRegisteredBank(res) ?: return ChargeWarningType.UNKNOWN
        val requireBankInfoComplete = isBankInfoComplete(requireBankInfo)
        val requirePaymentWayId = requireBankInfo.paymentWayId
        bankInfoList.forEach {
            // The first complete account with a different id decides the result at once. Only the
            // registered account's own completeness picks the WITH or WITHOUT form.
            if (isBankInfoComplete(it) && requirePaymentWayId != it.paymentWayId) return if (requireBankInfoComplete)
                ChargeWarningType.WITH_BANK_NAME_USABLE_ANOTHER_WAY else ChargeWarningType.WITHOUT_BANK_NAME_USABLE_ANOTHER_WAY
        }
        return if (requireBankInfoComplete)
            ChargeWarningType.WITH_BANK_NAME_UNUSABLE_ANOTHER_WAY else ChargeWarningType.WITHOUT_BANK_NAME_UNUSABLE_ANOTHER_WAY
    }

    /**
     * 一般的なエラー
     */
    @JvmStatic
    fun fillChargeErrorDialog(
            params: DialogParams,
            context: Context,
            bankChargeParameter: BaseRecord,
            chargeMethod: ChargeSetting?) {
        // The default OK button is replaced by one that opens the charge setting path chosen by
        // ChargeErrorClickListener.
        val listener = ChargeErrorClickListener(bankChargeParameter, chargeMethod)
        fillDefaultAlert(params, context)
        val msg = context.getString(R.string.message_charge_error)
        val btn = context.getString(R.string.btn_open_charge_setting)
        params.message = msg
        params.positiveButtonText = btn
        params.positiveListener = listener
    }

    @JvmStatic
    fun fillDefaultAlert(params: DialogParams, context: Context) {
        // The message and button listeners are left to the caller. Callers set message after this
        // call, because this method does not touch it.
        params.title = context.getString(R.string.dialog_title_alert)
        with(params) {
            isCancelable = true
            iconResId = android.R.drawable.ic_dialog_alert
            positiveButtonText = context.getString(R.string.alert_ok)
        }
    }

    /**
     * サーバエラー
     */
    @JvmStatic
    fun fillServerErrorDialog(activity: BaseActivity, params: DialogParams,
                              bankChargeRes: ApiResponse) {
        // The message comes straight from the response's errorInfo. OK and retry texts are set
        // here, but any button listeners are left to the caller.
        with(params) {
            positiveButtonText = activity.getString(R.string.common_ok)
            message = bankChargeRes.errorInfo.errorMessage
            negativeButtonText = activity.getString(R.string.btn_retry)
            title = activity.getString(R.string.dialog_title_alert)
            isCancelable = true
            iconResId = android.R.drawable.ic_dialog_alert
        }
    }

    /**
     * Warning チャージ上限額削減 Warning 初心者引き下げ注意喚起
     */
    @JvmStatic
    fun showBeginnerLimitWarning(params: DialogParams, activity: FragmentActivity,
                                 isBeginnerLimitDown: Boolean, chargeAmount: Long, settingAmount: Long) {
        // Only one of the two warnings can be shown per call. Which one depends on
        // isBeginnerLimitDown; its remind flag stored in AppPrefs must also be true.
        val prefs = activity.applicationContext.let { AppPrefs.getInstance(it) }
        if (isBeginnerLimitDown) {
            if (AppPrefs.PrefKey.WARNING_CHARGE_BEGINNER_LIMIT_REMIND_FLAG.manipulator[prefs] as Boolean) {
                params.title = activity.getString(R.string.dialog_title_warning)
                params.positiveButtonText = activity.getString(R.string.dialog_warning_ok)
                params.message = activity.getString(R.string.warning_charge_beginner_limit)
                params.dismissListener = BeginnerLimitCancelListener()
                StandardAlertDialogFragment.showDialog(activity, params)
            }
        } else {
            // Example: a chargeAmount of 30000 and a settingAmount of 25000 show the warning when
            // the flag is set. Equal amounts show nothing.
            if (chargeAmount > settingAmount &&
                    AppPrefs.PrefKey.WARNING_CHARGE_MAX_AMOUNT_REDUCE_REMIND_FLAG.manipulator[prefs] as Boolean) {
                params.title = activity.getString(R.string.dialog_title_warning)
                params.positiveButtonText = activity.getString(R.string.dialog_warning_ok)
                params.message = activity.getString(R.string.warning_charge_max_amount_reduce)
                params.dismissListener = MaxAmountReduceCancelListener()
                StandardAlertDialogFragment.showDialog(activity, params)
            }
        }
    }

    /**
     * チャージ完了接続の失敗
     */
    @JvmStatic
    fun showCompletionError(activity: BaseActivity) {

        // The dialog replaces any dialog already showing. Its single button, labelled back to top,
        // goes to the top page through ToTopPageListener.
        val dp = DialogParams()
        val listener = ToTopPageListener()
        val msg = activity.getString(R.string.message_charge_complete_data_fail)
        val btn = activity.getString(R.string.btn_back_to_top)
        fillDefaultAlert(dp, activity)
        dp.message = msg
        dp.positiveButtonText = btn
        dp.positiveListener = listener
        StandardAlertDialogFragment.showReplacing(activity, dp)
    }
}
