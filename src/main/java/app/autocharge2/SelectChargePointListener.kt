/*
 * Dialog button handler that opens PointSelect from a LeadToSelectChargeMethod page, passing the
 * issued card's edyNo as code and idm as label from the owning ChargeMethodLoader's context.
 */
package app.autocharge2

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.autocharge.LeadToSelectChargeMethod
import jp.belvevio.edyapp.android.view.point.PointSelect
import java.io.Serializable
import point.model.PointListHolder

class SelectChargePointListener(
    private val owner: ChargeMethodLoader
) : SerializableDialogButtonListener<FragmentActivity>, Serializable {

    override fun onButtonClick(fragment: FragmentActivity, dialog: DialogInterface) {
        val presentFragment = fragment as LeadToSelectChargeMethod
        // With no context the click does nothing beyond the Crashlytics report that
        // getOperationContext makes.
        if (owner.getOperationContext() == null) return
        val context = owner.getOperationContext()!!
        val param = PointListHolder.PointListInfo()
        param.code = context.issuedParam.edyNo
        param.label = context.issuedParam.idm
        PointSelect.launch(presentFragment, param)
    }
}
