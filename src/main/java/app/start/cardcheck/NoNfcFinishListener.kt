/*
 * Click listener that closes the NoNfcError activity and removes its whole task through
 * finishAndRemoveTask.
 */
package app.start.cardcheck

import android.view.View
import jp.belvevio.edyapp.android.view.start.NoNfcError

/**
 * No NFC.finish()ボタンのリスナ
 */
class NoNfcFinishListener(private val noNfcError: NoNfcError) : View.OnClickListener {

    override fun onClick(view: View) {
        noNfcError.finishAndRemoveTask()
    }

}
