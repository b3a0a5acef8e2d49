package app.auth2

import android.os.Handler
import android.os.Looper
import android.view.View
import jp.belvevio.edyapp.R
import app.dialog.ProgressDialogFragment
import params.ConfirmDialogParams
import toppage.TopPageParams
import jp.belvevio.edyapp.android.common.userauthorization.PreLoginScreen
import jp.belvevio.edyapp.android.view.top.TopPage

/**
 * kind picks the cast: 0 expects a TermsFragment, 2 a PointChargeRakutenIdInput (its login button
 * opens the sign-in), 3 a SsoRakutenIdInput (its login button starts the member-ID sign-in), any
 * other value a BlackListUserErrorBank; a mismatched target throws ClassCastException.
 */
class ActionClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when(kind) {
            0 -> {
                val fragment = target as TermsFragment
                // The progress dialog appears only when the host is a PreLoginScreen, but the
                // session request is posted either way.
                val screen = fragment.activity as? PreLoginScreen
                if (screen != null) {
                    val params = ConfirmDialogParams()
                    params.message = screen.getString(R.string.app_in_communication)
                    // Set after prepare so this value wins over anything prepare assigned.
                    params.cancelable = false
                    ProgressDialogFragment.show(screen, params)
                }
                // The session is requested shortly after the click
                Handler(Looper.getMainLooper()).postDelayed(SessionRequestRunnable(fragment), 200L)
            }
            2 -> jp.belvevio.edyapp.android.view.charge.PointChargeRakutenIdInput.LoginCallback(
                target as jp.belvevio.edyapp.android.view.charge.PointChargeRakutenIdInput).onLoginRequired()
            3 -> dialog.LoginFlow.start(target as jp.belvevio.edyapp.android.view.top.SsoRakutenIdInput)
            else -> {
                val activity = target as android.app.Activity
                TopPage.start(activity, TopPageParams.Default(), false)
                activity.finish()
            }
        }
    }
}
