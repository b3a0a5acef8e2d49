/*
 * When run, ends the given pre-login screen with a cancelled result and no data intent.
 */
package app.auth2

import android.app.Activity
import jp.belvevio.edyapp.android.common.userauthorization.PreLoginScreen

class CancelLoginRunnable(private val screen: PreLoginScreen) : Runnable {
    override fun run() {
        screen.setResult(Activity.RESULT_CANCELED, null)
        screen.finish()
    }
}
