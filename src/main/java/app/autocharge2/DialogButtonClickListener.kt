/*
 * Handles a dialog button tap by branching on kind. Kind 0 builds a charge-method detail from the
 * auto-charge flow's operation context and launches SelectChargeMethod for a result. Any other
 * value starts user authorization for the bank auto-charge setting login. The host activity must
 * match the branch (SelectAutoChargeSettingCancel for 0, TopPage otherwise), since each branch
 * casts it without checking.
 */
package app.autocharge2

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.click.topmenu.TopPageViewModel
import app.dialog2.SerializableDialogButtonListener
import charge.state.ChargeMethodState
import jp.belvevio.edyapp.android.view.autocharge.SelectAutoChargeSettingCancel
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod
import jp.belvevio.edyapp.android.view.top.TopPage
import java.io.Serializable

internal class DialogButtonClickListener(val kind: Int) : SerializableDialogButtonListener<FragmentActivity>, Serializable {

    override fun onButtonClick(activity: FragmentActivity, dialogInterface: DialogInterface) {
        if (kind == 0) {
            var viewModel = (activity as SelectAutoChargeSettingCancel).viewModel
            var chargeSettingFlow = AutoChargeViewModel.AutoChargeOperations.RakutenChargeFlow(viewModel)

            // When the flow has no operation context, the tap has no further effect in this
            // listener.
            if (chargeSettingFlow.getOperationContext() != null) {
                var context = chargeSettingFlow.getOperationContext()!!
                var result = context.getChargeMethodResultBean
                var uuc = result.uucCardChargeInfo
                var credit = result.creditCardChargeInfo
                var bank = result.bankChargeInfo
                var supportSwc = context.issuedParameter

                // The detail's name, label, sequence and flags come from issuedParameter; its card
                // info, charge info and charge kind come from the charge method result bean.
                var detail = ChargeMethodState.ChargeMethodDetail()
                detail.name = supportSwc.name
                detail.label = supportSwc.label
                detail.sequence = supportSwc.sequence
                detail.flags = supportSwc.flags
                detail.cardInfo = result.chargeMethodType
                detail.uucCardChargeInfo = uuc
                detail.bankChargeInfo = bank
                bank.getConditionCode()
                detail.creditCardChargeInfo = credit
                detail.chargeKind = credit.conditionCode
                SelectChargeMethod.launchForResult(activity, detail)
            }
        } else {
            // Every kind other than 0 takes this path, not only 1.
            val topPage = activity as TopPage
            val viewModel = topPage.viewModel
            viewModel.startUserAuthorization(
                topPage,
                TopPageViewModel.UserAuthOperation.BANK_AUTO_CHARGE_SETTING_LOGIN
            )
        }
    }
}
