package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.melmebex.ExplainMobileChange
import jp.belvevio.edyapp.android.view.point.PointSelect
import point.model.PointListHolder
import java.io.Serializable

/**
 * A button of the device-change error dialog (MobileChangeViewModel, kind 1): opens the point
 * programme selection for the card of the running change, as MigrationDialogActionListener(1) does
 * on the type-select screen. The host must be ExplainMobileChange.
 */
class ActionCallback(private val kind: Int) : SerializableDialogButtonListener<FragmentActivity>, Serializable {

    override fun onButtonClick(host: FragmentActivity, dialog: DialogInterface) {
        with(host as ExplainMobileChange) {
            // operationContext is set by showExplainAndAuthorize before any error dialog shows.
            val pointListInfo = PointListHolder.PointListInfo().apply {
                code = viewModel.operationContext.value!!.edyNo
                label = viewModel.operationContext.value!!.idm
            }
            PointSelect.launch(this, pointListInfo)
        }
    }
}
