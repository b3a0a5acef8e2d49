package analytics.internal

import android.content.Context
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.URI

/** Holds the cookie manager for the tracking endpoint [url] (written for the project). */
class RealRpCookieFetcher(context: Context, val url: String) {
    val context: Context = context.applicationContext ?: context

    /** The cookie manager whose store is an [RpCookieStore] for the endpoint. */
    val cookieManager: CookieManager =
        CookieManager(RpCookieStore(runCatching { URI.create(url) }.getOrNull()), CookiePolicy.ACCEPT_ALL)

    companion object {
        @JvmStatic
        @Volatile
        var instance: RealRpCookieFetcher? = null
    }
}
