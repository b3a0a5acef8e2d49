/*
 * Dialog button listener that opens the point selection screen with a PointListInfo, whose code is
 * an Edy number and whose label is an IDm. The kind given at construction decides where these come
 * from. With 0, they come from the credit card operation context of an InternalBrowser. With any
 * other value, they come from the login context of an RppTransparentActivity. If that context is
 * null, nothing is launched.
 */
package app.autocharge3

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.common.activity.InternalBrowser
import jp.belvevio.edyapp.android.view.point.PointSelect
import jp.belvevio.edyapp.android.view.rpp.RppLoginHelper
import jp.belvevio.edyapp.android.view.rpp.RppTransparentActivity
import point.model.PointListHolder

class PointSelectDialogListener(
        val kind: Int
) : SerializableDialogButtonListener<FragmentActivity>, Serializable {

    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
        // Any nonzero kind goes to the else branch, so the hosting activity must match the kind or
        // the cast throws.
        if (kind == 0) {
            val browser = activity as InternalBrowser
            val operation = AuthOperationViewModel.Operations.CreditCardOperation(browser.viewModel)
            if (operation.currentContext() != null) {
                val context = operation.currentContext()!!
                val edyNo = context.issuedParameter.edyNo
                val idm = context.issuedParameter.idm
                val pointListInfo = PointListHolder.PointListInfo().also {
                    it.code = edyNo
                    it.label = idm
                }
                PointSelect.launch(browser, pointListInfo)
            }
        }
        else {
            val activityA = activity as RppTransparentActivity
            val loginHelper = RppLoginHelper(activityA.viewModel)
            // Unlike the first branch, the info object is built before the null check, so it is
            // created even when nothing is launched.
            val pointListInfo = PointListHolder.PointListInfo()
            if (loginHelper.getLoginContext() != null) {
                val context = loginHelper.getLoginContext()!!
                pointListInfo.code = context.edyNo
                pointListInfo.label = context.idm
                PointSelect.launch(activityA, pointListInfo)
            }
        }
    }
}
