/*
 * Serializable dialog button listener that opens one of two string resources through
 * UrlLauncher.openUrlWithDialog, chosen by a flag.
 */
package errordialog

import android.content.DialogInterface

import androidx.fragment.app.FragmentActivity

import app.charge.UrlLauncher
import app.dialog2.SerializableDialogButtonClickListener as SerializableDialogButtonListener

import java.io.Serializable

/**
 * エラーダイアログのボタンアクション: [useAlternate] に応じて渡す文字列リソースを切り替える。
 */
class ToggleErrorDialogAction(
    private val useAlternate: Boolean
) : SerializableDialogButtonListener, Serializable {
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface, which: Int) {
        // useAlternate is fixed when the object is constructed and is serialized with it. true
        // picks the resource that AlternateErrorDialogAction reads; false picks the one that
        // DefaultErrorDialogAction reads.
        val url = activity.getString(
            if (useAlternate) 2131756141
            else 2131756140
        )
        UrlLauncher.openUrlWithDialog(activity, url, null)
    }
}
