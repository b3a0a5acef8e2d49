/*
 * Click listener that reads the details URL from the NoNfcError activity's string resources and
 * passes it to UrlLauncher, which opens it with a dialog.
 */
package app.start.cardcheck

import android.view.View
import app.charge.UrlLauncher
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.view.start.NoNfcError

/**
 * No NFC.詳細メッセージボタンのリスナ
 */
class NoNfcMessageListener(private val noNfcError: NoNfcError) : View.OnClickListener {

    override fun onClick(view: View) {
        val url = noNfcError.getString(R.string.no_nfc_details_url)
        UrlLauncher.openUrlWithDialog(noNfcError, url, null)
    }

}
