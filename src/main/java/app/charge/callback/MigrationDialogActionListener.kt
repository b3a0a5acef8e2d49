/*
 * Like DialogActionListener, picks a follow-up from the constructor's action code when a dialog
 * button is clicked. Code 0 starts authentication on the charge-complete screen. Code 1 opens
 * point selection for the current operation. Any other value shows loading and starts the
 * charge-setting check from the top page.
 */
package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.charge.CreditCardChargeComplete
import jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyTypeSelect
import jp.belvevio.edyapp.android.view.point.PointSelect
import jp.belvevio.edyapp.android.view.top.TopPage
import point.model.PointListHolder
import java.io.Serializable

class MigrationDialogActionListener(
    private val action: Int
) : SerializableDialogButtonListener<FragmentActivity>, Serializable {

    override fun onButtonClick(host: FragmentActivity, dialog: DialogInterface) {
        when (action) {
            0 -> with(host as CreditCardChargeComplete) {
                viewModel.userAuthorizationViewModel.authenticate(this)
            }
            1 -> with(host as MobileMigrationEdyTypeSelect) {
                // The edyNo goes into code and the idm into label; a null operation context throws
                // NullPointerException on either read.
                val pointListInfo = PointListHolder.PointListInfo().apply {
                    code = viewModel.operationContext.value!!.edyNo
                    label = viewModel.operationContext.value!!.idm
                }
                PointSelect.launch(this, pointListInfo)
            }
            else -> with(host as TopPage) {
                showLoadingDialog()
                viewModel.startChargeSettingCheck(this)
            }
        }
    }
}
