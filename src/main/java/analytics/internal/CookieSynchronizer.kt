package analytics.internal

import android.net.Uri
import android.webkit.CookieManager

/**
 * A helper class to set the `ra_uid` cookie into [CookieManager] used by embedded WebView.
 *
 * @constructor Creates an instance of [CookieSynchronizer].
 */
internal class CookieSynchronizer {
    val cookieManager: CookieManager = CookieManager.getInstance()
    val options: CookieOptions = defaultOptions

    internal companion object {
        val defaultOptions = object : CookieOptions() {}
    }

    /**
     * Method to set the `ra_uid` cookie.
     *
     * @param clientId the value of `rat_uid` inside the cookie.
     * @param applicationTrackingId the value of `a_uid` inside the cookie.
     */
    fun setUserIdCookie(clientId: String?, applicationTrackingId: String?) {
        if (clientId == null) return
        // A null or empty tracking id falls back to the all-zero UUID, so the cookie always
        // carries both fields.
        val effectiveAppTrackingId = if (applicationTrackingId.isNullOrEmpty()) {
            "00000000-0000-0000-0000-000000000000"
        } else {
            applicationTrackingId
        }

        // Without a domain there is nowhere to set the cookie, so nothing is written.
        if (options.domain.isEmpty()) return
        val value = String.format("rat_uid=%s;a_uid=%s", clientId, effectiveAppTrackingId)

        // The pair list is URL-encoded so its `;` and `=` do not split the outer cookie, e.g.
        // "rat_uid=a;a_uid=b" becomes "rat_uid%3Da%3Ba_uid%3Db".
        val cookieString = "ra_uid=" + Uri.encode(value)
        cookieManager.setCookie(options.domain, cookieString)
        // flush() persists the cookie to storage right away.
        cookieManager.flush()
    }
}
