/*
 * Handles clicks on two screens, chosen by kind. Kind 0 copies a label to the clipboard on the
 * bank blacklist error screen. Any other kind opens the barcode payment inquiry URL through a
 * dialog.
 */
package app.charge.callback

import base.BaseActivity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.view.charge.BlackListUserErrorBank
import jp.belvevio.edyapp.android.view.cooperation.barcode.BarcodeExplain
import app.charge.UrlLauncher

class ClickActionListener(private val host: BaseActivity, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // The host must match the kind; a mismatched activity makes this cast throw.
                val errorBank = host as BlackListUserErrorBank
                errorBank.run {
                    val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // ViewModelProvider on the activity returns the activity-scoped instance, so
                    // this copies the label that screen holds. A missing parameter copies an empty
                    // string.
                    val clip = ClipData.newPlainText("EdyNo", androidx.lifecycle.ViewModelProvider(this).get(jp.belvevio.edyapp.android.view.charge.CommonIssuedViewModel::class.java).commonIssuedParameter?.label.orEmpty())
                    cm.setPrimaryClip(clip)
                }
            }
            else -> {
                val barcodeExplain = host as BarcodeExplain
                UrlLauncher.openUrlWithDialog(
                    barcodeExplain, barcodeExplain.getString(R.string.OsaifuBarcodePaymentInquiryUrl), null
                )
            }
        }
    }
}
