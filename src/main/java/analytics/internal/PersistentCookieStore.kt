package analytics.internal

import android.content.Context
import app.json2.JsonCodec
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI

/**
 * This is a [CookieStore] implementation which stores the `rp` cookie in the persistent storage so that it can be
 * recovered when the SDK process is being killed and restored by the system.
 *
 * Unless [allowAllHosts] is set, cookies named `rp` and `rat_v` are only returned for the endpoint host.
 *
 * @param cookieStore The underlying [CookieStore] implementation.
 * @param baseUrl The base URL of the analytics endpoint.
 * @param context Context.
 *
 */
class PersistentCookieStore(
    val cookieStore: CookieStore,
    baseUrl: String,
    context: Context
) : CookieStore {
    val preferences = context.getSharedPreferences(
        "rakuten_analytics_cookie_store",
        Context.MODE_PRIVATE
    )
    val serializer = JsonCodec()
    /**
     * URI.create throws IllegalArgumentException on a malformed baseUrl, so construction fails
     * rather than running without a host.
     */
    val host = URI.create(baseUrl).host
    var allowAllHosts = false

    init {
        val cookieString = preferences.getString("rp_cookie", null)
        val cookieUrl = preferences.getString("rp_cookie_URL", null)
        if (cookieString != null && cookieUrl != null) {
            // Restores the persisted `rp` cookie into the underlying store when constructed. Both
            // the cookie and its URL must be stored, otherwise nothing is restored.
            cookieStore.add(URI.create(cookieUrl), serializer.fromJson(HttpCookie::class.java, cookieString))
        }
    }

    override fun add(uri: URI, cookie: HttpCookie) {
        // Only the `rp` cookie is persisted.
        if (cookie.name == "rp") {
            // Only the latest `rp` cookie and its URI are kept. apply() writes in the background,
            // and the cookie still reaches the underlying store below whatever its name.
            preferences.edit()
                .putString("rp_cookie_URL", uri.toString())
                .putString("rp_cookie", serializer.toJson(cookie))
                .apply()
        }
        cookieStore.add(uri, cookie)
    }

    override fun get(uri: URI): List<HttpCookie> {
        val cookies = cookieStore.get(uri)
        // The host comparison is exact, so a subdomain of the endpoint counts as another host and
        // loses `rp` and `rat_v`.
        if (allowAllHosts || uri.host == host) {
            return cookies
        }
        return cookies.filterNot { it.name == "rp" || it.name == "rat_v" }
    }

    override fun getCookies(): List<HttpCookie> = cookieStore.cookies

    override fun getURIs(): List<URI> = cookieStore.urIs

    override fun remove(uri: URI, cookie: HttpCookie): Boolean {
        if (cookie.name == "rp") {
            preferences.edit()
                .remove("rp_cookie")
                .remove("rp_cookie_URL")
                .apply()
        }
        return cookieStore.remove(uri, cookie)
    }

    override fun removeAll(): Boolean {
        // clear() wipes every key in this preferences file, not just the two `rp` keys.
        preferences.edit().clear().apply()
        return cookieStore.removeAll()
    }
}
