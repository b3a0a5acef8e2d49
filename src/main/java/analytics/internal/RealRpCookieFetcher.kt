package analytics.internal

import android.content.Context
import java.net.CookieManager
import java.net.CookiePolicy

/**
 * Holds the cookie manager for the tracking endpoint [url] (written for the project): its store is the first
 * commit's PersistentCookieStore, which keeps the `rp` cookie across process restarts.
 */
class RealRpCookieFetcher(context: Context, val url: String) {
    val context: Context = context.applicationContext ?: context

    /** The cookie manager whose store is a [PersistentCookieStore] for the endpoint. */
    val cookieManager: CookieManager =
        CookieManager(PersistentCookieStore(CookieManager().cookieStore, url, this.context), CookiePolicy.ACCEPT_ALL)

    companion object {
        @JvmStatic
        @Volatile
        var instance: RealRpCookieFetcher? = null
    }
}
