/*
 * On a click, fades the clicked view in with R.anim.fadein. After 150 ms it closes the web view
 * charge screen through WebViewResetRunnable.
 */
package app.charge.callback

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeCustomWebView

class WebViewClickListener(private val webView: EdyToCashChargeCustomWebView): View.OnClickListener{
    override fun onClick(v: View) {
        // The web view activity serves as the Context for loading the animation resource.
        val animation: Animation = AnimationUtils.loadAnimation(webView, R.anim.fadein)
        v.startAnimation(animation)

        // 0.15秒後に遷移処理を実行する
        v.postDelayed(WebViewResetRunnable(webView), 150)
    }
}
