package nonissue

import jp.belvevio.edyapp.android.view.initsetting.NonIssueTop
import livedata.AsyncResult
import java.lang.ref.WeakReference

/**
 * Receives the combined sign-in state (exchange token and RA cookie) on NonIssueTop and records on
 * the view model whether a member is signed in.
 */
class ObserverCallback(
    val viewModel: NonIssueViewModel,
    top: NonIssueTop
) : (AsyncResult<out Pair<Any?, Any?>>?) -> Unit {

    val topRef: WeakReference<NonIssueTop> = WeakReference(top)

    override fun invoke(result: AsyncResult<out Pair<Any?, Any?>>?) {
        val top = topRef.get()
        if (top == null || top.isFinishing) {
            return
        }
        // Either value missing (an error of either source) counts as not signed in.
        viewModel.signedIn = result != null && result.hasData() &&
            result.data.first != null && result.data.second != null
    }
}
