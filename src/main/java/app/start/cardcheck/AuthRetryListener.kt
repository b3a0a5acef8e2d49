/*
 * Dialog cancel listener that logs the user out, then restarts user authorization on the Start
 * activity passed to onCancel; it keeps no reference to an activity.
 */
package app.start.cardcheck

import android.content.DialogInterface
import app.dialog2.SerializableDialogCancelListener
import jp.belvevio.edyapp.android.view.start.Start
import java.io.Serializable

/**
 * 認証「リトライ」ボタンのリスナ
 */
class AuthRetryListener(start: Start) : SerializableDialogCancelListener<Start>, Serializable {

    override fun onCancel(activity: Start, dialog: DialogInterface) {
        StartFlowController(activity.startViewModel).checkUserAuthorization(activity, true)
    }

}
