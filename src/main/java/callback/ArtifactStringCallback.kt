package callback

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import app.charge.NfcUtils
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError

/**
 * Completion handler of UserAuthorizationViewModel.fetchArtifactString for a screen: the result
 * goes to [handler] only while [activity] is still there; [viewModel] is the screen's view model
 * that the handler works with, kept so the handler's owner stays reachable while the request runs.
 */
class ArtifactStringCallback(
    private val handler: (RawDataWithError<String?>) -> Unit,
    private val activity: FragmentActivity,
    private val viewModel: ViewModel
) : (RawDataWithError<String?>) -> Unit {

    override fun invoke(result: RawDataWithError<String?>) {
        if (NfcUtils.isActivityGone(activity)) {
            return
        }
        handler(result)
    }
}
