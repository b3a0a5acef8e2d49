/*
 * Drives the check that runs before the charge-method selection screen in the auto-charge setting
 * flow. checkChargeMethod reads card, token and cookie data from a
 * SelectChargeSettingOperationContext held in the view model. It runs CheckFlow with a purpose and
 * option derived from that data, and on success hands off to startChargeMethod, which builds a
 * ChargeMethodDetail and launches SelectChargeMethod. Failures go through showChargeError, which
 * offers retry, cancel, point-select, login and charge-method choices through dialog listeners,
 * several of which refer back to this controller. The context must be stored before any call;
 * otherwise the operationContext getter reports a context error and returns null.
 */
package app.autocharge2

import android.app.Application
import android.widget.Toast
import app.autocharge3.applyResult
import app.dialog.ProgressDialogFragment
import app.error.AppError
import app.error.ContextError
import app.model2.BaseRecord
import app.mypage.flow.CheckFlow
import charge.state.ChargeMethodState
import errordialog.ErrorDialogs
import java.io.Serializable
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod
import payment.model.ChargeSetting

class SelectChargeSettingController(val viewModel: OperationViewModel) {

    /**
     * Serializable state shared between this controller and its dialog listeners. isRspIdMatched
     * is set by an RSP_ID_MATCHED check result and later decides whether a failure logs the user
     * out.
     */
    data class SelectChargeSettingOperationContext(
        var issuedParam : BaseRecord,
        var getChargeMethodResultBean : ChargeGetChargeMethodResultBean,
        var idToken : String,
        var raCookie : String,
        var isBeginner: Boolean = false,
        var isRspIdMatched: Boolean = false
    )  : Serializable

    /**
     * Returns at once, doing nothing, when no context is stored. Passing true for
     * isContainedAutoCharge lets CheckFlow register the my-page when needed; false only checks.
     */
    fun checkChargeMethod(fragmentActivity: AutoChargeSetting, isContainedAutoCharge: Boolean) {

        // 会員登録／紐付け処理
        val operationCtx = operationContext ?: return

        val issuedParamLocal = operationCtx.issuedParam

        val idTokenLocal = operationCtx.idToken

        val raCookieLocal = operationCtx.raCookie

        val detectedBean = operationCtx.getChargeMethodResultBean

        // A charge method of RAKUTEN_CREDIT_CARD_CHARGE switches the check purpose to the
        // Rakuten-ID variant.
        val isLinkEnabled = ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE == detectedBean.chargeMethodType

        val option = if (isContainedAutoCharge) {
            CheckFlow.CheckOption.REGISTER_MY_PAGE_IF_NEEDED
        } else {
            CheckFlow.CheckOption.CHECK_ONLY
        }

        val purpose =
            if (isLinkEnabled) {
                CheckFlow.CheckPurpose.SELECT_CHARGE_SETTING_RAKUTEN_ID
            } else {
                CheckFlow.CheckPurpose.SELECT_CHARGE_SETTING
            }

        CheckFlow
            .start(fragmentActivity, issuedParamLocal.edyNo, issuedParamLocal.idm, idTokenLocal, raCookieLocal, purpose, option) {
                val wrapped = it.data
                if (wrapped != null) {
                    // Only SUCCESS moves on to the charge-method screen; the other results set a
                    // flag or show a toast and stop there.
                    when (wrapped) {
                        CheckFlow.CheckResult.SUCCESS -> {
                            startChargeMethod(issuedParamLocal, detectedBean, fragmentActivity)
                        }
                        CheckFlow.CheckResult.RSP_ID_MATCHED -> {
                            // Kept in the shared context so that a later failure in this flow
                            // skips the logout.
                            operationCtx.isRspIdMatched = true
                        }
                        CheckFlow.CheckResult.MYPAGE_REGISTRATION_COMPLETE -> {
                            Toast.makeText(fragmentActivity, fragmentActivity.getString(R.string.edyapp_copytagmsg2), Toast.LENGTH_LONG).show()
                        }
                        CheckFlow.CheckResult.REO_LINK_COMPLETE -> {
                            Toast.makeText(fragmentActivity, fragmentActivity.getString(R.string.epay_ora_y_cp_msg_002_1), Toast.LENGTH_LONG).show()
                        }
                        else -> {
                            // empty block
                        }
                    }
                } else {
                    val error = it.toAppError(fragmentActivity)
                    val rspMatch = operationCtx.isRspIdMatched
                    // When there is no RSP ID match and the error is not a DucServerError, the
                    // user is logged out before the error is shown; otherwise the error is shown
                    // directly.
                    if (!rspMatch && error !is DucServerError) {
                        this.viewModel.userAuthorizationViewModel.logout {
                            showChargeError(this, fragmentActivity, error)
                        }
                    } else {
                        showChargeError(this, fragmentActivity, error)
                    }
                }
            }
    }

    /**
     * Dismisses any progress dialog first. Nothing is shown when the context is missing, because
     * the charge-method choice needs its card record and result bean.
     */
    private fun showChargeError(controller: SelectChargeSettingController, fragmentActivity: AutoChargeSetting, error: AppError) {
        ProgressDialogFragment.dismissIfShowing(fragmentActivity)

        controller.operationContext?.also { ctx ->
            ErrorDialogs.showErrorWithAlternate(fragmentActivity, error,
                                                AutoChargeRetryDialogListener(fragmentActivity),
                                                AutoChargeCancelDialogListener(),
                                                SettingPointSelectDialogListener(controller),
                                                AutoChargeLoginDialogListener(),
                                                true,
                                                ChargeMethodDialogListener(controller, ctx.issuedParam, ctx.getChargeMethodResultBean)
            )
        }
    }
    /**
     * Reads the context from the view model. If it is absent or of another type, the getter
     * reports an UnexpectedContextError through applyResult and yields null.
     */
    val operationContext: SelectChargeSettingOperationContext?
        get() = viewModel.operationContext.value as? SelectChargeSettingOperationContext ?:
            run {
                val contextError = ContextError.UnexpectedContextError(viewModel.getApplication<Application>())
                applyResult(contextError, "throwable", contextError, contextError)
                null
            }

    companion object {
        /**
         * チャージ方式選択前のセットアップ処理
         */
        fun startChargeMethod(
            issuedParamLocal: BaseRecord,
            detectedBean: ChargeGetChargeMethodResultBean,
            activity: AutoChargeSetting
        ) {
            // Dismisses the progress dialog before leaving for the selection screen.
            ProgressDialogFragment.dismissIfShowing(activity)

            val uucCardChargeInfo = detectedBean.uucCardChargeInfo
            val creditCardChargeInfo = detectedBean.creditCardChargeInfo
            val bankChargeInfo = detectedBean.bankChargeInfo

            // チャージ方式選択画面を表示
            val detail = ChargeMethodState.ChargeMethodDetail()
            // Copies the card identity from the record; the Edy number becomes the label, and the
            // charge method type goes into cardInfo.
            detail.idm = issuedParamLocal.idm
            detail.label = issuedParamLocal.edyNo
            detail.sequence = issuedParamLocal.sequence
            detail.flags = issuedParamLocal.flags
            detail.cardInfo = detectedBean.chargeMethodType

            detail.uucCardChargeInfo = uucCardChargeInfo
            detail.bankChargeInfo = bankChargeInfo

            val bankChargeConditionCode = bankChargeInfo.conditionCode

            detail.creditCardChargeInfo = creditCardChargeInfo
            // chargeKind is set from the credit-card charge info's condition code.
            detail.chargeKind = creditCardChargeInfo.conditionCode

            SelectChargeMethod.launchForResult(activity, detail)
        }
    }
}
