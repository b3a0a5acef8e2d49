package analytics.internal

/**
 * Where the analytics SDK sets its user-id cookie for embedded WebViews ([domain], a URL as CookieManager takes it;
 * an empty domain sets no cookie). Open so that an app can give its own. Written for the project (the first commit
 * only uses it, in this package).
 */
abstract class CookieOptions {
    open val domain: String = DEFAULT_DOMAIN

    companion object {
        /** The tracking service's cookie domain. */
        const val DEFAULT_DOMAIN = "https://tracker.example"
    }
}
