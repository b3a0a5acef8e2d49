package auth

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import jp.belvevio.edyapp.android.view.charge.CommonIssuedStateViewModel

/**
 * Copies the Edy number of the card an error screen is about to the clipboard. kind 1 is the
 * member-ID charge's blacklist screen, whose card comes in the COMMON_ISSUED_PARAMETER extra (the
 * value its view model reads); a missing number is copied as an empty string.
 */
class CopyNumberClickListener(private val host: Activity, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        val parameter = host.intent.getSerializableExtra(CommonIssuedStateViewModel.COMMON_ISSUED_PARAMETER)
                as CommonIssuedStateViewModel.CommonIssuedStateParameter?
        val cm = host.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("EdyNo", parameter?.label.orEmpty()))
    }
}
