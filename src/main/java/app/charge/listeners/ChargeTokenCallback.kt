package app.charge.listeners

import android.app.Activity
import app.model2.BaseRecord
import charge.state.ChargeMethodState
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod
import r10.one.auth.Token

/**
 * Token result of the sign-in started by ChargeConfiguration: once the member is signed in, the
 * charge-method result kept in the view model opens the charge method selection.
 */
class ChargeTokenCallback(
    private val viewModel: ChargeOperationViewModel,
    private val activity: Activity
) : (DataWithError<Token?>) -> Unit {

    override fun invoke(result: DataWithError<Token?>) {
        // A refused or cancelled sign-in leaves the screen as it is.
        val token = result.data ?: return
        val options = viewModel.mediationOptions.value ?: return
        val resultBean = options.resultBean ?: return
        options.idToken = token.value
        val record = ChargeMethodState.ChargeMethodDetail()
        options.issuedParam?.let { BaseRecord.copyFrom(it, record) }
        record.cardInfo = resultBean.chargeMethodType
        record.creditCardChargeInfo = resultBean.creditCardChargeInfo
        record.bankChargeInfo = resultBean.bankChargeInfo
        record.uucCardChargeInfo = resultBean.uucCardChargeInfo
        record.chargeKind = resultBean.creditCardChargeInfo?.conditionCode
        // Handled once: a later token of the same screen does not open the selection again.
        viewModel.mediationOptions.value = null
        SelectChargeMethod.launchForResult(activity, record)
    }
}
