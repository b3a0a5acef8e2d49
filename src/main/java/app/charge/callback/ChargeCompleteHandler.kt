/*
 * Drives the charge-setting step after a card charge completes. It reads a serializable operation
 * context that ChargeMethodListener stored in the view model's saved state, runs CheckFlow with
 * the record's label and name and the stored id token, and reacts to the result. A SUCCESS result
 * builds a ChargeMethodDetail and opens the charge-method selection screen; the other listed codes
 * set a flag or show a toast, and unlisted codes do nothing. A failure ends in the error dialog
 * set, preceded by a logout unless the id was already matched or the server reported the error.
 * The context must be stored before startChargeSetting runs, or the call returns without doing
 * anything.
 */
package app.charge.callback

import android.app.Application
import android.widget.Toast
import app.dialog.ProgressDialogFragment
import app.error.AppError
import app.error.ContextError
import errordialog.ErrorDialogs
import app.log.ThrowableReporter
import app.model2.BaseRecord
import app.mypage.flow.CheckFlow
import charge.state.ChargeMethodState
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean
import jp.belvevio.edyapp.android.view.charge.CreditCardChargeComplete
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod
import java.io.Serializable

/**
 * Holds only the view model, and all flow state lives in its operationContext, so a handler
 * created for each callback still sees the same context.
 */
class ChargeCompleteHandler(val viewModel: SelectChargeSettingViewModel) {

    fun startChargeSetting(
        creditCardChargeComplete: CreditCardChargeComplete,
        isRakutenIdChargeSetting: Boolean
    ) {
        // Returns early when the context is absent or of another type; getOperationContext has
        // already reported it, and no dialog is shown.
        val operationContext = getOperationContext() ?: return
        val issuedParam = operationContext.issuedParam
        val chargeMethodResultBean = operationContext.chargeMethodResultBean

        // The result lambda runs later and captures operationContext by reference, so a flag set
        // on it in one callback (RSP_ID_MATCHED) is visible when a later failure reaches the error
        // branch.
        CheckFlow.startWithDefaultOption(
            context = creditCardChargeComplete,
            edyNo = issuedParam.label,
            idm = issuedParam.name,
            token = operationContext.idToken,
            checkPurpose = CheckFlow.CheckPurpose.SELECT_CHARGE_SETTING,
            checkOption = if (isRakutenIdChargeSetting) CheckFlow.CheckOption.REGISTER_MY_PAGE_IF_NEEDED else CheckFlow.CheckOption.CHECK_ONLY
        ) { result ->
            val successResult = result.data

            // Non-null data means the check produced a result code; null means it failed, and
            // errorFor builds the AppError from the same result.
            if (successResult != null) {
                when (successResult) {
                    CheckFlow.CheckResult.SUCCESS -> {
                        // The progress dialog is dismissed only here and in completeCharge; the
                        // toast and flag branches leave it as it is.
                        ProgressDialogFragment.dismissIfShowing(creditCardChargeComplete)
                        val uucCardChargeInfo = chargeMethodResultBean.uucCardChargeInfo
                        val creditCardChargeInfo = chargeMethodResultBean.creditCardChargeInfo
                        val bankChargeInfo = chargeMethodResultBean.bankChargeInfo
                        // Copies name, label, sequence and flags from the stored record and the
                        // three charge-info objects from the stored response; chargeKind comes
                        // from the credit card info's condition code.
                        val chargeMethodDetail = ChargeMethodState.ChargeMethodDetail().apply {
                            this.name = issuedParam.name
                            this.label = issuedParam.label
                            this.sequence = issuedParam.sequence
                            this.flags = issuedParam.flags
                            this.cardInfo = chargeMethodResultBean.chargeMethodType
                            this.uucCardChargeInfo = uucCardChargeInfo
                            this.bankChargeInfo =
                                bankChargeInfo
                            bankChargeInfo.conditionCode
                            this.creditCardChargeInfo =
                                creditCardChargeInfo
                            this.chargeKind =
                                creditCardChargeInfo.conditionCode
                        }
                        // チャージ方法選択画面へ遷移
                        SelectChargeMethod.launchForResult(
                            creditCardChargeComplete,
                            chargeMethodDetail)
                    }
                    // Only marks the shared context, which makes a later failure skip the logout
                    // below.
                    CheckFlow.CheckResult.RSP_ID_MATCHED -> {
                        operationContext.isRspIdMatched = true
                    }
                    CheckFlow.CheckResult.MYPAGE_REGISTRATION_COMPLETE -> {
                        Toast.makeText(
                            creditCardChargeComplete,
                            creditCardChargeComplete.getString(R.string.charge_mypage_registration_complete),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    CheckFlow.CheckResult.REO_LINK_COMPLETE -> {
                        Toast.makeText(
                            creditCardChargeComplete,
                            creditCardChargeComplete.getString(R.string.charge_reo_link_complete),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    else -> {
                    }
                }
            } else {
                val error = result.errorFor(creditCardChargeComplete)
                // The logout is skipped when the id matched earlier or the error is a
                // DucServerError; otherwise completeCharge runs only from the logout callback,
                // after logout finishes.
                if (operationContext.isRspIdMatched || error is DucServerError) {
                    completeCharge(
                        creditCardChargeComplete,
                        error
                    )
                } else {
                    viewModel.userAuthorizationViewModel.logout {
                        completeCharge(
                            creditCardChargeComplete,
                            error
                        )
                    }
                }
            }
        }
    }

    /**
     * A null value and a value of another type both yield null and are reported with an
     * UnexpectedContextError, so callers only check for null.
     */
    fun getOperationContext(): SelectChargeSettingContext? {
        val context = viewModel.operationContext.value as? SelectChargeSettingContext

        // 操作コンテキストが取得できない場合はエラーを記録する
        if (context == null) {
            val error = ContextError.UnexpectedContextError(viewModel.getApplication<Application>())
            ThrowableReporter.report(error, "throwable", error, error)
        }
        return context
    }

    /**
     * チャージ完了処理
     * エラーダイアログを表示する。
     */
    private fun completeCharge(
        creditCardChargeComplete: CreditCardChargeComplete,
        error: AppError
    ) {
        // 進捗ダイアログを非表示にする
        ProgressDialogFragment.dismissIfShowing(creditCardChargeComplete)

        // PointSelectDialogListener is given this handler instance; the other listeners and flags
        // are passed to ErrorDialogs.showErrorDefault unchanged.
        val completeDialogListener = CreditCardCompleteDialogListener()
        ErrorDialogs.showErrorDefault(
            creditCardChargeComplete,
            error,
            DialogActionListener(0),
            completeDialogListener,
            PointSelectDialogListener(this@ChargeCompleteHandler),
            ChargeErrorDismissListener(0),
            null,
            true
        )
    }

    /**
     * Serializable so it can be kept in SavedStateHandle; the three lateinit fields must be set
     * before equals, hashCode or toString, which read them and would throw
     * UninitializedPropertyAccessException.
     */
    class SelectChargeSettingContext : Serializable {
        lateinit var issuedParam: BaseRecord
        lateinit var chargeMethodResultBean: ChargeGetChargeMethodResultBean
        lateinit var idToken: String
        var isBeginner: Boolean = false
        var isRspIdMatched: Boolean = false

        /**
         * Compares all five fields, so contexts that differ only in isRspIdMatched are not equal.
         */
        @Suppress("RedundantIf")
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SelectChargeSettingContext) return false

            if (issuedParam != other.issuedParam) return false
            if (chargeMethodResultBean != other.chargeMethodResultBean) return false
            if (idToken != other.idToken) return false
            if (isBeginner != other.isBeginner) return false
            if (isRspIdMatched != other.isRspIdMatched) return false

            return true
        }

        /**
         * Uses the same five fields as equals with the usual 31 multiplier, which keeps the two
         * consistent.
         */
        override fun hashCode(): Int {
            var result = issuedParam.hashCode()
            result = 31 * result + chargeMethodResultBean.hashCode()
            result = 31 * result + idToken.hashCode()
            result = 31 * result + isBeginner.hashCode()
            result = 31 * result + isRspIdMatched.hashCode()

            return result
        }

        /**
         * The printed labels differ from the property names, and idToken is written out as stored.
         */
        override fun toString(): String {
            return StringBuilder()
                .append("SelectChargeSettingOperationContext(")
                .append("issuedParam=").append(issuedParam)
                .append(", getChargeMethodResultBean=").append(chargeMethodResultBean)
                .append(", idToken=").append(idToken)
                .append(", isBeginner=").append(isBeginner)
                .append(", isRspIdMatched=").append(isRspIdMatched)
                .append(')')
                .toString()
        }
    }
}
