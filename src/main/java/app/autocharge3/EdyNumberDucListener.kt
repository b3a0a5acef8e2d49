/*
 * Dialog button listener that unlinks an Edy number. It reads the Edy number and IDm from the
 * current credit card operation context, shows the custom dialog, and then sends an unlink
 * request. The request's result is routed to an EdyUnlinkResultHandler through an
 * ActivityResultCallback. If there is no current context, the click does nothing and no dialog is
 * shown.
 */
package app.autocharge3

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import app.edy.request.EdyOnlineRequests
import java.io.Serializable
import jp.belvevio.edyapp.android.common.activity.InternalBrowser
import jp.belvevio.edyapp.android.common.network.servers.gateway.ActivityResultCallback

class EdyNumberDucListener : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
        val browser = activity as InternalBrowser
        val operation = AuthOperationViewModel.Operations.CreditCardOperation(browser.viewModel)
        if (operation.currentContext() != null) {
            // currentContext() is called a second time, so the non-null assertion depends on it
            // returning the same value as in the check above.
            val context = operation.currentContext()!!
            val edyNo = context.issuedParameter.edyNo
            val idm = context.issuedParameter.idm
            browser.showCustomDialog()
            EdyOnlineRequests.unlink(
                    browser,
                    ActivityResultCallback(
                            browser,
                            EdyUnlinkResultHandler(3),
                            null
                    ),
                    edyNo, idm
            )
        }
    }
}
