package nonissue

import app.push.NotificationPermissionDialogs
import jp.belvevio.edyapp.android.view.initsetting.NonIssueTop
import java.lang.ref.WeakReference

/**
 * Answer of the notification permission request on NonIssueTop: allowed or not, the issue starts
 * (notifications are optional).
 */
class PermissionRationaleCallback(top: NonIssueTop) : NotificationPermissionDialogs.RationaleListener {

    val topRef: WeakReference<NonIssueTop> = WeakReference(top)

    override fun onGranted() = proceed()

    override fun onDenied() = proceed()

    private fun proceed() {
        val top = topRef.get() ?: return
        if (top.isFinishing) return
        top.viewModel.start(top)
    }
}
