/*
 * Handles clicks in one of two ways, chosen by kind. With 0, target is cast to TermsFragment and
 * sessionFinished is posted on its view model. With any other value, target is cast to
 * ComponentActivity and the issued number is copied to the clipboard. A wrong target type throws
 * ClassCastException.
 */
package app.auth2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import jp.belvevio.edyapp.android.view.charge.CommonIssuedStateViewModel

class CopyEdyNoClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when(kind) {
            0 -> {
                val fragment = target as TermsFragment
                fragment.viewModelLazy.value.sessionFinished.postValue(Unit)
            }
            else -> {
                val activity = target as ComponentActivity
                val manager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val record = ViewModelProvider(activity)[CommonIssuedStateViewModel::class.java].commonIssuedParameter
                val edyNo = record?.edyNo
                // With no record or no number, an empty plain-text clip is still set, replacing
                // the clipboard contents.
                manager.setPrimaryClip(ClipData.newPlainText("EdyNo", edyNo ?: ""))
            }
        }
    }
}
