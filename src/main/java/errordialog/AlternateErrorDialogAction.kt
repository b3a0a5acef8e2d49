/*
 * Serializable dialog button listener that, on click, reads a fixed string resource from the
 * activity and passes it to UrlLauncher.openUrlWithDialog.
 */
package errordialog

import android.content.DialogInterface

import androidx.fragment.app.FragmentActivity

import app.charge.UrlLauncher
import app.dialog2.SerializableDialogButtonClickListener as SerializableDialogButtonListener

import java.io.Serializable

/**
 * エラーダイアログのボタンアクション: 別の文字列リソースを [UrlLauncher.openUrlWithDialog] に渡す。
 */
class AlternateErrorDialogAction : SerializableDialogButtonListener, Serializable {
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface, which: Int) {
        // ToggleErrorDialogAction reads this same resource ID when useAlternate is true.
        val url = activity.getString(2131756141)
        UrlLauncher.openUrlWithDialog(activity, url, null)
    }
}
