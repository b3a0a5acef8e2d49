/*
 * Handles the confirm button of the retry dialog shown after my page communication errors. It
 * shows a blocking progress dialog and reruns the view model's operation with registration
 * allowed.
 */
package app.pointselect.auth

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.charge.ErrorHandler
import app.dialog.ProgressDialogFragment
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.point.PointSelect
import java.io.Serializable
import params.ConfirmDialogParams

/**
 * PointSelect
 */
internal class PointSelectConfirmListener
    : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
        val select = activity as PointSelect
        val params = ConfirmDialogParams().apply {
            ErrorHandler.setBlockingProgress(this, select)
        }
        ProgressDialogFragment.show(select, params)
        // Passing true lets the check register my page if needed, unlike the first run from the
        // auth handler.
        select.viewModel.runOperation(select, true)
    }
}
