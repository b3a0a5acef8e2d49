package app.charge.listeners

import androidx.fragment.app.FragmentActivity
import app.charge.NfcUtils
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import java.lang.ref.WeakReference

/**
 * Hands a sign-in result (a cookie or session string, or an error) on to the screen's own
 * handler, only while the screen is still open. The screen is held weakly so a pending sign-in
 * does not keep a closed screen in memory.
 */
class DataResultCallback(
    activity: FragmentActivity,
    private val callback: (RawDataWithError<String?>) -> Any?
) : (RawDataWithError<String?>) -> Unit {
    private val activityRef = WeakReference(activity)

    override fun invoke(result: RawDataWithError<String?>) {
        if (NfcUtils.isActivityGone(activityRef.get())) return
        callback(result)
    }
}
