/*
 * On a dialog button click, opens point selection from the charge-complete screen using the
 * handler's operation context: the issued label becomes code and the issued name becomes label. If
 * the handler returns no context, the click does nothing.
 */
package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.charge.CreditCardChargeComplete
import jp.belvevio.edyapp.android.view.point.PointSelect
import point.model.PointListHolder
import java.io.Serializable

class PointSelectDialogListener(
    private val handler: ChargeCompleteHandler
) : SerializableDialogButtonListener<FragmentActivity>, Serializable {

    override fun onButtonClick(host: FragmentActivity, dialog: DialogInterface) {
        // The host must be a CreditCardChargeComplete, or the cast throws ClassCastException.
        with(host as CreditCardChargeComplete) {
            handler.getOperationContext()?.let { context ->
                val pointListInfo = PointListHolder.PointListInfo().apply {
                    code = context.issuedParam.label
                    label = context.issuedParam.name
                }
                PointSelect.launch(this, pointListInfo)
            }
        }
    }
}
