package analytics.internal

import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI

/**
 * The cookie store of the tracking endpoint's cookie fetcher (written for the project): keeps cookies in memory; only
 * cookies of the endpoint's host are kept unless [isAllowAllHosts] is set.
 */
class RpCookieStore(private val endpoint: URI?) : CookieStore {
    private val store: CookieStore = java.net.CookieManager().cookieStore

    /** Keep cookies of every host (debug), not only the endpoint's. */
    @Volatile
    var isAllowAllHosts: Boolean = false

    private fun allowed(uri: URI?): Boolean =
        isAllowAllHosts || endpoint?.host == null || uri?.host.equals(endpoint.host, ignoreCase = true)

    override fun add(uri: URI?, cookie: HttpCookie) {
        if (allowed(uri)) store.add(uri, cookie)
    }

    override fun get(uri: URI): List<HttpCookie> = store.get(uri)

    override fun getCookies(): List<HttpCookie> = store.cookies

    override fun getURIs(): List<URI> = store.urIs

    override fun remove(uri: URI?, cookie: HttpCookie): Boolean = store.remove(uri, cookie)

    override fun removeAll(): Boolean = store.removeAll()
}
