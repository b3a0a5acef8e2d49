/*
 * Cancel listener that finishes RppTransparentActivity only while the shared Ref.BooleanRef flag
 * is true.
 */
package app.rpp

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogCancelListener
import jp.belvevio.edyapp.android.view.rpp.RppTransparentActivity
import kotlin.jvm.internal.Ref
import java.io.Serializable

internal class FinishIfOperationListener(
    private val operationFinish: Ref.BooleanRef
) : SerializableDialogCancelListener<FragmentActivity>, Serializable {

    override fun onCancel(fragment: FragmentActivity, dialog: DialogInterface) {
        // The dialog must be hosted by RppTransparentActivity; any other host throws
        // ClassCastException.
        val activity = fragment as RppTransparentActivity
        // The retry and unlink button listeners clear this same kind of flag, so cancelling after
        // one of them ran leaves the activity open.
        if (operationFinish.element) {
            activity.finish()
        }
    }

}
