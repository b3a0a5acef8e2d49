/*
 * Retry button listener that restarts authorization through a fresh RppLoginHelper built on the
 * activity's view model.
 */
package app.rpp

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.rpp.RppLoginHelper
import jp.belvevio.edyapp.android.view.rpp.RppTransparentActivity
import kotlin.jvm.internal.Ref
import java.io.Serializable

internal class RetryDialogListener(
    private val operationFinish: Ref.BooleanRef
) : SerializableDialogButtonListener<FragmentActivity>, Serializable {

    override fun onButtonClick(fragment: FragmentActivity, dialog: DialogInterface) {
        val activity = fragment as RppTransparentActivity
        // Clearing the shared flag first keeps FinishIfOperationListener from finishing the
        // activity while the retried authorization is in progress.
        operationFinish.element = false

        // リトライ
        val viewModel = activity.viewModel
        val helper = RppLoginHelper(viewModel)
        helper.beginAuthorization(activity)
    }
}
