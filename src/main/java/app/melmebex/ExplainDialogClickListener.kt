/*
 * Error-dialog button handler that starts the explain-and-authorize flow again through the host
 * screen's view model.
 */
package app.melmebex

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.melmebex.ExplainMobileChange

/**
 * エラーダイアログのボタン押下時に、進捗表示と認証からやり直す
 */
class ExplainDialogClickListener : SerializableDialogButtonListener<FragmentActivity>, Serializable {

    /**
     * Any host that is not an ExplainMobileChange makes this cast throw ClassCastException.
     */
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
        (activity as ExplainMobileChange).viewModel.MobileChangeActions().showExplainAndAuthorize(activity)
    }

}
