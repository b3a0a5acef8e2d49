/*
 * Dialog cancel listener that clears the authorization session without logging out, then restarts
 * user authorization on the Start activity passed to onCancel.
 */
package app.start.cardcheck

import android.content.DialogInterface
import app.dialog2.SerializableDialogCancelListener
import jp.belvevio.edyapp.android.view.start.Start
import java.io.Serializable

/**
 * 認証Error「リトライ」ボタンのリスナ
 */
class NoAuthRetryListener(start: Start) : SerializableDialogCancelListener<Start>, Serializable {

    override fun onCancel(activity: Start, dialog: DialogInterface) {
        StartFlowController(activity.startViewModel).checkUserAuthorization(activity, false)
    }

}
