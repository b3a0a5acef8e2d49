package migration

import android.view.View
import app.aspect.DoubleTapAspect
import app.charge.ViewHelpers
import jp.belvevio.edyapp.android.view.melmebex.ExplainMobileChange
import java.lang.ref.WeakReference

/**
 * The device-change screen's button that takes the balance held online (ExplainMobileChange): the
 * member signs in and the online balance is checked (MobileChangeViewModel.showExplainAndAuthorize).
 * Taps inside the app-wide double-tap window are ignored; the screen is held weakly.
 */
class NotRegisteredError(activity: ExplainMobileChange) : View.OnClickListener {

    private val activityRef = WeakReference(activity)

    override fun onClick(v: View) {
        if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) return
        DoubleTapAspect.lastClickTime = System.currentTimeMillis()
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) return
        activity.viewModel.MobileChangeActions().showExplainAndAuthorize(activity)
    }
}
