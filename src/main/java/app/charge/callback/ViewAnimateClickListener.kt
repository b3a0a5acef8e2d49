/*
 * Click listener that plays the charge button click animation on the clicked view, then returns
 * the web view screen to the top page.
 */
package app.charge.callback

import android.view.View
import android.view.animation.AnimationUtils
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.view.charge.PointChargeCustomWebView

class ViewAnimateClickListener(
    private val webView: PointChargeCustomWebView
) : View.OnClickListener {

    override fun onClick(v: View) {
        v.startAnimation(AnimationUtils.loadAnimation(webView, R.anim.charge_page_button_click))
        // The return to the top page runs 150 ms later, once the animation has started.
        v.postDelayed(ChargeStateResetRunnable(webView), 150)
    }
}
